/*
 * Holds the details of one payment transaction as plain strings: transaction code, amounts,
 * confirmation message, merchant image and name, date-time, and the merchant's address and id.
 * Each getter returns its field unchanged and each setter overwrites it with no parsing,
 * validation or default, so any field never set stays null.
 */
package com.prinovia.classes;

public class TransectionPaymentResult {
	/**
	 * Fields are package-private, so other classes in com.prinovia.classes can read and write them
	 * without the accessors.
	 */
	String transactioncode,amount,merchanttotal,confirmationmsg,merchantimage,cashback,creditcardcharge;
	/**
	 * Location and identity fields are declared separately but handled like the rest; merchantId's
	 * accessors use a capital "Id", while TransectionRedeemResult spells its field and accessors
	 * merchantid, so code copying between the two must use each class's own name.
	 */
	String transactiondatetime,merchantname,address,city,state,zipcode,merchantId;
	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Money values such as merchanttotal, amount, cashback and creditcardcharge are kept as text,
	 * so any arithmetic or formatting must first parse them and handle null or non-numeric input.
	 */
	public String getMerchanttotal() {
		return merchanttotal;
	}

	public void setMerchanttotal(String merchanttotal) {
		this.merchanttotal = merchanttotal;
	}

	public String getMerchantimage() {
		return merchantimage;
	}

	public void setMerchantimage(String merchantimage) {
		this.merchantimage = merchantimage;
	}

	public String getConfirmationmsg() {
		return confirmationmsg;
	}

	public void setConfirmationmsg(String confirmationmsg) {
		this.confirmationmsg = confirmationmsg;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * The date-time is stored exactly as given; no format is imposed or checked here.
	 */
	public String getTransactiondatetime() {
		return transactiondatetime;
	}

	public void setTransactiondatetime(String transactiondatetime) {
		this.transactiondatetime = transactiondatetime;
	}

	public String getCashback() {
		return cashback;
	}

	public void setCashback(String cashback) {
		this.cashback = cashback;
	}

	public String getTransactioncode() {
		return transactioncode;
	}

	public void setTransactioncode(String transactioncode) {
		this.transactioncode = transactioncode;
	}

	public String getMerchantname() {
		return merchantname;
	}

	public void setMerchantname(String merchantname) {
		this.merchantname = merchantname;
	}

	public String getCreditcardcharge() {
		return creditcardcharge;
	}

	/**
	 * Setting a field again simply replaces the earlier value; nothing records whether a field was
	 * ever set.
	 */
	public void setCreditcardcharge(String creditcardcharge) {
		this.creditcardcharge = creditcardcharge;
	}
	
}
