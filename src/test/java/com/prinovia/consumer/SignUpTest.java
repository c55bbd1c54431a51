/*
 * Robolectric tests that go from the login screen through the sign-up form to a logged-in
 * MainActivity. open() installs a GatherWS listener that records the tag of every reply, so
 * email() can wait for the e-mail check, and rest() fills password, birthday and phone until
 * Submit is enabled. submit() hands the finished activity's result to login and waits for
 * MainActivity; the tests differ in card entry and in the address typed.
 */
package com.prinovia.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prinovia.AppTestBase;
import com.prinovia.classes.App;
import com.prinovia.utils.GatherWS;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTestBase {
	/**
	 * Tags of the web service replies, from results and errors alike.
	 */
	final List<String> replies = new ArrayList<>();
	LoginActivity login;

	/** From the start: opens sign-up and types a name, which reveals the e-mail row. */
	SignUpNewActivity open() {
		login = launch(LoginActivity.class);
		click(login, R.id.lblSignupClick);
		SignUpNewActivity s = next(SignUpNewActivity.class);
		// Replaces the app-wide GatherWS listener, so every reply after this point is recorded
		// here.
		GatherWS.setOnGatherWSResponse(new GatherWS.GatherWSListener() {
			public void OnResultReceived(JSONObject o, String tag) { replies.add(tag); }
			public void OnErrorReceived(JSONObject o, int status, String tag) { replies.add(tag); }
			public void OnGatherWSComplete(String tag) {}
		});
		type(s, R.id.txtName, "Robin Vale");
		// A typed name reveals the e-mail row.
		assertEquals(View.VISIBLE, s.findViewById(R.id.layout_email).getVisibility());
		return s;
	}

	void email(SignUpNewActivity s, String email) {
		// Clearing first makes the wait respond only to the check for this address.
		replies.clear();
		type(s, R.id.txtEmail, email);
		waitFor("e-mail check", () -> replies.contains("VerifyEmailForConsumer"));
	}

	/** Password, birthday from the picker, phone typed digit by digit. */
	void rest(SignUpNewActivity s) {
		type(s, R.id.txtPassword, "robin123");
		click(s, R.id.txtBirthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so 2 is March and the field shows "03/05/1992".
		picker.updateDate(1992, 2, 5);
		assertTrue(picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("03/05/1992", ((TextView) s.findViewById(R.id.txtBirthday)).getText().toString());
		EditText phone = s.findViewById(R.id.txtMobileNumber);
		// Appending one digit at a time lets the formatting run after each digit, turning
		// 5551234567 into "(555) 123-4567".
		for (char c : "5551234567".toCharArray())
			phone.append(String.valueOf(c));
		assertEquals("(555) 123-4567", phone.getText().toString());
		shadowOf(s).setCurrentFocus(phone);
		assertTrue(s.findViewById(R.id.btnSubmit).isEnabled());
	}

	/** Submits; the system hands the finished sign-up's result back to the login screen, which logs the account in. */
	void submit(SignUpNewActivity s) {
		click(s, R.id.btnSubmit);
		waitFor("sign-up", s::isFinishing);
		// Robolectric does not pass a finished activity's result back, so it is given to login
		// here.
		shadowOf(login).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		next(MainActivity.class);
	}

	@Test
	public void signUpWithCardLogsTheNewAccountIn() throws Exception {
		SignUpNewActivity s = open();
		email(s, "robin@example.com");
		rest(s);
		click(s, R.id.btn_addpayment);
		type(s, R.id.txtCardNumber, "4111111111111111");
		// Six digits "122030" are shown as "12/2030", and the code row then appears.
		type(s, R.id.txtExpiryDate, "122030");
		assertEquals("12/2030", ((TextView) s.findViewById(R.id.txtExpiryDate)).getText().toString());
		assertEquals(View.VISIBLE, s.findViewById(R.id.layout_securitycode).getVisibility());
		type(s, R.id.txtCvv, "123");
		submit(s);
		assertEquals("4", App.getCustomerId());
		String profile = new Scanner(new URL(server.baseUrl + "customers/4").openStream()).useDelimiter("\\A").next();
		// The backend keeps only the last four digits, "1111".
		assertTrue(profile, profile.contains("\"cardnumber\":\"1111\""));
	}

	@Test
	public void takenEmailShowsServerMessageThenSignUpWithoutCard() {
		SignUpNewActivity s = open();
		email(s, "jane@example.com");
		// The server's message for a taken address is shown as a toast, and the password row stays
		// hidden.
		assertEquals("An account with this email already exists.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, s.findViewById(R.id.layout_password).getVisibility());
		email(s, "robin@example.com");
		assertEquals(View.VISIBLE, s.findViewById(R.id.layout_password).getVisibility());
		rest(s);
		submit(s);
		assertEquals("4", App.getCustomerId());
	}

	@Test
	public void oneExpiryDigitKeepsTheCodeRowHiddenAndAScannedCardTicks() {
		SignUpNewActivity s = open();
		email(s, "robin@example.com");
		rest(s);
		click(s, R.id.btn_addpayment);
		type(s, R.id.txtCardNumber, "4111111111111111");
		type(s, R.id.txtExpiryDate, "1");
		// One digit leaves the rest of the mask, "1M/YYYY", and the code row stays hidden.
		assertEquals("1M/YYYY", ((TextView) s.findViewById(R.id.txtExpiryDate)).getText().toString());
		assertEquals(View.GONE, s.findViewById(R.id.layout_securitycode).getVisibility());
		shadowOf(s).callOnActivityResult(SignUpNewActivity.MY_SCAN_REQUEST_CODE, CardIOActivity.RESULT_CARD_INFO,
				new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("4012888888881881", 11, 2031, "321", null, null)));
		assertEquals("4012 8888 8888 1881", ((TextView) s.findViewById(R.id.txtCardNumber)).getText().toString());
		// A scanned card fills the formatted number and shows the tick drawable.
		assertEquals(R.drawable.righttick, shadowOf(s.findViewById(R.id.imgview_scard).getBackground()).getCreatedFromResId());
	}
}
