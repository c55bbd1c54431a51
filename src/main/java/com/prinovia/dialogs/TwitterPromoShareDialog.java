/*
 * Shows a dialog that previews a tweet built from the promo code. Post starts TwitterActivity with
 * that text, and Cancel just closes. The two-argument constructor supplies the context and code
 * and raises the static isShowing flag. onCreate closes any instance made without them, and
 * onClick and onDestroy lower the flag again.
 */
package com.prinovia.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.prinovia.classes.App;
import com.prinovia.consumer.R;

/**
 * Confirmation dialog that tweets the user's promo code through TwitterActivity.
 */
@SuppressLint("ValidFragment")
public class TwitterPromoShareDialog extends DialogFragment implements View.OnClickListener {
	private TextView textView_promo_url;
	private Context context;
	/**
	 * Static, so all instances share it. Set when a dialog is made with its arguments, cleared after
	 * a click and in onDestroy.
	 */
	public static boolean isShowing;
	/**
	 * Filled in by String.format when the dialog is built. A null code shows as the text "null".
	 */
	private String promoUrl;

	public TwitterPromoShareDialog(Context context, String _promoUrl) {
		this.context = context;
		promoUrl = _promoUrl;
		isShowing = true;
	}

	// For the system, which re-creates a shown dialog; without the constructor's arguments it closes.
	public TwitterPromoShareDialog() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the no-argument constructor leaves context null. Turning off dialog mode keeps
		// onCreateDialog from running with a null context, and dismiss then removes the fragment.
		if (context == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Built on the stored context, not on getActivity().
		final Dialog dialog = new Dialog(context);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.promo_post_dialog);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
		// verticalMargin is a fraction of the screen height, so with TOP gravity the dialog sits
		// about a tenth of the way down.
		WMLP.verticalMargin = 0.1f;
		WMLP.gravity = Gravity.TOP;
		// A dim of 0.9 darkens nearly everything behind the dialog.
		WMLP.dimAmount = (float) 0.9;
		dialog.getWindow().setAttributes(WMLP);
		dialog.getWindow().setFormat(PixelFormat.TRANSPARENT);

		textView_promo_url = (TextView) dialog.findViewById(R.id.textView_promo_url);
		// The view with id facebook serves as the title, and its text is replaced with "Twitter".
		TextView title = (TextView) dialog.findViewById(R.id.facebook);
		Button postButton = (Button) dialog.findViewById(R.id.post_button);
		Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);

		title.setTypeface(App.LightFont(context));
		title.setText("Twitter");

		// For example, the code "AB12" gives "Use my code, AB12 to get Cash Back off your first
		// Gather transaction."
		String promoTxtToDisplay = String.format("Use my code, %s to get Cash Back off your first Gather transaction.",
				promoUrl);
		textView_promo_url.setText(promoTxtToDisplay);

		postButton.setTypeface(App.LightFont(context));
		cancel_button.setTypeface(App.LightFont(context));
		postButton.setOnClickListener(this);
		cancel_button.setOnClickListener(this);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_button:
				dismiss();
				break;
			case R.id.post_button:
				// TwitterActivity signs in with a PIN and posts the "message" extra.
				Intent intent = new Intent(context, TwitterActivity.class);
				// Sends the preview text as it is shown, so the tweet carries exactly what the
				// user confirmed.
				intent.putExtra("message", textView_promo_url.getText().toString());
				context.startActivity(intent);
				dismiss();
				break;
		}
		// Runs after either button, and also for any other clicked view id.
		isShowing = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Also clears the flag when the dialog goes away without a click.
		isShowing = false;
	}
}
