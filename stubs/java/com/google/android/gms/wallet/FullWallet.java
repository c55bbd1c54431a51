// Stand-in for Google Play services' FullWallet.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Lacks the CREATOR that Play services' FullWallet has for unparceling.
 */
public final class FullWallet implements Parcelable {
	private final String googleTransactionId;
	private final String email;

	public FullWallet(String googleTransactionId, String email) {
		this.googleTransactionId = googleTransactionId;
		this.email = email;
	}

	public String getGoogleTransactionId() {
		return googleTransactionId;
	}

	public String getEmail() {
		return email;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(googleTransactionId);
		out.writeString(email);
	}
}
