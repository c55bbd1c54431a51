package com.prinovia.validation;

import android.widget.EditText;

import java.util.ArrayList;

/**
 * One EditText and the validations its text must pass, in order.
 */
public class EditTextField {

    private EditText mEditText;
    private ArrayList<Validation> mValidations = new ArrayList<Validation>();

    public static EditTextField using(EditText editText) {
        return new EditTextField(editText);
    }

    private EditTextField(EditText editText) {
        mEditText = editText;
    }

    public EditTextField validate(Validation validation) {
        mValidations.add(validation);
        return this;
    }

    public EditText getTextView() {
        return mEditText;
    }

    /**
     * On the first failing validation the EditText shows its message and takes the focus.
     */
    public boolean isValid() {
        for (Validation validation : mValidations) {
            if (!validation.isValid(mEditText.getText().toString())) {
                mEditText.setError(validation.getErrorMessage());
                mEditText.requestFocus();
                return false;
            }
        }
        return true;
    }
}
