// Stand-in for Braintree's PaymentMethodNonceCreatedListener.
package com.braintreepayments.api.interfaces;

import com.braintreepayments.api.models.PaymentMethodNonce;

/**
 * Braintree's version extends BraintreeListener; this stub does not.
 */
public interface PaymentMethodNonceCreatedListener {
	void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce);
}
