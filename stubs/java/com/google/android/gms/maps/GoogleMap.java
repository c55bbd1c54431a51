// Stand-in for Google Maps' GoogleMap: it keeps its markers, camera and marker click listener (public, for tests).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public final List<Marker> markers = new ArrayList<>();
	public CameraUpdate camera;
	public OnMarkerClickListener onMarkerClickListener;
	private final UiSettings uiSettings = new UiSettings();

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void clear() {
		markers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getPosition());
		markers.add(marker);
		return marker;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Only records the update, with no animation; Maps moves the camera.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update;
	}
}
