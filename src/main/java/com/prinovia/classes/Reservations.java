/*
 * Holds the terms of one reservation offer: purchase value, discount and its type, minimum and
 * maximum values, start and end dates, active and deleted markers, and a Dayofweek object. Each
 * field is package-private with one getter and one setter, and none of the values is checked or
 * converted.
 */
package com.prinovia.classes;

public class Reservations {


    /**
     * Every value except dayofweek is a String, so only callers compare or parse the date ranges
     * and the minimum and maximum amounts; unset fields are null.
     */
    String reservationid;
    String purchasevalue;
    String discount;
    String minimumvalue;
    String maximumvalue;
    String discountstartdate;
    String discountenddate;
    /**
     * isactive and isdeleted are independent Strings, and setting one does not change the other.
     */
    String isactive;
    String isdeleted;
    String discounttype;


    public String getReservationid() {
        return reservationid;
    }

    public void setReservationid(String reservationid) {
        this.reservationid = reservationid;
    }

    public String getPurchasevalue() {
        return purchasevalue;
    }

    public void setPurchasevalue(String purchasevalue) {
        this.purchasevalue = purchasevalue;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getMinimumvalue() {
        return minimumvalue;
    }

    public void setMinimumvalue(String minimumvalue) {
        this.minimumvalue = minimumvalue;
    }

    public String getMaximumvalue() {
        return maximumvalue;
    }

    public void setMaximumvalue(String maximumvalue) {
        this.maximumvalue = maximumvalue;
    }

    public String getDiscountstartdate() {
        return discountstartdate;
    }

    public void setDiscountstartdate(String discountstartdate) {
        this.discountstartdate = discountstartdate;
    }

    public String getDiscountenddate() {
        return discountenddate;
    }

    public void setDiscountenddate(String discountenddate) {
        this.discountenddate = discountenddate;
    }

    public String getIsactive() {
        return isactive;
    }

    public void setIsactive(String isactive) {
        this.isactive = isactive;
    }

    public String getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(String isdeleted) {
        this.isdeleted = isdeleted;
    }

    public String getDiscounttype() {
        return discounttype;
    }

    public void setDiscounttype(String discounttype) {
        this.discounttype = discounttype;
    }

    public Dayofweek getDayofweek() {
        return dayofweek;
    }

    public void setDayofweek(Dayofweek dayofweek) {
        this.dayofweek = dayofweek;
    }

    /**
     * Keeps the Dayofweek reference as given; the getter returns that same reference, and it is
     * null until set.
     */
    Dayofweek dayofweek;

}
