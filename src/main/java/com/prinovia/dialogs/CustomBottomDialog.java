/*
 * Builds dialogs whose window spans the full width and sits at the bottom of the screen with a
 * chosen height. The two constructors that take a layout use MainActivity's instance as context,
 * set the content, show the dialog at once and then apply the window size and gravity. Its dismiss
 * and cancel callbacks keep the soft keyboard hidden for this window.
 */
package com.prinovia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;

public class CustomBottomDialog extends Dialog implements
		DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

	public CustomBottomDialog(Context context){
		super(context);
	}
	
	public CustomBottomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * height may be a pixel value or a LayoutParams constant such as WRAP_CONTENT.
	 */
	public CustomBottomDialog(int contentViewId, int height) {
		super(MainActivity.getInstance(),
				R.style.DialogWithoutShadowAndAnimation);
		setContentView(contentViewId);
		// The current attributes are copied first, so only width, height and gravity change and
		// the theme's other window settings stay.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(getWindow().getAttributes());
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = height;
		params.gravity = Gravity.BOTTOM;
		// The dialog is shown inside the constructor, so callers get a dialog that is already
		// visible. The size is applied after show.
		this.show();
		getWindow().setAttributes(params);
	}

	public CustomBottomDialog(int contentViewId, int height, int theme) {
		super(MainActivity.getInstance(), theme);
		setContentView(contentViewId);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(getWindow().getAttributes());
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = height;
		params.gravity = Gravity.BOTTOM;
		this.show();
		getWindow().setAttributes(params);
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
}
