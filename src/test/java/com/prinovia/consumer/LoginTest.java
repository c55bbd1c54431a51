package com.prinovia.consumer;

import static org.junit.Assert.assertNotNull;

import com.prinovia.AppTestBase;

import org.junit.Test;

public class LoginTest extends AppTestBase {
	@Test
	public void rightPasswordOpensHome() {
		assertNotNull(loginAs("jane@example.com", "secret123"));
	}
}
