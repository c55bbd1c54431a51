// Stand-in for the Facebook SDK's ShareDialog: a share is logged and succeeds when a facebook.id account is set.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
	}

	/**
	 * Always true here; the SDK checks whether a share dialog can show that content type.
	 */
	public static boolean canShow(Class<?> contentType) {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(ShareLinkContent content) {
		final String id = System.getProperty("facebook.id");
		Log.i("ShareDialog", "share by " + id + ": " + content);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (callback == null)
				return;
			if (id == null || id.isEmpty())
				callback.onCancel();
			else
				callback.onSuccess(new Sharer.Result("fake-post:" + id));
		});
	}
}
