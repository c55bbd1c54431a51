/*
 * Accepts as a card number any string of at least fifteen characters; only length is checked, so
 * spaces and letters count toward it.
 */
package com.prinovia.validation;

import android.content.Context;

import com.prinovia.consumer.R;

public class IsCreditCard extends BaseValidation {

    public static Validation build(Context context) {
        return new IsCreditCard(context);
    }

    private IsCreditCard(Context context) {
        super(context);
    }

    @Override
    public boolean isValid(String string) {
        // Fifteen is only a lower bound; no upper bound is checked.
        return string.length() >= 15;
    }

    @Override
    public String getErrorMessage() {
        return mContext.getString(R.string.zvalidations_not_credit_card);
    }

}
