// Stand-in for Google Play services' wallet Cart.
package com.google.android.gms.wallet;

/**
 * Every builder setting is dropped; carts hold nothing.
 */
public final class Cart {
	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		public Builder setCurrencyCode(String currencyCode) {
			return this;
		}

		public Builder setTotalPrice(String totalPrice) {
			return this;
		}

		public Builder addLineItem(LineItem lineItem) {
			return this;
		}

		public Cart build() {
			return new Cart();
		}
	}
}
