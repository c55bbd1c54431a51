/*
 * Checks that two text fields hold exactly the same text, with case and whitespace compared as
 * they are, and returns the caller's message when they differ.
 */
package com.prinovia.validation;

import android.content.Context;
import android.widget.EditText;

public class IsEqual extends BaseValidation {

    private EditText firstString;
    private EditText secondString;
    private String Message;
    protected IsEqual(Context context,EditText first,EditText second,String message) {
        super(context);
        this.firstString = first;
        this.secondString = second;
        this.Message = message;
    }

    public static Validation build(Context context,EditText first,EditText second,String Message) {

        return new IsEqual(context,first,second,Message);
    }

    @Override
    public boolean isValid(String string) {
        // The string argument is ignored; both values are read from the fields when the check
        // runs, so the result follows any later edits.
        try {
            return firstString.getText().toString().equals(secondString.getText().toString());
        } catch (NumberFormatException nfe) {
        }
        return false;
    }

    @Override
    public String getErrorMessage() {
        return Message;
    }

}
