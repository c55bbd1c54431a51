/*
 * Shows a title-less thank-you dialog placed near the top of the screen over a heavily dimmed
 * background, with fonts from App and a close button that dismisses it. The Context given to the
 * constructor is needed both to build the dialog and to load the fonts.
 */
package com.prinovia.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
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
 * The lint check is silenced because this fragment takes a Context in its constructor. A dialog
 * the system re-creates with the no-argument constructor has no Context, and closes.
 */
@SuppressLint("ValidFragment")
public class ThankYouDialog extends DialogFragment implements View.OnClickListener {

	private Context context;
	private Button closeButton;

	public ThankYouDialog(Context context) {
		this.context = context;
	}

	// For the system, which re-creates a shown dialog; without the constructor's arguments it closes.
	public ThankYouDialog() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(context);
		// Must come before setContentView, because requesting a window feature after content has
		// been set throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.thankyou_dialog);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// verticalMargin is a fraction of the container height, so with TOP gravity the window
		// sits about a tenth of the screen below the top. dimAmount 0.9 darkens what is behind
		// almost fully, which takes effect because FLAG_DIM_BEHIND was added above.
		lp.verticalMargin = 0.1f;
		lp.gravity = Gravity.TOP;
		lp.dimAmount = 0.9f;

		// Writing lp back applies the changed attributes to the window.
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setFormat(PixelFormat.TRANSPARENT);

		TextView tv_thanks = (TextView) dialog
				.findViewById(R.id.textView_thanks_title);
		TextView tv_label = (TextView) dialog.findViewById(R.id.textView_thanks_label);

		tv_thanks.setTypeface(App.BoldFont(context));
		tv_label.setTypeface(App.LightFont(context));


		closeButton = (Button) dialog.findViewById(R.id.button_close);

		closeButton.setOnClickListener(this);
		
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Only the close button is registered with this listener; any other id falls through to
		// the empty default.
		switch (v.getId()) 
		{
		
		case R.id.button_close:
			System.out.println("back button clicked");
			dismiss();
			break;
		

		default:
			break;
		}

	}

}
