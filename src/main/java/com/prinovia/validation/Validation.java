/*
 * Checks one string and supplies the message shown when it fails.
 */
package com.prinovia.validation;

public interface Validation {
    boolean isValid(String string);
    String getErrorMessage();
}
