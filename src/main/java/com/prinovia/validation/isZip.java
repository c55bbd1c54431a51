/*
 * Accepts as a ZIP code any string of at least five characters; only length is checked, so "1234a"
 * passes.
 */
package com.prinovia.validation;

import android.content.Context;

import com.prinovia.consumer.R;

public class isZip extends BaseValidation {

    public static Validation build(Context context) {
        return new isZip(context);
    }

    private isZip(Context context) {
        super(context);
    }

    @Override
    public boolean isValid(String string) {
        // Longer forms such as 12345-6789 also pass.
        return string.length() >= 5;
    }

    @Override
    public String getErrorMessage() {
        return mContext.getString(R.string.zvalidations_not_zip);
    }


}
