/*
 * Describes one saved card: its id, profile id, card number, nickname, supplier, and whether it is
 * the primary card. The only constructor takes all six values in that order, so every instance is
 * built with all six supplied.
 */
package com.prinovia.classes;

public class PaymentMethods {


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String id ;
    public String au_profile_id ;
    public String cardnumber ;
    public String nickname ;
    public String supplier ;
    /**
     * isprimary is the one private field, so unlike the others it can be reached only through
     * getIsprimary and setIsprimary.
     */
    private boolean isprimary ;

    /**
     * Argument order matters: the five strings share one type, so swapping two of them still
     * compiles without error.
     */
    public PaymentMethods( String id, String au_profile_id,String cardnumber, String nickname, String supplier, boolean isprimary) {
        this.id = id;
        this.au_profile_id = au_profile_id;
        this.cardnumber = cardnumber;
        this.nickname = nickname;
        this.supplier = supplier;
        this.isprimary = isprimary;
    }


    public String getAu_profile_id() {
        return au_profile_id;
    }

    public void setAu_profile_id(String au_profile_id) {
        this.au_profile_id = au_profile_id;
    }

    public String getCardnumber() {
        return cardnumber;
    }

    public void setCardnumber(String cardnumber) {
        this.cardnumber = cardnumber;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public boolean getIsprimary() {
        return isprimary;
    }

    public void setIsprimary(boolean isprimary) {
        this.isprimary = isprimary;
    }
}
