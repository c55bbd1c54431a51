/*
 * Shows a full-screen dialog that cannot be cancelled, in which five labelled cards move across
 * the screen in turn and keep looping. The dialog loads one move animation per card, shows card
 * one at once, and uses this class as the listener for all five animations. When a card's
 * animation starts, a task is scheduled that shows the next card 1.5 s later. When a card's
 * animation ends, that card is hidden and emptied. The chain depends on the context passed to the
 * argument constructor; without it the fragment closes at once.
 */
package com.prinovia.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prinovia.consumer.R;
import com.prinovia.utils.Draw_Rect;

public class BillSplitPreAuthDialog extends DialogFragment implements
		Animation.AnimationListener {
	Context context;
	Activity activity;
	Dialog dialog;
	LinearLayout layout_rect_one, layout_rect_two, layout_rect_three,
			layout_rect_four, layout_rect_five;
	Animation animMove_one, animMove_two, animMove_three, animMove_four,
			animMove_five;
	/**
	 * Labels drawn on the cards. Only indices 0 to 4 are read here, and index 0 labels card one on
	 * every cycle.
	 */
	String preauthArray[] = { "Crafting Cocktails", "Mashing Potatoes",
			"Frosting Cakes", "Seating Guests", "Clearing Tables",
			"Peeling Carrots", "Glazing Donuts", "Pouring Wine",
			"Brewing Coffee", "Shucking Oysters", "Grilling Steaks",
			"Poaching Eggs", "Scooping Gelato", "Baking Bread",
			"Pitting Olives", "Chopping Peppers", "Dicing Chicken",
			"Fileting Fish", "Blanching Broccoli", "Roasting Beets",
			"Stirring Sauces", "Tasting Soups", "Popping Champagne",
			"Picking Herbs", "Grinding Spices" };

	/**
	 * The context must be an Activity; any other Context makes this cast throw ClassCastException.
	 */
	public BillSplitPreAuthDialog(Context context) {
		this.context = context;
		this.activity = (Activity) context;
	}

	// For the system, which re-creates a shown dialog; without the constructor's arguments it closes.
	public BillSplitPreAuthDialog() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The context is null only after the system re-creates the fragment through the
		// no-argument constructor. setShowsDialog(false) comes before dismiss so that
		// onCreateDialog, which needs the context, is not run.
		if (context == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = new Dialog(context, R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.bill_split_pre_auth);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Neither the back key nor a tap outside closes the dialog, so it stays up until code
		// dismisses it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		layout_rect_one = (LinearLayout) dialog
				.findViewById(R.id.layout_rect_one);
		layout_rect_two = (LinearLayout) dialog
				.findViewById(R.id.layout_rect_two);
		layout_rect_three = (LinearLayout) dialog
				.findViewById(R.id.layout_rect_three);
		layout_rect_four = (LinearLayout) dialog
				.findViewById(R.id.layout_rect_four);
		layout_rect_five = (LinearLayout) dialog
				.findViewById(R.id.layout_rect_five);
		// Each card gets its own Animation instance from the same resource, because the listener
		// methods tell cards apart by comparing references; shared instances would make every card
		// match the first branch.
		animMove_one = AnimationUtils.loadAnimation(context, R.anim.move);
		animMove_one.setAnimationListener(this);
		animMove_two = AnimationUtils.loadAnimation(context, R.anim.move);
		animMove_two.setAnimationListener(this);
		animMove_three = AnimationUtils.loadAnimation(context, R.anim.move);
		animMove_three.setAnimationListener(this);
		animMove_four = AnimationUtils.loadAnimation(context, R.anim.move);
		animMove_four.setAnimationListener(this);
		animMove_five = AnimationUtils.loadAnimation(context, R.anim.move);
		animMove_five.setAnimationListener(this);
		layout_rect_one.setVisibility(View.VISIBLE);
		Draw_Rect customView = new Draw_Rect(context, preauthArray[0]);
		// Fresh wrap-size, vertically centred parameters replace the ones from the layout file
		// each time a card is shown. The runnables below repeat this for the other cards.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		layout_rect_one.setLayoutParams(params);
		layout_rect_one.addView(customView);
		// Only card one is started directly; every later card is started by onAnimationStart.
		layout_rect_one.startAnimation(animMove_one);

		return dialog;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// The timer starts when an animation begins, not when it ends, so the start times are
		// fixed by the delay alone. Card two starts at 1.5 s, card three at 3 s, card four at 4.5
		// s, card five at 6 s and card one again at 7.5 s. If the move lasts longer than 1.5 s,
		// neighbouring cards are on screen together. new Handler() binds to the calling thread's
		// looper, so the runnables run on the thread that delivers these callbacks.
		if (animation == animMove_one)
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					layout_rect_two.setVisibility(View.VISIBLE);
					Draw_Rect customView = new Draw_Rect(context,
							preauthArray[1]);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					layout_rect_two.setLayoutParams(params);
					layout_rect_two.addView(customView);
					layout_rect_two.startAnimation(animMove_two);
				}
			}, 1500);
		if (animation == animMove_two)
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					layout_rect_three.setVisibility(View.VISIBLE);
					Draw_Rect customView = new Draw_Rect(context,
							preauthArray[2]);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					layout_rect_three.setLayoutParams(params);
					layout_rect_three.addView(customView);
					layout_rect_three.startAnimation(animMove_three);
				}
			}, 1500);

		if (animation == animMove_three)
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					layout_rect_four.setVisibility(View.VISIBLE);
					Draw_Rect customView = new Draw_Rect(context,
							preauthArray[3]);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					layout_rect_four.setLayoutParams(params);
					layout_rect_four.addView(customView);
					layout_rect_four.startAnimation(animMove_four);
				}
			}, 1500);

		if (animation == animMove_four)
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					layout_rect_five.setVisibility(View.VISIBLE);
					Draw_Rect customView = new Draw_Rect(context,
							preauthArray[4]);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					layout_rect_five.setLayoutParams(params);
					layout_rect_five.addView(customView);
					layout_rect_five.startAnimation(animMove_five);
				}
			}, 1500);

		// Card five's start brings back card one with animMove_one, whose own start schedules card
		// two again. The loop therefore never stops by itself. The label is added again because
		// onAnimationEnd removed it.
		if (animation == animMove_five)
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					layout_rect_one.setVisibility(View.VISIBLE);
					Draw_Rect customView = new Draw_Rect(context,
							preauthArray[0]);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					layout_rect_one.setLayoutParams(params);
					layout_rect_one.addView(customView);
					layout_rect_one.startAnimation(animMove_one);
				}
			}, 1500);

	}

	/**
	 * Each card is hidden, its animation cleared and its label removed as soon as its own move
	 * finishes, so the next cycle adds the one label again; the next card's timer was already set
	 * at start.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == animMove_one) {
			layout_rect_one.setVisibility(View.GONE);
			layout_rect_one.clearAnimation();
			layout_rect_one.removeAllViews();

		}
		if (animation == animMove_two) {
			layout_rect_two.setVisibility(View.GONE);
			layout_rect_two.clearAnimation();
			layout_rect_two.removeAllViews();

		}
		if (animation == animMove_three) {
			layout_rect_three.setVisibility(View.GONE);
			layout_rect_three.clearAnimation();
			layout_rect_three.removeAllViews();

		}
		if (animation == animMove_four) {
			layout_rect_four.setVisibility(View.GONE);
			layout_rect_four.clearAnimation();
			layout_rect_four.removeAllViews();

		}
		if (animation == animMove_five) {
			layout_rect_five.setVisibility(View.GONE);
			layout_rect_five.clearAnimation();
			layout_rect_five.removeAllViews();

		}

	}

	/**
	 * Repeats are ignored; the chain relies only on start events.
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {

	}

}
