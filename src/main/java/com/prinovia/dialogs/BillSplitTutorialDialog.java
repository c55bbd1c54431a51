/*
 * Runs a three-page tutorial in a dimmed, centred dialog. Each page has an animated GIF, a caption
 * and a paging dot. Next/previous taps and left/right swipes go through goTo. goTo finds each
 * page's views by name and slides the old and new views sideways. Leaving from the last page or
 * pressing skip sets App.isBillSplitTutorialShown and dismisses the dialog. The back key cannot
 * close it.
 */
package com.prinovia.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinovia.classes.App;
import com.prinovia.classes.GifDecoderView;
import com.prinovia.classes.OnSwipeTouchListener;
import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("ValidFragment")
public class BillSplitTutorialDialog extends DialogFragment {
	Context context;
	Activity activity;
	Dialog dialog;
	TextView btnSkipForNow;
	private TextView txtPrev, txtNext;
	private OnSwipeTouchListener onSwipeTouchListener;
	private LinearLayout rlMain;
	/**
	 * currentPosition counts from 1 and stays within 1..totalPages.
	 */
	int currentPosition = 1, totalPages = 3;
	/**
	 * These are name prefixes: strTxt plus 2 gives "txt2", which getResId turns into a view id.
	 */
	String strTxt = "txt", strImg = "img", dot = "dot";

	public BillSplitTutorialDialog(Context context) {
		this.context = context;
		this.activity = (Activity) context;
	}

	// For the system, which re-creates a shown dialog; without the constructor's arguments it closes.
	public BillSplitTutorialDialog() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.bill_split_tutorial);

		Window window = dialog.getWindow();
		// A transparent background plus a dim amount of 0.5 lets the rounded layout show over a
		// half-darkened screen.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.verticalMargin = 0.0f;
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setFormat(PixelFormat.TRANSPARENT);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Every back-key event is consumed, so the user cannot leave the tutorial that
				// way; all other keys go on as usual.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true; // pretend we've processed it
				} else
					return false; // pass on to be processed as normal
			}
		});

		btnSkipForNow = (TextView) dialog.findViewById(R.id.btnSkipForNow);
		txtPrev = (TextView) dialog.findViewById(R.id.txtPrev);
		txtNext = (TextView) dialog.findViewById(R.id.txtNext);
		rlMain = (LinearLayout) dialog.findViewById(R.id.rlMain);
		txtPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goPrevious();
			}
		});
		txtNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goNext();
			}
		});

		btnSkipForNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.isBillSplitTutorialShown = true;
				dialog.dismiss();
			}
		});

		// A right swipe acts like Prev and a left swipe like Next, so gestures and buttons share
		// the same page limits.
		onSwipeTouchListener = new OnSwipeTouchListener(context) {
			public void onSwipeRight() {
				goPrevious();
			}

			public void onSwipeLeft() {
				goNext();
			}
		};

		rlMain.setOnTouchListener(onSwipeTouchListener);

		startGifAnimation();
		return dialog;
	}

	public void startGifAnimation() {
		// Every page's GIF starts at once, not just the visible page. For index 2, the asset
		// "bill_split_tutorial_screen2.gif" plays in the view named "img2". A missing asset is
		// only logged, and that page shows no animation.
		for (int index = 1; index <= totalPages; index++) {
			InputStream stream = null;
			try {
				stream = context.getAssets().open(
						"bill_split_tutorial_screen" + index + ".gif");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (stream != null) {
				GifDecoderView view = (GifDecoderView) dialog
						.findViewById(getResId("img" + index));
				view.playGif(stream);
			}
		}
	}

	private void goPrevious() {
		// On page 1 Prev does nothing.
		if (currentPosition != 1) {
			goTo(currentPosition - 1, false);
		}
	}

	private void goNext() {
		// From page 2, Next calls goTo(3, true). From page 3, it finishes the tutorial just as
		// skip does.
		if (currentPosition == totalPages) {
			App.isBillSplitTutorialShown = true;
			dialog.dismiss();
		} else {
			goTo(currentPosition + 1, true);
		}
	}

	/**
	 * currentPosition must be updated last, because the first lookups use it to find the views
	 * being hidden.
	 */
	private void goTo(int newPosition, boolean isRightToLeftTransition) {
		TextView txtCurrent = (TextView) dialog
				.findViewById(getResId(strTxt + currentPosition));
		TextView txtNew = (TextView) dialog.findViewById(getResId(strTxt
				+ newPosition));
		View imgCurrent = dialog.findViewById(getResId(strImg + currentPosition));
		View imgNew = dialog.findViewById(getResId(strImg + newPosition));

		transitionHide(txtCurrent, isRightToLeftTransition);
		transitionShow(txtNew, isRightToLeftTransition);
		transitionHide(imgCurrent, isRightToLeftTransition);
		transitionShow(imgNew, isRightToLeftTransition);

		// Dots 1 to totalPages are refreshed so that only the new page's dot is blue.
		for (int i = 1; i < totalPages + 1; i++) {
			View v = dialog.findViewById(getResId(dot + i));
			if (i == newPosition) {
				v.setBackground(getResources().getDrawable(
						R.drawable.paging_bg_blue));
			} else {
				v.setBackground(getResources().getDrawable(
						R.drawable.paging_bg_white));
			}
		}
		currentPosition = newPosition;
	}

	
	/**
	 * The name is looked up as an "id" in this app's package through MainActivity's resources;
	 * getIdentifier returns 0 when no such id exists.
	 */
	private int getResId(String name) {
		return MainActivity.getInstance().getResources()
				.getIdentifier(name, "id", context.getPackageName());
	}

	/**
	 * Going forward, the old view slides left by its own width; going back, it slides right. For a
	 * 300-pixel-wide view, forward gives translationX -300 and back gives 300. The view stays
	 * visible, only off to the side.
	 */
	private void transitionHide(View viewToHide,
			boolean isRightToLeftTransition) {
		float newX = viewToHide.getWidth();
		viewToHide.setX(0);
		if (isRightToLeftTransition) {
			newX = -viewToHide.getWidth();
		}
		viewToHide.animate()
				.translationX(newX).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
					}
				});

	}

	/**
	 * The new view starts on the side opposite the exit and slides to translation 0. Going forward
	 * with width 300, it starts at x 300.
	 */
	private void transitionShow(View newView,
			boolean isRightToLeftTransition) {
		float oldX = -newView.getWidth();
		if (isRightToLeftTransition) {
			oldX = newView.getWidth();
		}
		newView.setX(oldX);
		newView.setVisibility(View.VISIBLE);

		newView.animate().translationX(0);
	}
}
