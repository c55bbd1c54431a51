/*
 * Tracks the device location through LocationManager for the GPS and network providers.
 * enableLocationChecks registers this object as a listener on each provider that is enabled at
 * that moment, onLocationChanged keeps the latest fix, and the latitude and longitude getters
 * answer with the newest of that fix and the providers' last known locations.
 * disableLocationChecks removes the registration. The previous coordinates are plain fields that
 * callers set and read.
 */
package com.prinovia.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Device location from the GPS and network providers. Held in App.GatherLOC.
 */
public class GatherLocation implements LocationListener {

	/**
	 * Order matters in getLocation: when two candidates have the same time, the one found first is
	 * kept.
	 */
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private LocationManager locationManager;
	private Location location;
	private double previousLatitude;
	private double previousLongitude;

	public GatherLocation(Context context) {
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * False when both GPS and network location are switched off.
	 */
	public boolean isLocationAvailable() {
		for (String provider : PROVIDERS) {
			if (locationManager.isProviderEnabled(provider)) {
				return true;
			}
		}
		return false;
	}

	public void enableLocationChecks() {
		for (String provider : PROVIDERS) {
			try {
				if (locationManager.isProviderEnabled(provider)) {
					// At most one update a minute, and only after 10 metres of movement; a
					// provider switched on later is not registered, since onProviderEnabled does
					// nothing.
					locationManager.requestLocationUpdates(provider, 60000, 10, this);
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	public void disableLocationChecks() {
		locationManager.removeUpdates(this);
	}

	/**
	 * The newest of the last update received and the providers' last known locations; null when none.
	 */
	private Location getLocation() {
		Location best = location;
		for (String provider : PROVIDERS) {
			try {
				Location last = locationManager.getLastKnownLocation(provider);
				// Only a strictly newer fix replaces the current one, so on a tie the fix from
				// onLocationChanged wins.
				if (last != null && (best == null || last.getTime() > best.getTime())) {
					best = last;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		return best;
	}

	public double getLatitude() {
		Location current = getLocation();
		// 0 when no location is known at all.
		return current == null ? 0 : current.getLatitude();
	}

	public double getLongitude() {
		Location current = getLocation();
		return current == null ? 0 : current.getLongitude();
	}

	public double getPreviousLatitude() {
		return previousLatitude;
	}

	public void setPreviousLatitude(double previousLatitude) {
		this.previousLatitude = previousLatitude;
	}

	public double getPreviousLongitude() {
		return previousLongitude;
	}

	public void setPreviousLongitude(double previousLongitude) {
		this.previousLongitude = previousLongitude;
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
