/*
 * Robolectric tests of LoginActivity from the launcher: the login form and its validation,
 * password login and the server's refusal, automatic login of a saved user, Facebook login for a
 * known and an unknown account, a backend that is down and then back, and the page carousel after
 * destruction. Facebook account details reach the app through facebook.* system properties, which
 * facebook sets and signOutFacebook clears after every test, together with the access token.
 */
package com.prinovia.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.prinovia.AppTestBase;
import com.prinovia.classes.App;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

public class LoginTest extends AppTestBase {
	/**
	 * The order here is the order of the values that facebook takes.
	 */
	static final String[] FACEBOOK = {"id", "name", "email", "birthday"};

	/** The account the Facebook stand-in signs in. */
	static void facebook(String... values) {
		// Fewer than four values throws ArrayIndexOutOfBoundsException; extra values are ignored.
		for (int i = 0; i < FACEBOOK.length; i++)
			System.setProperty("facebook." + FACEBOOK[i], values[i]);
	}

	@After
	public void signOutFacebook() {
		for (String key : FACEBOOK)
			System.clearProperty("facebook." + key);
		AccessToken.setCurrentAccessToken(null);
	}

	static int shown(LoginActivity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void formRevealsRowsAndRightPasswordOpensHome() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.lblLoginClick);
		assertEquals(View.VISIBLE, shown(login, R.id.layoutLogin));
		assertEquals(View.GONE, shown(login, R.id.loginviewpager));
		// The password row stays hidden until an email is typed.
		assertEquals(View.GONE, shown(login, R.id.layout_password));
		type(login, R.id.txtUserName, "jane@example.com");
		assertEquals(View.VISIBLE, shown(login, R.id.layout_password));
		type(login, R.id.txtPassword, "secr");
		// Four characters keep the button disabled; nine with letters and digits enable it.
		assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
		type(login, R.id.txtPassword, "secret123");
		assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
		click(login, R.id.btnLogin);
		next(MainActivity.class);
		// The backend maps this account to customer id 1.
		assertEquals("1", App.getCustomerId());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndBackReturnsToCarousel() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.lblLoginClick);
		type(login, R.id.txtUserName, "jane@example.com");
		type(login, R.id.txtPassword, "wrong-one");
		// The password field holds the focus when login is pressed, as it would after typing into
		// it.
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.txtPassword));
		click(login, R.id.btnLogin);
		waitFor("the server's message", () -> ShadowAlertDialog.getLatestAlertDialog() != null && "The email or password you entered is incorrect."
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// Back from the form hides it and shows the carousel and its login label again.
		click(login, R.id.lblBack);
		assertEquals(View.GONE, shown(login, R.id.layoutLogin));
		assertEquals(View.VISIBLE, shown(login, R.id.loginviewpager));
		assertEquals(View.VISIBLE, shown(login, R.id.lblLoginClick));
	}

	@Test
	public void savedUserIsLoggedInAgainAtNextStart() {
		loginAs("alex@example.com", "password1");
		// Clearing the in-memory id makes the next start depend on the saved user.
		App.setCustomerId(null);
		// Home may ask for the location settings, an intent with no component that next() can't read.
		while (shadowOf(app()).getNextStartedActivity() != null);
		// A fresh launch must pass through LoginActivity straight on to MainActivity without any
		// typing.
		launch(LoginActivity.class);
		next(MainActivity.class);
		assertEquals("3", App.getCustomerId());
	}

	@Test
	public void knownFacebookAccountLogsIn() {
		facebook("fb-sam", "Sam Lee", "sam.lee@example.com", "09/30/1992");
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.lblLoginClick);
		click(login, R.id.BtnFacebookLogin);
		next(MainActivity.class);
		// A known Facebook id logs straight in as customer 2.
		assertEquals("2", App.getCustomerId());
	}

	@Test
	public void unknownFacebookAccountOpensPrefilledSignUp() {
		facebook("fb-new", "Nora Fan", "new.fb@example.com", "05/17/1990");
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.lblLoginClick);
		click(login, R.id.BtnFacebookLogin);
		// An unknown account opens sign-up filled in from the Facebook details.
		SignUpNewActivity signUp = next(SignUpNewActivity.class);
		assertEquals("Nora Fan", ((TextView) signUp.findViewById(R.id.txtName)).getText().toString());
		assertEquals("new.fb@example.com", ((TextView) signUp.findViewById(R.id.txtEmail)).getText().toString());
		assertEquals("05/17/1990", ((TextView) signUp.findViewById(R.id.txtBirthday)).getText().toString());
		// A Facebook sign-up has no password field.
		assertEquals(View.GONE, signUp.findViewById(R.id.txtPassword).getVisibility());
	}

	@Test
	public void loginWithBackendDownClosesLoaderAndCanBeRetried() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.lblLoginClick);
		type(login, R.id.txtUserName, "jane@example.com");
		type(login, R.id.txtPassword, "secret123");
		// Stopped before the click so the login request fails.
		server.stop();
		click(login, R.id.btnLogin);
		waitFor("the loader to close", () -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		// Same port and the same typed values; the retry must get through.
		server = BackendServer.start(8765);
		click(login, R.id.btnLogin);
		next(MainActivity.class);
	}

	@Test
	public void carouselStopsTurningOnceTheScreenIsDestroyed() throws InterruptedException {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		ViewPager pager = c.get().findViewById(R.id.loginviewpager);
		// The screen is destroyed before its first turn.
		c.pause().stop().destroy();
		// The carousel turns a page every three seconds while the screen is up.
		for (long end = System.currentTimeMillis() + 4500; System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
		// 4.5 seconds is longer than one turn, so a page still at 0 shows the turning stopped.
		assertEquals(0, pager.getCurrentItem());
	}
}
