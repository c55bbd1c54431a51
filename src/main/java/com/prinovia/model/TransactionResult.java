/*
 * Holds the outcome of one transaction as mutable data: merchant details (int id, name, image,
 * address, city, state, zip code), money figures as floats (amount, cashback, credit card charge,
 * merchant total), a confirmation message, a QR code string, the transaction code and its
 * date-time kept as text. Every field has a plain getter and setter with no validation.
 */
package com.prinovia.model;

public class TransactionResult {
	private String address;

	/**
	 * A float holds about seven significant digits, so cents drift on larger sums: 123456.78 is
	 * stored as 123456.78125, and the same holds for the other amount fields.
	 */
	private float amount;

	private float cashback;

	private String city;

	private String confirmationmsg;

	private float creditcardcharge;

	/**
	 * An int here, while the other model classes keep merchant ids as strings.
	 */
	private int merchantid;

	private String merchantimage;

	private String merchantname;

	private float merchanttotal;

	private String qrcode;

	private String state;

	/**
	 * A long, so every whole-number code is kept exactly.
	 */
	private long transactioncode;

	/**
	 * Stored as received text; this class neither parses nor formats the date-time.
	 */
	private String transactiondatetime;

	private String zipcode;

	public String getAddress ()
	{
		return address;
	}

	public void setAddress (String address)
	{
		this.address = address;
	}

	public float getAmount ()
	{
		return amount;
	}

	public void setAmount (float amount)
	{
		this.amount = amount;
	}

	public float getCashback ()
	{
		return cashback;
	}

	public void setCashback (float cashback)
	{
		this.cashback = cashback;
	}

	public String getCity ()
	{
		return city;
	}

	public void setCity (String city)
	{
		this.city = city;
	}

	public String getConfirmationmsg ()
	{
		return confirmationmsg;
	}

	public void setConfirmationmsg (String confirmationmsg)
	{
		this.confirmationmsg = confirmationmsg;
	}

	public float getCreditcardcharge ()
	{
		return creditcardcharge;
	}

	public void setCreditcardcharge (float creditcardcharge)
	{
		this.creditcardcharge = creditcardcharge;
	}

	public int getMerchantid ()
	{
		return merchantid;
	}

	public void setMerchantid (int merchantid)
	{
		this.merchantid = merchantid;
	}

	public String getMerchantimage ()
	{
		return merchantimage;
	}

	public void setMerchantimage (String merchantimage)
	{
		this.merchantimage = merchantimage;
	}

	public String getMerchantname ()
	{
		return merchantname;
	}

	public void setMerchantname (String merchantname)
	{
		this.merchantname = merchantname;
	}

	public float getMerchanttotal ()
	{
		return merchanttotal;
	}

	public void setMerchanttotal (float merchanttotal)
	{
		this.merchanttotal = merchanttotal;
	}

	public String getQrcode ()
	{
		return qrcode;
	}

	public void setQrcode (String qrcode)
	{
		this.qrcode = qrcode;
	}

	public String getState ()
	{
		return state;
	}

	public void setState (String state)
	{
		this.state = state;
	}

	public long getTransactioncode ()
	{
		return transactioncode;
	}

	public void setTransactioncode (long transactioncode)
	{
		this.transactioncode = transactioncode;
	}

	public String getTransactiondatetime ()
	{
		return transactiondatetime;
	}

	public void setTransactiondatetime (String transactiondatetime)
	{
		this.transactiondatetime = transactiondatetime;
	}

	public String getZipcode ()
	{
		return zipcode;
	}

	public void setZipcode (String zipcode)
	{
		this.zipcode = zipcode;
	}
}
