// Stand-in for Google Play services' Wallet: Payments answers unpaid unless a test puts a paid Payments in its place.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.Api;

public final class Wallet {
	public static final Api<WalletOptions> API = new Api<>("Wallet.API");
	public static Payments Payments = new Payments();

	public static final class WalletOptions {
		public static final class Builder {
			public Builder setEnvironment(int environment) {
				return this;
			}

			public Builder setTheme(int theme) {
				return this;
			}

			public WalletOptions build() {
				return new WalletOptions();
			}
		}
	}
}
