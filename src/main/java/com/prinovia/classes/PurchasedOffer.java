/*
 * Holds one bought offer: purchase and reservation ids, purchase and minimum values, the discount
 * and its type, merchant id and name, and an image string. Each field is package-private with a
 * plain getter and setter, and nothing here validates or converts the values.
 */
package com.prinovia.classes;

public class PurchasedOffer {

    /**
     * All nine fields are Strings that default to null, including the value and discount fields,
     * so callers must parse them when they need numbers.
     */
    String purchaseid ;
    String reservationid ;
    String purchasevalue ;
    String minimumvalue ;
    /**
     * discount and discounttype have separate setters, so either one can change without the other.
     */
    String discount ;
    String discounttype ;
    String merchantid ;
    String merchantname ;
    String image ;

    public String getPurchaseid ()
    {
        return purchaseid;
    }

    public void setPurchaseid (String purchaseid)
    {
        this.purchaseid = purchaseid;
    }

    public String getReservationid ()
    {
        return reservationid;
    }

    public void setReservationid (String reservationid)
    {
        this.reservationid = reservationid;
    }

    public String getPurchasevalue ()
    {
        return purchasevalue;
    }

    public void setPurchasevalue (String purchasevalue)
    {
        this.purchasevalue = purchasevalue;
    }

    public String getMinimumvalue ()
    {
        return minimumvalue;
    }

    public void setMinimumvalue (String minimumvalue)
    {
        this.minimumvalue = minimumvalue;
    }

    public String getDiscount ()
    {
        return discount;
    }

    public void setDiscount (String discount)
    {
        this.discount = discount;
    }

    public String getDiscounttype ()
    {
        return discounttype;
    }

    public void setDiscounttype (String discounttype)
    {
        this.discounttype = discounttype;
    }

    public String getMerchantid ()
    {
        return merchantid;
    }

    public void setMerchantid (String merchantid)
    {
        this.merchantid = merchantid;
    }

    public String getMerchantname ()
    {
        return merchantname;
    }

    public void setMerchantname (String merchantname)
    {
        this.merchantname = merchantname;
    }

    public String getImage ()
    {
        return image;
    }

    public void setImage (String image)
    {
        this.image = image;
    }
}
