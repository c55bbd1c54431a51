/*
 * Gives AppCompat subclasses a single loader dialog, built in onCreate, that ProgressDialogShow
 * and ProgressDialogDismiss show and hide; both need onCreate to have run first.
 */
package com.prinovia.consumer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.prinovia.custom.ShowLoaderDialog;

public class baseActivity extends AppCompatActivity {

    private ShowLoaderDialog activityLoader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityLoader = new ShowLoaderDialog(this);
    }

    public void ProgressDialogShow()
    {
        activityLoader.Show();
    }

    public void ProgressDialogDismiss()
    {
        activityLoader.Dismiss();

    }
}
