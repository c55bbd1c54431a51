// Stand-in for Google Play services' Wallet.Payments, a billing service: it answers unpaid (not ready to pay, wallet requests fail).
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.lang.reflect.Method;

public class Payments {
	public PendingResult<BooleanResult> isReadyToPay(GoogleApiClient client) {
		return new PendingResult<>(new BooleanResult(Status.SUCCESS, false));
	}

	public void loadMaskedWallet(GoogleApiClient client, MaskedWalletRequest request, int requestCode) {
		deliver(client, requestCode, WalletConstants.RESULT_ERROR, unavailable());
	}

	public void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode) {
		deliver(client, requestCode, WalletConstants.RESULT_ERROR, unavailable());
	}

	private static Intent unavailable() {
		return new Intent().putExtra(WalletConstants.EXTRA_ERROR_CODE, WalletConstants.ERROR_CODE_SERVICE_UNAVAILABLE);
	}

	/** Posts the answer to onActivityResult of the client's activity, as the wallet's own screen would. */
	protected static void deliver(GoogleApiClient client, int requestCode, int resultCode, Intent data) {
		final Activity activity = (Activity) client.getContext();
		new Handler(Looper.getMainLooper()).post(() -> {
			try {
				Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				m.setAccessible(true);
				m.invoke(activity, requestCode, resultCode, data);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
	}
}
