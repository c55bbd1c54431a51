// Stand-in for Google Play services' GoogleApiClient: connecting always succeeds.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

	private GoogleApiClient(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void registerConnectionCallbacks(ConnectionCallbacks callback) {
		callbacks.add(callback);
	}

	/**
	 * The listener is dropped, so it never hears of failures; Play services keeps it.
	 */
	public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (ConnectionCallbacks callback : new ArrayList<>(callbacks))
				callback.onConnected(null);
		});
	}

	public static final class Builder {
		private final Context context;
		private boolean autoManage;

		public Builder(Context context) {
			this.context = context;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			return this;
		}

		public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
			autoManage = true;
			return this;
		}

		public GoogleApiClient build() {
			GoogleApiClient client = new GoogleApiClient(context);
			// Connects once at build time, with no tie to the activity's lifecycle as Play
			// services has.
			if (autoManage)
				client.connect();
			return client;
		}
	}
}
