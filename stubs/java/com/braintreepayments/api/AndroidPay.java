// Stand-in for Braintree's AndroidPay: tokenizing a full wallet gives the nonce "fake-androidpay-nonce:<googleTransactionId>".
package com.braintreepayments.api;

import android.os.Bundle;

import com.braintreepayments.api.interfaces.TokenizationParametersListener;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;

import java.util.Arrays;

public class AndroidPay {
	public static void getTokenizationParameters(BraintreeFragment fragment, TokenizationParametersListener listener) {
		Bundle parameters = new Bundle();
		parameters.putString("gateway", "braintree");
		// Amex, Discover, MasterCard and Visa in WalletConstants.CardNetwork numbering.
		BraintreeFragment.post(() -> listener.onResult(new PaymentMethodTokenizationParameters(parameters), Arrays.asList(1, 2, 4, 5)));
	}

	/**
	 * Builds the nonce from the transaction id; Braintree reads it from the wallet's payment
	 * method token.
	 */
	public static void tokenize(BraintreeFragment fragment, FullWallet fullWallet) {
		fragment.postNonce(new PaymentMethodNonce("fake-androidpay-nonce:" + fullWallet.getGoogleTransactionId()));
	}
}
