/*
 * Tests the reset-password screen reached from login: send() types an address, taps the button and
 * waits for the answering dialog, skipping the progress dialog, and returns its message, so an
 * unknown and a known address can be compared with what the backend answers.
 */
package com.prinovia.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;

import com.prinovia.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ResetPasswordTest extends AppTestBase {
	/** Sends the e-mail and returns the message of the dialog the reset screen shows. */
	String send(ResetPasswordActivity reset, String email) {
		// Kept so the wait below sees only a dialog shown after this tap.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		type(reset, R.id.email_edit, email);
		click(reset, R.id.email_activate_btn);
		// ProgressDialog is an AlertDialog too, so it has to be ruled out as the answer.
		waitFor("answer", () -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's context wraps the reset activity, so it belongs to that screen.
		assertSame(reset, ((ContextWrapper) d.getContext()).getBaseContext());
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void unknownEmailShowsServerMessageAndKnownOneIsSent() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.reset_pass);
		ResetPasswordActivity reset = next(ResetPasswordActivity.class);
		// Send stays disabled until an address is typed.
		assertFalse(reset.findViewById(R.id.email_activate_btn).isEnabled());
		assertEquals("We could not find an account with this email.", send(reset, "nobody@example.com"));
		assertEquals("We sent instructions to reset your password to jane@example.com.", send(reset, "jane@example.com"));
		// The last dialog, for the known address, has the success title.
		assertEquals(reset.getString(R.string.success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
