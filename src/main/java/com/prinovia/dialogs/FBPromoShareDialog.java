/*
 * Shows a dimmed dialog near the top of the screen with a sentence holding the user's promo code,
 * and offers to post that sentence to Facebook. The post button builds a link share whose
 * description is the displayed text. It opens the Facebook share dialog when the SDK reports that
 * it can show link content, then closes this dialog straight away. Share outcomes come back as
 * toasts through the registered callback, and the cancel button only closes the dialog.
 */
package com.prinovia.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.prinovia.classes.App;
import com.prinovia.consumer.R;

@SuppressLint("ValidFragment")
public class FBPromoShareDialog extends DialogFragment implements View.OnClickListener{
    private TextView textView_promo_url;
    private Context context;
    /**
     * Static, so all instances share it. It is set when an instance is constructed with its
     * arguments and cleared after any click and in onDestroy.
     */
    public static boolean isShowing;
    private String promoUrl;
    private CallbackManager callbackManager;
    ProgressDialog mProgress;
    private String TAG = getClass().getName();

    /**
     * The context must be non-null, because onCreateDialog uses it to build the dialog and to load
     * fonts and strings.
     */
    public FBPromoShareDialog(Context context, String _promoUrl) {
        this.context = context;
        promoUrl = _promoUrl;
        isShowing = true;
    }

    // For the system, which re-creates a shown dialog; without the constructor's arguments it closes.
    public FBPromoShareDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created instance has no context or promo code. setShowsDialog(false) keeps
        // onCreateDialog from running with those null fields.
        if (context == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.promo_post_dialog);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Places the window at the top, a vertical margin of 0.1 (a tenth of the screen height)
        // down, and dims what lies behind to 0.9.
        WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
        WMLP.verticalMargin = 0.1f;
        WMLP.gravity = Gravity.TOP;
        WMLP.dimAmount = (float) 0.9;

        dialog.getWindow().setAttributes(WMLP);

        dialog.getWindow().setFormat(PixelFormat.TRANSPARENT);

        textView_promo_url = (TextView) dialog.findViewById(R.id.textView_promo_url);
        TextView title = (TextView) dialog.findViewById(R.id.facebook);
        Button postButton = (Button) dialog.findViewById(R.id.post_button);



        title.setTypeface(App.LightFont(context));
        title.setText(context.getString(R.string.facebook));

        // Puts the promo code into a fixed English sentence; code "X1" gives text that begins "Use
        // my code, X1 to". This displayed text is also what gets shared.
        String promoTxtToDisplay = String.format("Use my code, %s to get Cash Back off your first Gather transaction.",
                promoUrl);
        textView_promo_url.setText(promoTxtToDisplay);

        Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
        postButton.setTypeface(App.LightFont(context));
        cancel_button.setTypeface(App.LightFont(context));
        postButton.setOnClickListener(this);
        cancel_button.setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, and the view id picks the action.
        switch (v.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.post_button:
                Profile profile = Profile.getCurrentProfile();
                
                // A new CallbackManager is created on each post click, and the share dialog's
                // callback is registered on it.
                callbackManager = CallbackManager.Factory.create();

                AccessToken mAccessToken = AccessToken.getCurrentAccessToken();

                    // Reads the text back from the view, so the shared description is exactly what
                    // the dialog displayed.
                    String description = textView_promo_url.getText().toString();

                    // The title comes from the app name resource and the link is a fixed URL; only
                    // the description varies with the promo code.
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentTitle(getString(R.string.app_name))
                            .setContentDescription(description)
                            .setContentUrl(Uri.parse("https://www.rewards.example"))
                            .build();

                    ShareDialog shareDialog = new ShareDialog(getActivity());

                    shareDialog.registerCallback(callbackManager,
                            new FacebookCallback<Sharer.Result>() {

                                @Override
                                public void onSuccess(Sharer.Result result) {
                                    Toast.makeText(getActivity(), "Share Success",
                                            Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onCancel() {
                                    Toast.makeText(getActivity(), "Share Cancelled",
                                            Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(FacebookException exception) {

                                    Toast.makeText(getActivity(), exception.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                    Log.e(TAG, "Share: " + exception.getMessage());
                                    exception.printStackTrace();
                                }
                            });

                    // If the SDK cannot show link content, nothing is shared, and the dialog still
                    // closes below.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        shareDialog.show(content);
                    }

                    dismiss();
                break;
        }
        // Runs after both cases, so the flag is cleared whether the user posted or cancelled.
        isShowing = false;
    }

        @Override
        public void onDestroy() {
            super.onDestroy();
            isShowing = false;
        }
}
