/*
 * Carries the outcome of redeeming a reward as plain strings: merchant image, name, id and
 * address, the confirmation message and code, customer and reward identifiers, the redeem date and
 * the resulting point balance. Each getter returns its field as stored and each setter overwrites
 * it without checks, so fields never set remain null.
 */
package com.prinovia.classes;

public class TransectionRedeemResult {
	/**
	 * Package-private fields, reachable directly from other classes in com.prinovia.classes as well
	 * as through the accessors.
	 */
	String merchantimage,confirmationmsg,merchantname,confirmationcode,merchantid,
	customerid,rewardtitle,rewardid,redeemdate,pointbalance;
	/**
	 * Merchant location fields, declared on their own line but accessed the same way as the
	 * others.
	 */
	String address,city,state,zipcode;
	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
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

	public String getMerchantname() {
		return merchantname;
	}

	public void setMerchantname(String merchantname) {
		this.merchantname = merchantname;
	}

	public String getConfirmationcode() {
		return confirmationcode;
	}

	public void setConfirmationcode(String confirmationcode) {
		this.confirmationcode = confirmationcode;
	}

	/**
	 * The lower-case "id" here differs from getMerchantId in TransectionPaymentResult, so
	 * reflective or copy code keyed on names must match each class's spelling.
	 */
	public String getMerchantid() {
		return merchantid;
	}

	public void setMerchantid(String merchantid) {
		this.merchantid = merchantid;
	}

	public String getCustomerid() {
		return customerid;
	}

	public void setCustomerid(String customerid) {
		this.customerid = customerid;
	}

	public String getRewardtitle() {
		return rewardtitle;
	}

	public void setRewardtitle(String rewardtitle) {
		this.rewardtitle = rewardtitle;
	}

	public String getRewardid() {
		return rewardid;
	}

	public void setRewardid(String rewardid) {
		this.rewardid = rewardid;
	}

	/**
	 * The redeem date is kept as received text, with no parsing or format check.
	 */
	public String getRedeemdate() {
		return redeemdate;
	}

	public void setRedeemdate(String redeemdate) {
		this.redeemdate = redeemdate;
	}

	/**
	 * The point balance is text; a caller needing a number must parse it and cope with null or
	 * non-numeric values.
	 */
	public String getPointbalance() {
		return pointbalance;
	}

	public void setPointbalance(String pointbalance) {
		this.pointbalance = pointbalance;
	}

	
}
