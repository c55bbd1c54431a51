package com.prinovia.validation;

import android.content.Context;

import com.prinovia.consumer.R;

public class IsPassword extends BaseValidation {

    public static Validation build(Context context) {
        return new IsPassword(context);
    }

    private IsPassword(Context context) {
        super(context);
    }

    @Override
    public boolean isValid(String string) {
        // 6 to 20 characters with at least one letter and one digit, the rule LoginActivity names.
        return string.matches("((?=.*\\d)(?=.*[A-Za-z]).{6,20})");
    }

    @Override
    public String getErrorMessage() {
        return mContext.getString(R.string.zvalidations_not_password);
    }

}
