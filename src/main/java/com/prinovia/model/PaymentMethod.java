/*
 * Describes one stored way to pay: a saved card with its id, nickname, card number, supplier,
 * primary flag and profile id, plus a type that selects the payment flow.
 */
package com.prinovia.model;

import android.view.ViewDebug;

public class PaymentMethod
{
	/**
	 * The id is sent as creditinformationid in the card pre-auth body.
	 */
	private int id;
    private String nickname;
    private String cardnumber;
    private String supplier;
    private boolean isprimary;
    private String au_profile_id;
    /**
     * Defaults to CREDITCARD, so a method built without setType takes the card path in the
     * selection dialog.
     */
    private int type = CREDITCARD ;
    public static final int CREDITCARD = 0;
	public static final int ANDROIDPAY = 8;
    /*
    * Payment method type: CREDITCARD or ANDROIDPAY
    * */
    public @interface Type {}
	/**
	 * The mapping makes view-debugging tools show the type as CREDITCARD or ANDROIDPAY instead of
	 * 0 or 8.
	 */
	@Type
	@ViewDebug.ExportedProperty(mapping = {
			@ViewDebug.IntToString(from = CREDITCARD, to = "CREDITCARD"),
			@ViewDebug.IntToString(from = ANDROIDPAY, to = "ANDROIDPAY") })
	public int getType()
	{
		return type;
	}
	public void setType(@Type int type)
	{
		this.type = type;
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

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isprimary() {
		return isprimary;
	}

	public void setIsprimary(boolean isprimary) {
		this.isprimary = isprimary;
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
	    
}
