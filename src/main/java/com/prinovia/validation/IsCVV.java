/*
 * Accepts as a CVV any string of at least three characters, checking only its length, so "12a"
 * passes and "12" fails.
 */
package com.prinovia.validation;

import android.content.Context;

import com.prinovia.consumer.R;

public class IsCVV extends BaseValidation {

    public static Validation build(Context context) {
        return new IsCVV(context);
    }

    private IsCVV(Context context) {
        super(context);
    }

    @Override
    public boolean isValid(String string) {
        return string.length() >= 3;
    }

    @Override
    public String getErrorMessage() {
        return mContext.getString(R.string.zvalidations_not_cvv);
    }

}
