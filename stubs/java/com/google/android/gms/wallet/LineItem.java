// Stand-in for Google Play services' wallet LineItem.
package com.google.android.gms.wallet;

/**
 * All builder settings are dropped; Play services' LineItem keeps them.
 */
public final class LineItem {
	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		public Builder setCurrencyCode(String currencyCode) {
			return this;
		}

		public Builder setDescription(String description) {
			return this;
		}

		public Builder setQuantity(String quantity) {
			return this;
		}

		public Builder setUnitPrice(String unitPrice) {
			return this;
		}

		public Builder setTotalPrice(String totalPrice) {
			return this;
		}

		public LineItem build() {
			return new LineItem();
		}
	}
}
