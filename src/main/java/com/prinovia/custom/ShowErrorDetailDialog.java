/*
 * Shows a titled dialog that closes on a touch outside it, and keeps it in one static field that
 * getDialog and Dismiss read.
 */
package com.prinovia.custom;

import android.app.Dialog;
import android.content.Context;

public class ShowErrorDetailDialog {


    static Dialog dialog;
    static String title;
    String msg = " try later ";


    public static void Show(Context context,String title) {
        dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(title);
        dialog.show();
    }

    public static Dialog getDialog(){
        return dialog;
    }

    /**
     * Needs a prior Show call, and acts on the newest dialog.
     */
    public static void Dismiss(){
        dialog.dismiss();
    }


}
