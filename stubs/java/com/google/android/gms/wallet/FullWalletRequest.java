// Stand-in for Google Play services' FullWalletRequest.
package com.google.android.gms.wallet;

public final class FullWalletRequest {
	private String googleTransactionId;

	public static Builder newBuilder() {
		return new Builder();
	}

	public String getGoogleTransactionId() {
		return googleTransactionId;
	}

	public static final class Builder {
		private final FullWalletRequest request = new FullWalletRequest();

		public Builder setGoogleTransactionId(String googleTransactionId) {
			request.googleTransactionId = googleTransactionId;
			return this;
		}

		/**
		 * The cart is dropped here; Play services keeps it on the request.
		 */
		public Builder setCart(Cart cart) {
			return this;
		}

		public FullWalletRequest build() {
			return request;
		}
	}
}
