/*
 * Shows a confirmation message at the bottom of the screen with confirm and cancel buttons. Either
 * button closes the dialog and then calls the matching method on the listener, if one has been
 * set. Without the constructor's context the fragment closes itself in onCreate.
 */
package com.prinovia.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinovia.consumer.R;

@SuppressLint("ValidFragment")
public class CommonConfirmDialog extends DialogFragment {
	Dialog dialog;
	Context context;
	private ConfirmDialogListener confirmDialogListener;
	private String confirmationMessage;

	public CommonConfirmDialog(Context context, String confirmationMessage) {
		this.context = context;
		this.confirmationMessage = confirmationMessage;
	}

	// For the system, which re-creates a shown dialog; without the constructor's arguments it closes.
	public CommonConfirmDialog() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	/**
	 * The listener may be set or replaced at any time before a click. If it is left null, the
	 * buttons only close the dialog.
	 */
	public void setOnConfirmDialogResult(
			ConfirmDialogListener confirmDialogListener) {
		this.confirmDialogListener = confirmDialogListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = new CustomBottomDialog(
				R.layout.confirmation_with_big_cross_dialog,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView btnConfirm = (TextView) dialog.findViewById(R.id.btnConfirm);
		TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
		TextView txtConfirmationMessage = (TextView) dialog
				.findViewById(R.id.txtConfirmationMessage);
		txtConfirmationMessage.setText(confirmationMessage);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (confirmDialogListener != null)
					confirmDialogListener.OnCancel();
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Confirm also closes the dialog with cancel(), so only the listener call tells
				// the two buttons apart.
				dialog.cancel();
				if (confirmDialogListener != null)
					confirmDialogListener.OnConfirm();
			}
		});

		return dialog;
	}

	/**
	 * Exactly one of these methods is called per click, after the dialog has been cancelled.
	 */
	public interface ConfirmDialogListener {
		void OnConfirm();

		void OnCancel();
	}
}
