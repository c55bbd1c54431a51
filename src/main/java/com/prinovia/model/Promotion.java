/*
 * Holds one promotion on a table bill: its id, name, description, image string, discount, split
 * amount and an item id. TableBillDetail carries these as an array, and the class has no logic
 * beyond its accessors.
 */
package com.prinovia.model;

public class Promotion
{
	private String promotion_description;
	/**
	 * Discount and split amount are kept as double values; promotion_id is an int while itemid is
	 * a String.
	 */
	private double promotion_discount;
	private int promotion_id;
	private String promotion_image;
	private String promotion_name;
	private double promotion_splitamount;
	private String itemid;
	
	
	public String getItemid() {
		return itemid;
	}
	public void setItemid(String itemid) {
		this.itemid = itemid;
	}
	public String getPromotion_description() {
		return promotion_description;
	}
	public void setPromotion_description(String promotion_description) {
		this.promotion_description = promotion_description;
	}
	public double getPromotion_discount() {
		return promotion_discount;
	}
	public void setPromotion_discount(double promotion_discount) {
		this.promotion_discount = promotion_discount;
	}
	public int getPromotion_id() {
		return promotion_id;
	}
	public void setPromotion_id(int promotion_id) {
		this.promotion_id = promotion_id;
	}
	public String getPromotion_image() {
		return promotion_image;
	}
	public void setPromotion_image(String promotion_image) {
		this.promotion_image = promotion_image;
	}
	public String getPromotion_name() {
		return promotion_name;
	}
	public void setPromotion_name(String promotion_name) {
		this.promotion_name = promotion_name;
	}
	public double getPromotion_splitamount() {
		return promotion_splitamount;
	}
	public void setPromotion_splitamount(double promotion_splitamount) {
		this.promotion_splitamount = promotion_splitamount;
	}
}
