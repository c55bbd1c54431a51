package com.prinovia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.prinovia.classes.App;
import com.prinovia.consumer.LoginActivity;
import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;
import com.prinovia.consumer.SplashActivity;
import com.prinovia.merchant.MerchantScreen;
import com.prinovia.utils.GatherWS;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Starts the backend stand-in and follows the app from its launcher activity, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		// GatherWS keeps its listeners in a static list, which outlives one test's activities.
		Field f = GatherWS.class.getDeclaredField("gatherWSListeners");
		f.setAccessible(true);
		((List<?>) f.get(null)).clear();
		// And its request queue, whose requests of an earlier test may still be in flight.
		f = GatherWS.class.getDeclaredField("qRequest");
		f.setAccessible(true);
		if (f.get(null) != null)
			((RequestQueue) f.get(null)).stop();
		f.set(null, null);
		// So do App's location and the merchant list's cache; a new process starts without them.
		App.GatherLOC = null;
		f = MerchantScreen.class.getDeclaredField("merchants");
		f.setAccessible(true);
		f.set(null, null);
		server = BackendServer.start(8765);
		// An installed app is signed; Robolectric's package has no signature unless given one.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
				new Signature[] {new Signature("00")};
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds, for at most 15 seconds. */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Waits for the app to start an activity of the given class, and starts it. */
	protected <T extends Activity> T next(Class<T> type) {
		Intent[] started = new Intent[1];
		waitFor(type.getSimpleName(), () -> {
			Intent i = shadowOf(app()).getNextStartedActivity();
			while (i != null && (i.getComponent() == null || !type.getName().equals(i.getComponent().getClassName())))
				i = shadowOf(app()).getNextStartedActivity();
			started[0] = i;
			return i != null;
		});
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Starts the app at its launcher and waits for the activity it hands on to. */
	protected <T extends Activity> T launch(Class<T> first) {
		Robolectric.buildActivity(SplashActivity.class).setup();
		return next(first);
	}

	/** From the start: opens the login form, types the account and logs in; returns the home screen. */
	protected MainActivity loginAs(String email, String password) {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.lblLoginClick);
		type(login, R.id.txtUserName, email);
		type(login, R.id.txtPassword, password);
		click(login, R.id.btnLogin);
		return next(MainActivity.class);
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
