/*
 * Validation that passes when the trimmed text matches Android's email address pattern, and
 * otherwise reports the not-email string resource.
 */
package com.prinovia.validation;

import android.content.Context;
import android.util.Patterns;

import com.prinovia.consumer.R;

public class IsEmail extends BaseValidation {

    public static Validation build(Context context) {
        return new IsEmail(context);
    }

    private IsEmail(Context context) {
        super(context);
    }

    @Override
    public boolean isValid(String string) {
        return Patterns.EMAIL_ADDRESS.matcher(string.trim()).matches();
    }

    @Override
    public String getErrorMessage() {
        return mContext.getString(R.string.zvalidations_not_email);
    }

}
