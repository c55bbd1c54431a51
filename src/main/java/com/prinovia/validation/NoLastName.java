/*
 * Passes a name only if splitting it on spaces yields more than one piece.
 */
package com.prinovia.validation;

import android.content.Context;

import com.prinovia.consumer.R;

public class NoLastName extends BaseValidation {


    protected NoLastName(Context context) {
        super(context);
    }

    public static Validation build(Context context) {
        return new NoLastName(context);
    }


    @Override
    public String getErrorMessage() {
        return mContext.getString(R.string.zvalidations_no_last_name);

    }

    @Override
    public boolean isValid(String string) {
        // split drops trailing empty pieces, so "Ann " fails while " Ann" passes.
        String[] temp = string.split(" ");
        return temp.length > 1;
    }
}
