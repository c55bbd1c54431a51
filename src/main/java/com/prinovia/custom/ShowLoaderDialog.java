package com.prinovia.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.prinovia.consumer.R;

public class ShowLoaderDialog {

    public ProgressDialog progressDialog;

    private Context ctx;
    private String TAG = "ShowLoaderDialog";

    private ImageView[] ivLoaderImage;
    /**
     * One cycle lasts 19 * 150 = 2850 ms and ticks every 150 ms. totFrames must equal the number
     * of views in ivLoaderImage.
     */
    private int totFrames = 19;
    private int frameSpeed = 150;
    private int curImg = 0;
    private CountDownTimer timer;

    private Object lockObj = new Object();

    @SuppressWarnings("deprecation")
    public ShowLoaderDialog(Context context) {

        // Store Context
        ctx = context;

        // Create new progress dialog
        progressDialog = new ProgressDialog(ctx, R.style.ProgressDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Android only accepts requestFeature before content is set, so this must stay ahead of
        // show() and setContentView().
        progressDialog.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        progressDialog.setCancelable(false);
        // Show briefly so the content view is attached, then hide until Show() is called
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_bar_layout);
        progressDialog.dismiss();

        // Do animation for loading image
        InitLoadingAnimation();

        // Frame timer, restarted on finish while the dialog is showing
        timer = new CountDownTimer(totFrames * frameSpeed, frameSpeed) {

            @Override
            public void onTick(long millisUntilFinished) {

                // curImg is read and written only under lockObj, in both timer callbacks.
                synchronized (lockObj) {

                    // Hide the frame shown now
                    ivLoaderImage[curImg].setVisibility(View.GONE);

                    // Increment frames, loop infinite, reached 0 then restart
                    curImg = (curImg + 1) % totFrames;

                    // Get current frame then show it
                    ivLoaderImage[curImg].setVisibility(View.VISIBLE);

                } // End of synchronized(lockObj)

            } // End of onTick

            @Override
            public void onFinish() {

                synchronized (lockObj) {
                    // Restarting from frame 0 keeps the cycle aligned with the timer's next run; the
                    // frame shown now is hidden first, so it does not stay on screen.
                    ivLoaderImage[curImg].setVisibility(View.GONE);
                    curImg = 0;
                } // End of synchronized (lockObj)

                // The timer restarts only while the dialog is showing, so a dismissed loader stops
                // after the current cycle.
                if(isShowing()) {
                    start();
                }

            } // End of onFinish

        }; // End of CountDownTimer

    } // End of ShowLoaderDialog(Context)




    public void Show() {

        Log.d(TAG, "[" + ctx.getClass().getName() + "] Dialog SHOW invoked...");

        try {

            // This guard keeps a second Show() from starting another timer on top of the running
            // one.
            if (!isShowing()) {

                progressDialog.show();

                // Start animation
                timer.start();

            } // end of if

        } catch (Exception e) {
            // Any exception from showing is printed and not passed on, so the caller cannot tell
            // that the dialog did not appear.
            e.printStackTrace();
        }

    } // End of Show()




    public void Dismiss() {

        if (isShowing()) {

            Log.d(TAG, "[" + ctx.getClass().getName() + "]Dialog dismissed...");

            // The timer is cancelled before the dialog closes, so no further ticks touch the frame
            // views.
            timer.cancel();

            progressDialog.dismiss();

        } // End of if

    } // End of Dismiss()




    private void InitLoadingAnimation() {

        ivLoaderImage = new ImageView[]{
                (ImageView) progressDialog.findViewById(R.id.ivLoaderImage_1),
                (ImageView) progressDialog.findViewById(R.id.ivLoaderImage_2),
                (ImageView) progressDialog.findViewById(R.id.ivLoaderImage_3),
                (ImageView) progressDialog.findViewById(R.id.ivLoaderImage_4),
                (ImageView) progressDialog.findViewById(R.id.ivLoaderImage_5),
                (ImageView) progressDialog.findViewById(R.id.ivLoaderImage_6),
                (ImageView) progressDialog.findViewById(R.id.ivLoaderImage_7),
                (ImageView) progressDialog.findViewById(R.id.ivLoaderImage_8),
                (ImageView) progressDialog.findViewById(R.id.ivLoaderImage_9),
                (ImageView) progressDialog.findViewById(R.id.ivLoaderImage_10),
                (ImageView) progressDialog.findViewById(R.id.ivLoaderImage_11),
                (ImageView) progressDialog.findViewById(R.id.ivLoaderImage_12),
                (ImageView) progressDialog.findViewById(R.id.ivLoaderImage_13),
                (ImageView) progressDialog.findViewById(R.id.ivLoaderImage_14),
                (ImageView) progressDialog.findViewById(R.id.ivLoaderImage_15),
                (ImageView) progressDialog.findViewById(R.id.ivLoaderImage_16),
                (ImageView) progressDialog.findViewById(R.id.ivLoaderImage_17),
                (ImageView) progressDialog.findViewById(R.id.ivLoaderImage_18),
                (ImageView) progressDialog.findViewById(R.id.ivLoaderImage_19),
        }; // End of ivLoaderImage

        // Set all image to gone by default
        for (int j = 0; j < ivLoaderImage.length; j++) {
            ivLoaderImage[j].setVisibility(View.GONE);
        } // End of for j

    } // End of InitLoadingAnimation()


    private boolean isShowing() {
        return progressDialog.isShowing();
    }

} // End of ShowLoaderDialog
