// Stand-in for Google Play services' Auth: Google sign-in can't run here, so every sign-in result is a failure.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
	public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");
	public static final SignInApi GoogleSignInApi = new SignInApi();

	public static final class SignInApi {
		public Intent getSignInIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
		}

		public GoogleSignInResult getSignInResultFromIntent(Intent data) {
			return new GoogleSignInResult(null);
		}
	}
}
