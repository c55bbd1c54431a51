/*
 * Launching the login activity must first set App.serviceUrl to the test backend's URL, then show
 * the login button while the login form stays hidden.
 */
package com.prinovia.consumer;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.prinovia.AppTestBase;
import com.prinovia.classes.App;

import org.junit.Test;

public class StartTest extends AppTestBase {
	@Test
	public void splashGetsTheApiUrlAndOpensLogin() {
		LoginActivity login = launch(LoginActivity.class);
		assertEquals(server.baseUrl, App.serviceUrl);
		assertEquals(View.VISIBLE, login.findViewById(R.id.lblLoginClick).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.layoutLogin).getVisibility());
	}
}
