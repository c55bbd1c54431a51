/*
 * Gson fills this record of one merchant from the merchant list or merchantinfo replies. Most
 * scalar values stay JSON strings; only the two int ids are numbers, and allowtip becomes a
 * boolean through BooleanAsIntAdapter. The four nested-array fields start as empty arrays, so a
 * reply that omits one leaves a zero-length array. distanceFromLocation is the only computed
 * member and parses the stored coordinate strings on each call. The nested parts also have
 * setters, so callers can fill them after parsing.
 */
package com.prinovia.classes;

import android.location.Location;

import com.google.gson.annotations.JsonAdapter;
import com.prinovia.model.Promotion;
import com.prinovia.utils.JSONTypeAdapter;

/**
 * One merchant, as read by Gson from the merchant list and from merchantinfo. Field names are the JSON keys.
 */
public class Merchant {
	private int id;
	private int merchantid;
	private String companyname;
	private String displayname;
	private String minimumcashback;
	private String totalpoints;
	/**
	 * An empty array rather than null when the reply has no reservations key, so callers can loop
	 * without a null check. The same holds for the three arrays further down.
	 */
	private Reservations[] reservations = new Reservations[0];
	private String isnewmerchant;
	private String image;
	/**
	 * Kept as text. distanceFromLocation parses this and longitude on each call, so both must be
	 * decimal numbers by then.
	 */
	private String latitude;
	private String longitude;
	private String address;
	private String city;
	private String state;
	private String zip;
	private String description;
	private String phone;
	private String facebookurl;
	private String twitterurl;
	private String ismobilepayment;
	private String allowpos;
	private String isactivetables;
	private String isfavorite;
	/**
	 * Arrives as 0/1. The adapter is on the field because the cached list is read by a plain Gson.
	 */
	@JsonAdapter(JSONTypeAdapter.BooleanAsIntAdapter.class)
	private boolean allowtip;
	/**
	 * Has no default, unlike the arrays, so it is null whenever the reply carries no joined_table.
	 */
	private JoinedTable joined_table;
	private MerchantCashback[] merchantcashback = new MerchantCashback[0];
	private RedeemPromoCodes[] redeempromocodes = new RedeemPromoCodes[0];
	private Promotion[] promotions = new Promotion[0];

	/**
	 * Distance in metres from the given point to this merchant.
	 */
	public double distanceFromLocation(double lat, double lon) {
		float[] results = new float[1];
		// A null latitude or longitude throws NullPointerException here, and a non-numeric one
		// throws NumberFormatException, instead of giving a distance.
		Location.distanceBetween(lat, lon, Double.parseDouble(latitude), Double.parseDouble(longitude), results);
		// Location.distanceBetween puts the distance in metres in results[0], so a one-slot array
		// is enough. The float is widened to double.
		return results[0];
	}

	public int getId() {
		return id;
	}

	public int getMerchantid() {
		return merchantid;
	}

	public String getCompanyname() {
		return companyname;
	}

	public String getDisplayname() {
		return displayname;
	}

	public String getMinimumcashback() {
		return minimumcashback;
	}

	public String getTotalpoints() {
		return totalpoints;
	}

	public Reservations[] getReservations() {
		return reservations;
	}

	public String getIsnewmerchant() {
		return isnewmerchant;
	}

	public String getImage() {
		return image;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getZip() {
		return zip;
	}

	public String getDescription() {
		return description;
	}

	public String getPhone() {
		return phone;
	}

	public String getFacebookurl() {
		return facebookurl;
	}

	public String getTwitterurl() {
		return twitterurl;
	}

	public String getIsmobilepayment() {
		return ismobilepayment;
	}

	public String getAllowpos() {
		return allowpos;
	}

	public String getIsactivetables() {
		return isactivetables;
	}

	public String getIsfavorite() {
		return isfavorite;
	}

	public boolean isAllowtip() {
		return allowtip;
	}

	public JoinedTable getJoined_table() {
		return joined_table;
	}

	public void setJoined_table(JoinedTable joined_table) {
		this.joined_table = joined_table;
	}

	public MerchantCashback[] getMerchantcashback() {
		return merchantcashback;
	}

	/**
	 * Stores the given array as is. A null passed here replaces the empty-array default.
	 */
	public void setMerchantcashback(MerchantCashback[] merchantcashback) {
		this.merchantcashback = merchantcashback;
	}

	public RedeemPromoCodes[] getRedeempromocodes() {
		return redeempromocodes;
	}

	public void setRedeempromocodes(RedeemPromoCodes[] redeempromocodes) {
		this.redeempromocodes = redeempromocodes;
	}

	public Promotion[] getPromotions() {
		return promotions;
	}

	public void setPromotions(Promotion[] promotions) {
		this.promotions = promotions;
	}
}
