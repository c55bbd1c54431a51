/*
 * Holds one purchase record: merchant, payment and transaction ids, purchase and cashback values,
 * the date, a type, and next and previous strings. It has only plain accessors, and no values are
 * derived.
 */
package com.prinovia.model;

import com.google.gson.annotations.SerializedName;

public class Purchase
{
    private double cashbackvalue;
    private int merchantid;
    private String merchantname;
    private int paymentid;
    private String next;
    private String previous;
    /**
     * Gson reads this field from the JSON key written in the annotation, so a response must use
     * exactly that key or purchasevalue stays 0.0.
     */
    @SerializedName("purcahsevalue")
    private double purchasevalue;
    /**
     * purchasedate is kept as the raw string; no date parsing happens here.
     */
    private String purchasedate;
    private int id;
    private String txnnumber;
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * Declared after its accessors; field order has no effect in Java.
	 */
	private String type;
    
    public double getCashbackvalue ()
    {
        return cashbackvalue;
    }

    public void setCashbackvalue (double cashbackvalue)
    {
        this.cashbackvalue = cashbackvalue;
    }

    public int getMerchantid ()
    {
        return merchantid;
    }

    public void setMerchantid (int merchantid)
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

    public int getPaymentid ()
    {
        return paymentid;
    }

    public void setPaymentid (int paymentid)
    {
        this.paymentid = paymentid;
    }

    public double getPurchasevalue ()
    {
        return purchasevalue;
    }

    public void setPurchasevalue (double purchasevalue)
    {
        this.purchasevalue = purchasevalue;
    }

    public String getPurchasedate ()
    {
        return purchasedate;
    }

    public void setPurchasedate (String purchasedate)
    {
        this.purchasedate = purchasedate;
    }

    public String getTxnnumber ()
    {
        return txnnumber;
    }

    public void setTxnnumber (String txnnumber)
    {
        this.txnnumber = txnnumber;
    }
}
