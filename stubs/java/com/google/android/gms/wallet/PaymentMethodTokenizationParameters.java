// Stand-in for Google Play services' PaymentMethodTokenizationParameters.
package com.google.android.gms.wallet;

import android.os.Bundle;

public final class PaymentMethodTokenizationParameters {
	private final Bundle parameters;

	/**
	 * The library's class is built through newBuilder instead.
	 */
	public PaymentMethodTokenizationParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public Bundle getParameters() {
		return parameters;
	}
}
