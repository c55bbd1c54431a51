/*
 * Keeps two TextView references, one for a merchant name and one for a distance; both fields are
 * public, so the getters and setters only mirror direct access.
 */
package com.prinovia.myplaces;

import android.widget.TextView;

public class MyPlacesHolder{
	
	public TextView merchantName;
	/**
	 * @return the merchantName
	 */
	public TextView getMerchantName() {
		return merchantName;
	}
	/**
	 * @param merchantName the merchantName to set
	 */
	public void setMerchantName(TextView merchantName) {
		this.merchantName = merchantName;
	}
	
	public TextView distance;
	
	public TextView getDistance() {
		return distance;
	}
	public void setDistance(TextView distance) {
		this.distance = distance;
	}	
	
}
