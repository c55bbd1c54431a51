/*
 * Shows a modal alert with the no_network message and a single Retry button. Retry restarts the
 * hosting activity so it runs its start-up steps again.
 */
package com.prinovia.classes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.prinovia.consumer.R;

/**
 * "No network" dialog of the splash screen. Retry starts the splash screen over.
 */
public class NetworkErrorDialogSplash extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Back and touches outside cannot close it, so Retry is the only way out.
		setCancelable(false);
		return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.no_network)
				.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rebuilds the hosting activity through its full lifecycle, as on a
						// configuration change.
						getActivity().recreate();
					}
				}).create();
	}
}
