// Stand-in for the Facebook SDK's LoginButton: a click signs in the account of the facebook.* system properties.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {
	private FacebookCallback<LoginResult> callback;

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(v -> new Handler(Looper.getMainLooper()).post(this::logIn));
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	/**
	 * Permissions are ignored here; the SDK's button requests them at login.
	 */
	public void setReadPermissions(String... permissions) {
	}

	public void setReadPermissions(List<String> permissions) {
	}

	/**
	 * Signs in straight from system properties, without the SDK's Facebook login screen.
	 */
	private void logIn() {
		String id = System.getProperty("facebook.id");
		if (id == null || id.isEmpty()) {
			if (callback != null)
				callback.onCancel();
			return;
		}
		AccessToken token = new AccessToken("fake-facebook-token:" + id, id);
		AccessToken.setCurrentAccessToken(token);
		Profile.setCurrentProfile(new Profile(id, System.getProperty("facebook.name")));
		if (callback != null)
			callback.onSuccess(new LoginResult(token));
	}
}
