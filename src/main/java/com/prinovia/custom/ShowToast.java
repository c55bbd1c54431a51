/*
 * Shows a message as a centered toast built from a custom layout, either long or short, and each
 * call inflates a fresh view and creates a new Toast.
 */
package com.prinovia.custom;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prinovia.consumer.R;

public class ShowToast {

    public static void Show(Context ctx, String Msg) {

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cast means ctx must be an Activity, and the root passed to inflate is looked up
        // among that activity's current views.
        View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) ((Activity) ctx).findViewById(R.id.toastLayout));
        TextView text = (TextView) layout.findViewById(R.id.txtToast);
        text.setText(Msg);

        Toast toast = new Toast(ctx);
        toast.setDuration(Toast.LENGTH_LONG);
        // Zero offsets put the toast at the exact screen center.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.show();
    }

    public static void ShowShort(Context ctx, String Msg) {

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) ((Activity) ctx).findViewById(R.id.toastLayout));
        TextView text = (TextView) layout.findViewById(R.id.txtToast);
        text.setText(Msg);

        Toast toast = new Toast(ctx);
        // Same steps as Show, differing only in the short duration.
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.show();
    }

}
