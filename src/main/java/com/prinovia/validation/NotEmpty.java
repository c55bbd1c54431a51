/*
 * Validation that rejects text that is empty or only whitespace, reporting the empty-field string
 * resource.
 */
package com.prinovia.validation;

import android.content.Context;
import android.text.TextUtils;

import com.prinovia.consumer.R;

public class NotEmpty extends BaseValidation {

    public static Validation build(Context context) {
        return new NotEmpty(context);
    }

    private NotEmpty(Context context) {
        super(context);
    }

    @Override
    public boolean isValid(String string) {
        // Trimming first makes "   " fail, while " a " passes.
        return !TextUtils.isEmpty(string.trim());
    }

    @Override
    public String getErrorMessage() {
        return mContext.getString(R.string.zvalidations_empty);
    }

}
