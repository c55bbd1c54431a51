/*
 * Feeds a list with one row per favourite place. Each row shows the company name and the distance
 * from the device, or from a fixed point when no location is known. Distances are computed in
 * metres by Merchant.distanceFromLocation and turned into miles with two decimals, for example
 * 1609.344 m × 0.000621371192 ≈ "1.00 mi.".
 */
package com.prinovia.myplaces;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinovia.classes.App;
import com.prinovia.consumer.R;

/**
 * Adapter over the favourite places: each row shows the merchant's name and its distance in miles.
 */
public class MyPlacesListAdapter extends BaseAdapter {
	Context context;
	MyPlaces[] places;
	LayoutInflater inflater;

	public MyPlacesListAdapter(Context context, MyPlaces[] places) {
		this.context = context;
		this.places = places;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// places must not be null. An empty array gives an empty list.
		return places.length;
	}

	@Override
	public Object getItem(int position) {
		return places[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the array is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		MyPlacesHolder holder;
		// A fresh row is inflated only when there is no recycled view. The holder kept in the tag
		// saves the findViewById lookups on reuse.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.merchant_item, parent, false);
			holder = new MyPlacesHolder();
			holder.setMerchantName((TextView) vi.findViewById(R.id.merchant_name));
			holder.setDistance((TextView) vi.findViewById(R.id.distance));
			vi.setTag(holder);
		} else {
			holder = (MyPlacesHolder) vi.getTag();
		}
		holder.getMerchantName().setText(places[position].getCompanyname());

		// Same default coordinates as the merchant list when no location is known.
		double lat = 41.88;
		double lon = -67.62;
		// The device location is used only when GatherLOC exists and reports one. Otherwise
		// distances are measured from the fixed point above.
		if (App.GatherLOC != null && App.GatherLOC.isLocationAvailable()) {
			lat = App.GatherLOC.getLatitude();
			lon = App.GatherLOC.getLongitude();
		}
		// Meters to miles.
		holder.getDistance().setText(String.format("%.2f mi.",
				places[position].distanceFromLocation(lat, lon) * 0.000621371192));
		// The "%.2f" format follows the default locale, so the decimal separator may be a comma.
		return vi;
	}
}
