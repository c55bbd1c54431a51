/*
 * Shows a dimmed dialog near the top of the screen that lets the user post a payment, or a reward
 * redeemed at a merchant, to Facebook. While the dialog is built, a worker thread runs
 * ImageLoadTask on the merchant image URL and waits for it, storing the Uri it returns; the post
 * button starts disabled. The post button builds a link share titled with the merchant name and
 * described by a redeem or payment sentence from string resources. It opens the Facebook share
 * dialog when the SDK can show link content, then closes this dialog, and outcomes come back as
 * toasts.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.prinovia.utils.ImageLoadTask;

import java.util.concurrent.ExecutionException;

@SuppressLint("ValidFragment")
public class FBShareDialog extends DialogFragment implements View.OnClickListener {
    private Context context;
    private String merchantName;
    private String selectedRewardName;
    private String merchantImageUrl;
    /**
     * Static, so all instances share it. It is set when an instance is constructed with its
     * arguments and cleared after any click and in onDestroy.
     */
    public static boolean isShowing;
    private boolean isRedeem;
    private CallbackManager callbackManager;
    ProgressDialog mProgress;
    private String TAG = getClass().getName();

    /**
     * isRedeem chooses the shared sentence: reward redemption when true, payment when false.
     * urlString is the merchant image address handed to ImageLoadTask.
     */
    public FBShareDialog(Context context, String merchantname, String rewardName, String urlString, boolean isRedeem) {
        this.context = context;
        this.merchantName = merchantname;
        this.selectedRewardName = rewardName;
        this.merchantImageUrl = urlString;
        this.isRedeem = isRedeem;

        isShowing = true;
    }

    // For the system, which re-creates a shown dialog; without the constructor's arguments it closes.
    public FBShareDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created instance has none of the constructor's values. setShowsDialog(false) keeps
        // onCreateDialog from running with them.
        if (context == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.post_dialog);


        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Places the window at the top, a tenth of the screen height down, and dims what lies
        // behind to 0.9.
        WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
        WMLP.verticalMargin = 0.1f;
        WMLP.gravity = Gravity.TOP;
        WMLP.dimAmount = (float) 0.9;

        dialog.getWindow().setAttributes(WMLP);

        dialog.getWindow().setFormat(PixelFormat.TRANSPARENT);

        TextView merchant_n_reward = (TextView) dialog.findViewById(R.id.reward_n_merchant);
        TextView title = (TextView) dialog.findViewById(R.id.facebook);
        TextView location = (TextView) dialog.findViewById(R.id.location);
        final ImageView merchantImage = (ImageView) dialog.findViewById(R.id.merchant_img);
        final Button postButton = (Button) dialog.findViewById(R.id.post_button);
        postButton.setEnabled(false);
        final ProgressBar progressBar = (ProgressBar) dialog
                .findViewById(R.id.progressBar1);
        // Load the merchant image off the UI thread; the task enables the post button when done
        Thread downloadthread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // execute() starts the task and get() blocks only this worker thread until the
                    // task returns its Uri; the UI thread is not held. An interruption or a
                    // failure inside the task only prints a trace and leaves imageUri unchanged.
                    imageUri = new ImageLoadTask(merchantImageUrl,
                            merchantImage, progressBar, postButton,
                            imageUri, context).execute().get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        });
        downloadthread.start();

        merchant_n_reward.setTypeface(App.LightFont(context));
        title.setTypeface(App.LightFont(context));
        title.setText(context.getString(R.string.facebook));
        cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
        postButton.setTypeface(App.LightFont(context));
        cancel_button.setTypeface(App.LightFont(context));
        postButton.setOnClickListener(this);
        cancel_button.setOnClickListener(this);
        return dialog;
    }
    /**
     * The download thread writes the task's result here. The same field is passed to the task's
     * constructor as its value at that moment, which is null the first time.
     */
    Uri imageUri;
    private Button cancel_button;

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, and the view id picks the action.
        switch (v.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.post_button:
                Profile profile = Profile.getCurrentProfile();

                callbackManager = CallbackManager.Factory.create();

                AccessToken mAccessToken = AccessToken.getCurrentAccessToken();

                    String description = "";
                    // For a redemption, the fb_share_reward resource is formatted with the
                    // merchant and then the reward; merchant "Cafe" and reward "Coffee" fill its
                    // placeholders in that order.
                    if (isRedeem) {

                        description =
                                String.format(context.getString(R.string.fb_share_reward),
                                        merchantName,
                                        selectedRewardName
                                );

                    } else {

                        // For a payment, fb_share_payment is formatted with the merchant name and
                        // the name is then appended once more. Merchant "Cafe" gives the formatted
                        // text followed directly by "Cafe".
                        description = String.format(context.getString(R.string.fb_share_payment), merchantName) + merchantName;
                    }

                    // The share title is the merchant name and the link is a fixed URL; the loaded
                    // image Uri is not part of the content.
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentTitle(merchantName)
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
        // Runs after both cases, so the flag is cleared on post and on cancel alike.
        isShowing = false;
    }

        @Override
        public void onDestroy() {
            super.onDestroy();
            isShowing = false;
        }
}
