/*
 * Plain data holder for one discount purchase, with a getter and setter per field and no
 * validation or other logic.
 */
package com.prinovia.classes;

public class DiscountPurchases {
	/**
	 * Every field except dayofweek is a String, so callers must parse numbers and compare flags as
	 * text. Each field is null until its setter runs. The fields are package-private, so code in
	 * com.prinovia.classes can also read and write them without the accessors.
	 */
	String purchaseid;
	String reservationid;
	String purchasevalue;
	String minimumvalue;
	String discount;
	String discounttype;
	String creditinformationid;
	String isused;
	String isexpired;
	String isdeleted;
	String isrefunded;
	String promocode;
	String purchasedate;
	String discountvaliddate;
	String isvalidfortoday;
	/**
	 * The only field that isn't a String; the getter and setter pass the reference through as is.
	 */
	Dayofweek dayofweek;
	public String getPurchaseid() {
		return purchaseid;
	}
	public void setPurchaseid(String purchaseid) {
		this.purchaseid = purchaseid;
	}
	public String getReservationid() {
		return reservationid;
	}
	public void setReservationid(String reservationid) {
		this.reservationid = reservationid;
	}
	/**
	 * Returns the raw text. Double.parseDouble on it throws NumberFormatException if the text
	 * isn't numeric and NullPointerException if the field was never set.
	 */
	public String getPurchasevalue() {
		return purchasevalue;
	}
	public void setPurchasevalue(String purchasevalue) {
		this.purchasevalue = purchasevalue;
	}
	public String getMinimumvalue() {
		return minimumvalue;
	}
	public void setMinimumvalue(String minimumvalue) {
		this.minimumvalue = minimumvalue;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getDiscounttype() {
		return discounttype;
	}
	public void setDiscounttype(String discounttype) {
		this.discounttype = discounttype;
	}
	public String getCreditinformationid() {
		return creditinformationid;
	}
	public void setCreditinformationid(String creditinformationid) {
		this.creditinformationid = creditinformationid;
	}
	public String getIsused() {
		return isused;
	}
	public void setIsused(String isused) {
		this.isused = isused;
	}
	public String getIsexpired() {
		return isexpired;
	}
	public void setIsexpired(String isexpired) {
		this.isexpired = isexpired;
	}
	public String getIsdeleted() {
		return isdeleted;
	}
	public void setIsdeleted(String isdeleted) {
		this.isdeleted = isdeleted;
	}
	public String getIsrefunded() {
		return isrefunded;
	}
	public void setIsrefunded(String isrefunded) {
		this.isrefunded = isrefunded;
	}
	public String getPromocode() {
		return promocode;
	}
	public void setPromocode(String promocode) {
		this.promocode = promocode;
	}
	public String getPurchasedate() {
		return purchasedate;
	}
	public void setPurchasedate(String purchasedate) {
		this.purchasedate = purchasedate;
	}
	public String getDiscountvaliddate() {
		return discountvaliddate;
	}
	public void setDiscountvaliddate(String discountvaliddate) {
		this.discountvaliddate = discountvaliddate;
	}
	public String getIsvalidfortoday() {
		return isvalidfortoday;
	}
	public void setIsvalidfortoday(String isvalidfortoday) {
		this.isvalidfortoday = isvalidfortoday;
	}
	public Dayofweek getDayofweek() {
		return dayofweek;
	}
	public void setDayofweek(Dayofweek dayofweek) {
		this.dayofweek = dayofweek;
	}
	

}
