package com.prinovia.validation;

import android.app.Activity;

import java.util.ArrayList;

/**
 * A set of fields checked together. isValid stops at the first failing field, which shows its
 * error and gets the focus and the keyboard.
 */
public class Form {

    private Activity mActivity;
    private ArrayList<EditTextField> mFields = new ArrayList<EditTextField>();

    public Form(Activity activity) {
        mActivity = activity;
    }

    public void addField(EditTextField field) {
        mFields.add(field);
    }

    public boolean isValid() {
        for (EditTextField field : mFields) {
            if (!field.isValid()) {
                FormUtils.showKeyboard(mActivity, field.getTextView());
                return false;
            }
        }
        return true;
    }
}
