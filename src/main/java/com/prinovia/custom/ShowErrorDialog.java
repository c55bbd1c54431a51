package com.prinovia.custom;

import android.app.Dialog;
import android.content.Context;

import com.prinovia.consumer.R;

public class ShowErrorDialog {

    static Dialog dialog;
    static String title;
    String msg = " try later ";


    // Usage as "ShowErrorDialog.Show(Context,Error Type)" static Function
    // Error Type = 1 (Default : Something went wrong)
    // Error Type = R.string.no_network (No Internet connection)
    // Error Type = R.string.error_network (Network Error)

    public static void Show(Context context,int resID) {
        // Any other resID leaves title as the previous call set it, or null on the first call.
        switch (resID) {
            case 1:
                title = "Something went wrong";
                break;
            case R.string.no_network:
                title = context.getResources().getString(R.string.no_network);
                break;
            case R.string.error_network:
                title = context.getResources().getString(R.string.error_network);
                break;
        }

        dialog = new Dialog(context);
        // Unlike the detail dialog, a touch outside does not close this one.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(title);
        dialog.show();
    }

    public static Dialog getDialog(){
        return dialog;
    }

    /**
     * Show must have run first, because dialog stays null until then.
     */
    public static void Dismiss(){
        dialog.dismiss();
    }


}
