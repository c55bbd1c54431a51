package com.prinovia.model;

/**
 * The user of the last login (data of login/sociallogin), kept as JSON in prefs "LoggedUser" under "User".
 * password and isfacebook are set by the app.
 */
public class LoggedUser
{
	private String id;

	private String email;

	private String firstname;

	private String lastname;

	private String password;

	private boolean isfacebook;

	public String getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isfacebook() {
		return isfacebook;
	}

	public void setIsfacebook(boolean isfacebook) {
		this.isfacebook = isfacebook;
	}
}
