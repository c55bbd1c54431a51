/*
 * Shows a full-width dialog at the bottom of the screen, sized to its content, with a close
 * button. The BillSplit given to the constructor is kept in a public final field.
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
import com.prinovia.merchant.billsplit.BillSplit;

@SuppressLint("ValidFragment")
public class BillSplitSendInviteDialog extends DialogFragment {
	Dialog dialog;
	TextView btnClose;
	public final BillSplit billSplit;

	public BillSplitSendInviteDialog(Context context, BillSplit billSplit) {
		this.billSplit = billSplit;
	}

	// For the system, which re-creates a shown dialog; billSplit is only stored, so it opens again.
	public BillSplitSendInviteDialog() {
		billSplit = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The CustomBottomDialog constructor uses MainActivity's instance as its context and shows
		// the dialog before returning.
		dialog = new CustomBottomDialog(R.layout.invite_with_big_send_dialog,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btnClose = (TextView) dialog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing dismisses the Dialog object directly, not through the fragment.
				dialog.dismiss();
			}
		});

		return dialog;
	}
}
