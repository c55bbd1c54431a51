/*
 * Gson fills this profile of the logged-in customer from the customers/{id} reply. The scalar
 * fields come straight from the JSON, and availablecredits and tip are numbers. paymentmethods,
 * rewards and purchasehistory have setters, so they can be attached after parsing. rewards has a
 * setter but no getter.
 */
package com.prinovia.model;

/**
 * Profile of the logged-in customer (data of customers/{id}). paymentmethods and rewards are
 * skipped by the parsing Gson and set from their wrapper objects.
 */
public class Customer
{
	private String id;

	private String firstname;

	private String lastname;

	private String email;

	private String phone;

	/**
	 * "MM/dd/yyyy"
	 */
	private String dob;

	private String address;

	private String address2;

	private String city;

	private String zip;

	private String imageurl;

	/**
	 * A double, so it holds whatever fractional value the reply gives with no rounding.
	 */
	private double availablecredits;

	/**
	 * Default tip percentage: 0, 18, 20 or 22.
	 */
	private int tip;

	/**
	 * No default array, so it is null until parsing or setPaymentmethods supplies one.
	 */
	private PaymentMethod[] paymentmethods;

	private Reward[] rewards;

	/**
	 * Also null until set.
	 */
	private Purchase[] purchasehistory;

	public String getId() {
		return id;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getDob() {
		return dob;
	}

	public String getAddress() {
		return address;
	}

	public String getAddress2() {
		return address2;
	}

	public String getCity() {
		return city;
	}

	public String getZip() {
		return zip;
	}

	public String getImageurl() {
		return imageurl;
	}

	public double getAvailablecredits() {
		return availablecredits;
	}

	public int getTip() {
		return tip;
	}

	public PaymentMethod[] getPaymentmethods() {
		return paymentmethods;
	}

	public void setPaymentmethods(PaymentMethod[] paymentmethods) {
		this.paymentmethods = paymentmethods;
	}

	public void setRewards(Reward[] rewards) {
		this.rewards = rewards;
	}

	public Purchase[] getPurchasehistory() {
		return purchasehistory;
	}

	public void setPurchasehistory(Purchase[] purchasehistory) {
		this.purchasehistory = purchasehistory;
	}
}
