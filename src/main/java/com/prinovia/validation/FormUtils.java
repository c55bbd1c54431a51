package com.prinovia.validation;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 *
 * Helper class for displaying and hiding the soft keyboard on the screen.
 *
 */
public class FormUtils {

    /**
     * Makes the soft keyboard visible on the screen.
     *
     * @param context activity where keyboard must appear.
     * @param view view that needs the keyboard.
     */
    public static void showKeyboard(Context context, TextView view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null. In that case the keyboard request is silently skipped.
        if(imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Hides the soft keyboard from the screen.
     *
     * @param context activity where keyboard must be hidden.
     * @param view view that contains the keyboard.
     */
    public static void hideKeyboard(Context context, TextView view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            // Hiding goes through the view's window token, so the view must be attached to a
            // window.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
