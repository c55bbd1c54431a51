// Stand-in for Braintree's BraintreeFragment: it holds the host activity and the listeners that get nonces and errors.
package com.braintreepayments.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A plain object here; Braintree's BraintreeFragment is a Fragment added to the activity.
 */
public class BraintreeFragment {
	private final Activity activity;
	private final Set<Object> listeners = new LinkedHashSet<>();

	private BraintreeFragment(Activity activity) {
		this.activity = activity;
		if (activity instanceof BraintreeErrorListener || activity instanceof PaymentMethodNonceCreatedListener)
			listeners.add(activity);
	}

	public static BraintreeFragment newInstance(Activity activity, String authorization) throws InvalidArgumentException {
		if (activity == null)
			throw new InvalidArgumentException("Activity is null");
		// Any non-blank string passes here; Braintree rejects text that is not a tokenization key
		// or client token.
		if (authorization == null || authorization.trim().isEmpty())
			throw new InvalidArgumentException("Authorization provided is invalid: " + authorization);
		return new BraintreeFragment(activity);
	}

	public void addListener(Object listener) {
		listeners.add(listener);
	}

	public void getGoogleApiClient(BraintreeResponseListener<GoogleApiClient> listener) {
		GoogleApiClient client = new GoogleApiClient.Builder(activity).build();
		post(() -> listener.onResponse(client));
	}

	void postNonce(PaymentMethodNonce nonce) {
		post(() -> {
			for (Object l : new ArrayList<>(listeners))
				if (l instanceof PaymentMethodNonceCreatedListener)
					((PaymentMethodNonceCreatedListener) l).onPaymentMethodNonceCreated(nonce);
		});
	}

	void postError(Exception error) {
		post(() -> {
			for (Object l : new ArrayList<>(listeners))
				if (l instanceof BraintreeErrorListener)
					((BraintreeErrorListener) l).onError(error);
		});
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
