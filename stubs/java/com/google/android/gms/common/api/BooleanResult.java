// Stand-in for Google Play services' BooleanResult.
package com.google.android.gms.common.api;

public class BooleanResult {
	private final Status status;
	private final boolean value;

	public BooleanResult(Status status, boolean value) {
		this.status = status;
		this.value = value;
	}

	public Status getStatus() {
		return status;
	}

	public boolean getValue() {
		return value;
	}
}
