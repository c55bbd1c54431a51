/*
 * Checks a string and supplies the message to show when it fails.
 */
package com.prinovia.interfaces;

public interface Validation {
	public boolean isValid(String s);
	public String getErrorMessage();
}
