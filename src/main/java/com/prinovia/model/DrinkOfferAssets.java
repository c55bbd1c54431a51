/*
 * Holds a drink offer's background colour and the banner and button strings for its popup, fixed,
 * confirm and accepted screens.
 */
package com.prinovia.model;

public class DrinkOfferAssets {
    private String bgcolor;
    public String banner_popup;
    public String button_ko_popup;

    public String banner_fixed;

    public String banner_confirm;
    public String button_ko_confirm;
    public String button_ok_confirm;

    public String banner_accepted;

    /**
     * Adds a leading # when it is missing, so "ff8800" becomes "#ff8800" and "#ff8800" stays as it
     * is; a null colour throws here.
     */
    public String getBgcolor() {
        return bgcolor.startsWith("#") ? bgcolor : "#" + bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor.startsWith("#") ? bgcolor : "#" + bgcolor;
    }
}
