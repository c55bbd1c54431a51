/*
 * Binds an array of merchants to list rows showing name, minimum cash back, distance from the
 * device, reward points, a new-merchant badge, a reservation deal label and a remote image. Rows
 * are recycled through a MerchantHolder stored as the view tag, so each bind sets every visibility
 * it touches both ways. Distance uses App.GatherLOC when it has a location, or fixed coordinates
 * otherwise. Images load through the shared ImageLoader set up in App.initImageLoader. A static
 * listener fades each URI in only on its first display and then clears the placeholder background.
 */
package com.prinovia.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinovia.classes.App;
import com.prinovia.classes.Merchant;
import com.prinovia.classes.MerchantHolder;
import com.prinovia.consumer.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MerchantListAdapter extends BaseAdapter {
	int position;
	private String TAG = getClass().getName();
	/**
	 * One listener shared by every row of this adapter.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	Context context;
	Merchant[] merchants;
	LayoutInflater inflater;
	public MerchantListAdapter(Context context, Merchant[] merchants) {

		// Heap limit in kilobytes, written to the debug log.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		Log.d(TAG, "max memory " + maxMemory);
		this.context = context;
		this.merchants = merchants;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return merchants.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, rather than the Merchant.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		this.position = position;
		View vi = convertView;

		MerchantHolder holder;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.merchant_item, parent, false);
			holder = new MerchantHolder();
			holder.iv_transparent = (ImageView) vi.findViewById(R.id.image_upper);
			holder.merchantName = (TextView) vi
					.findViewById(R.id.merchant_name);
			holder.cashBack = (TextView) vi.findViewById(R.id.cashback);
			holder.distance = (TextView) vi.findViewById(R.id.distance);
			holder.rewardPoints = (TextView) vi
					.findViewById(R.id.reward_points_iv);
			holder.textView_dicount_label = (TextView) vi
					.findViewById(R.id.textView_dicount_label);
			holder.linearLayout_reservation_row = (LinearLayout) vi
					.findViewById(R.id.reservation_row);
			holder.iv_isNewMerchant = (ImageView) vi
					.findViewById(R.id.imageView_new_merchant);
			holder.cashLabel = (TextView) vi.findViewById(R.id.cashlbl);
			holder.rootMerchant = (ImageView) vi.findViewById(R.id.root_merchant);
			vi.setTag(holder);
		} else {
			holder = (MerchantHolder) vi.getTag();
		}
		// Applied on every bind: 0.3 keeps the upper image at 30% opacity.
		holder.iv_transparent.setAlpha(0.3f);
		holder.merchantName.setText(merchants[position].getCompanyname());
		// The raw value gets a percent sign appended, so 5 shows as "5%".
		holder.cashBack.setText(merchants[position].getMinimumcashback()+"%");
		
		// Fixed fallback coordinates, used when App.GatherLOC is null or reports no location. Both
		// paths hold strings so they share the parse below.
		String lat = "41.88";
		String lon = "-67.62";
		if (App.GatherLOC != null && App.GatherLOC.isLocationAvailable()) {
			lat = String.valueOf(App.GatherLOC.getLatitude());
			lon = String.valueOf(App.GatherLOC.getLongitude());
		}
		
		double devLat = Double.parseDouble(lat);
		double devLon = Double.parseDouble(lon);

		// Distance from the device location, converted from meters to miles
		holder.distance.setText(String.format("%.2f mi.",
				merchants[position].distanceFromLocation(devLat, devLon)
						* 0.000621371192));

		// The total goes on the first line and "Points" on a second.
		holder.rewardPoints.setText(merchants[position].getTotalpoints() + "\nPoints");

		// Hidden first on every bind, so it shows only when the loop below finds an active
		// reservation with a positive purchase value.
		holder.textView_dicount_label.setVisibility(View.GONE);
		if (merchants[position].getReservations().length > 0) {
			holder.linearLayout_reservation_row.setVisibility(View.VISIBLE);
			double highest = 0;
			int indoexOf = -1;
			try {
				// Picks the active reservation (isactive equal to "1" after trimming) with the
				// largest purchase value. The comparison is strict and highest starts at 0, so
				// ties keep the earlier index and values of zero or below are never chosen. For
				// active values "25", "50", "50" the label uses index 1.
				for (int s = 0; s < merchants[position].getReservations().length; s++) {
					if (merchants[position].getReservations()[s].getIsactive()
							.trim().equals("1")) {
						double value = Double
								.parseDouble(merchants[position]
										.getReservations()[s].getPurchasevalue());
						if (value > highest) {
							highest = value;
							indoexOf = s;
						}
					}
				}

				if (indoexOf >= 0) {
					System.out.println("highest fitness = " + highest
							+ " indoexOf = " + indoexOf);
					holder.textView_dicount_label
							.setText("$"
									+ merchants[position].getReservations()[indoexOf]
											.getPurchasevalue() + " for $"
									+ merchants[position].getReservations()[indoexOf]
											.getDiscount());
					holder.textView_dicount_label.setVisibility(View.VISIBLE);

				}
			} catch (Exception e) {
				// A value that fails to parse, such as a non-numeric purchasevalue, ends the
				// search here. The label stays hidden while the reservation row stays visible.
				e.printStackTrace();
			}
		} else {
			holder.linearLayout_reservation_row.setVisibility(View.GONE);
		}

		// Any value other than "0" shows the badge.
		if (merchants[position].getIsnewmerchant().equals("0")) {
			holder.iv_isNewMerchant.setVisibility(View.GONE);
		} else {
			holder.iv_isNewMerchant.setVisibility(View.VISIBLE);
		}

		// Hide the cash back row when there is no minimum cash back
		if (merchants[position].getMinimumcashback() != null
				&& merchants[position].getMinimumcashback().toString().length() != 0) {
			LinearLayout ll = (LinearLayout) vi.findViewById(R.id.row2);
			ll.setVisibility(View.VISIBLE);
		} else {
			LinearLayout ll = (LinearLayout) vi.findViewById(R.id.row2);
			ll.setVisibility(View.GONE);
		}

		// Load image, decode it to Bitmap and display Bitmap in ImageView (or
		// any other view which implements ImageAware interface)

		holder.rootMerchant
		.setBackgroundResource(R.drawable.merchant_filler_image_blackwhite_blur1);
		// The filler background set just above stays until AnimateFirstDisplayListener clears it
		// after a successful load.
		ImageLoader.getInstance().displayImage(merchants[position].getImage(),
				holder.rootMerchant, animateFirstListener);

		return vi;
	}

	/**
	 * Static, so displayedImages is shared by all adapter instances for the life of the process.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			ImageView imageView = (ImageView) view;
			if (loadedImage != null) {
				// Only the first completed load of a URI gets the fade, called here with a
				// duration of 0; later loads of the same URI display without it.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 0);
					displayedImages.add(imageUri);
				}
				// Removes the placeholder background; a load that yields a null bitmap leaves it
				// in place.
				imageView.setBackgroundResource(0);
			}
		}
	}

}
