// Stand-in for Google Play services' MaskedWalletRequest.
package com.google.android.gms.wallet;

import java.util.Collection;

/**
 * Builder drops every setting, so a request carries nothing, unlike Play services.
 */
public final class MaskedWalletRequest {
	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
			return this;
		}

		public Builder addAllowedCardNetworks(Collection<Integer> networks) {
			return this;
		}

		public Builder setMerchantName(String merchantName) {
			return this;
		}

		public Builder setCurrencyCode(String currencyCode) {
			return this;
		}

		public Builder setEstimatedTotalPrice(String estimatedTotalPrice) {
			return this;
		}

		public Builder setCart(Cart cart) {
			return this;
		}

		public MaskedWalletRequest build() {
			return new MaskedWalletRequest();
		}
	}
}
