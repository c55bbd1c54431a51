/*
 * Holds one price estimate entry with every value as a String: display names, product id,
 * duration, distance, low, high and display estimates, surge multiplier and currency code. Field
 * names use underscores, and each getter and setter reads or replaces its field directly with no
 * conversion.
 */
package com.prinovia.classes;

public class UberEstimetedPriceObject {
	/**
	 * Package-private, so classes in com.prinovia.classes can set these directly; duration,
	 * distance and surge_multiplier are text and must be parsed before any arithmetic.
	 */
	String localized_display_name,duration,low_estimate,display_name,product_id,
		distance,surge_multiplier,estimate,high_estimate,currency_code;

	public String getLocalized_display_name() {
		return localized_display_name;
	}

	public void setLocalized_display_name(String localized_display_name) {
		this.localized_display_name = localized_display_name;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getLow_estimate() {
		return low_estimate;
	}

	public void setLow_estimate(String low_estimate) {
		this.low_estimate = low_estimate;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getSurge_multiplier() {
		return surge_multiplier;
	}

	public void setSurge_multiplier(String surge_multiplier) {
		this.surge_multiplier = surge_multiplier;
	}

	/**
	 * estimate is a separate field; nothing here derives it from low_estimate and high_estimate or
	 * keeps the three consistent.
	 */
	public String getEstimate() {
		return estimate;
	}

	public void setEstimate(String estimate) {
		this.estimate = estimate;
	}

	public String getHigh_estimate() {
		return high_estimate;
	}

	public void setHigh_estimate(String high_estimate) {
		this.high_estimate = high_estimate;
	}

	public String getCurrency_code() {
		return currency_code;
	}

	public void setCurrency_code(String currency_code) {
		this.currency_code = currency_code;
	}
	
	
}
