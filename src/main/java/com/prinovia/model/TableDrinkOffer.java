/*
 * Holds a drink offer for a table: merchant, menu item, image, the day with its start and end
 * times, and its display assets.
 */
package com.prinovia.model;

public class TableDrinkOffer
{
    public String appliedDay;
    public String merchantid;
    public String menu_item_id;
    public String imageurl;
    public String menu_item_name;
    public String starttime;
    public String endtime;

    public DrinkOfferAssets assets;
}
