/*
 * Renders a table's shared bill as an Android view and drives the split-and-pay flow through
 * GatherWS requests, whose replies come back to OnResultReceived or OnErrorReceived by tag string.
 * Construction wires the controls and asks for the merchant profile. populateBillSplit posts a
 * table-info request, and its reply is parsed into currentBill and drawn by updateBillSplit, which
 * lists guests, items, promotions and fees before calculateTotal recomputes the amount due.
 * Amounts live in the displayed TextViews as "$x.xx" text and later steps parse that text back, so
 * each row must be written before the totals and payment requests read it. The Pay and split
 * buttons carry string tags that act as a two-state mode: "pay" lets the user edit, while
 * "confirm" locks the controls so the next press either sends a cart request followed by a
 * transaction request, or, in androidpay mode, a fresh table-info request followed by a
 * client-token request.
 */
package com.prinovia.merchant.billsplit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinovia.classes.App;
import com.prinovia.classes.Merchant;
import com.prinovia.classes.MerchantCashback;
import com.prinovia.classes.PaymentHelper;
import com.prinovia.classes.RedeemPromoCodes;
import com.prinovia.classes.Utils;
import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;
import com.prinovia.dialogs.AndroidPayPaymentFeedbackDialog;
import com.prinovia.dialogs.BillSplitInvitationDialog;
import com.prinovia.dialogs.BillSplitTutorialDialog;
import com.prinovia.dialogs.DrinkOfferDialog;
import com.prinovia.dialogs.OtherGratuityDialog;
import com.prinovia.dialogs.PaymentFeedbackDialog;
import com.prinovia.dialogs.PromoCodeDialogBillSplit;
import com.prinovia.dialogs.PromoCodeListDialog;
import com.prinovia.model.AndroidPayTransactionResult;
import com.prinovia.model.Json_AndroidPayTransaction;
import com.prinovia.model.Promotion;
import com.prinovia.model.TableBillDetail;
import com.prinovia.model.TableDrinkOffer;
import com.prinovia.model.TableGuest;
import com.prinovia.model.TableItem;
import com.prinovia.model.TableItemDiscount;
import com.prinovia.model.TableItemModifier;
import com.prinovia.model.Tip;
import com.prinovia.model.TransactionResult;
import com.prinovia.utils.GatherWS;
import com.prinovia.utils.JSONTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Implements the refresh listener so a pull-down reloads the table, and the GatherWS listener so
 * every request this view sends reports back through the tagged callbacks below.
 */
public class BillSplit extends LinearLayout
		implements SwipeRefreshLayout.OnRefreshListener, GatherWS.GatherWSListener {

	private Context context;
	public Merchant currentMerchant;
	/**
	 * These identifiers go into every table, claim and payment request; hostId can be replaced by
	 * a 404 reply to table info.
	 */
	public String merchantId, tableId, ticketId, hostId, customerId;
	public TextView txtPromoCode, txtPromoCodeAmount, txtGratuityOther;
	private TextView txtGratuity,
			txtGratuity15, txtGratuity18, txtGratuity20,
			txtTotalAmount, txtAppliedCashBack, txtCashBack, txtSplitfee,
			txtSubtotal, txtApplyingCashYes, txtApplyingCashNo;
	private LinearLayout itemListData, promotionListData, lLayoutApplyingCash;
	private Button btnSplitBill, btnPay, btnEnterPromoCode, btnSavedPromoCode;
	private String selectedCreditCardId;
	/**
	 * Timestamp of the last table-info reply, sent back with the cart and androidpay requests.
	 */
	public Long timestamp;
	private ScrollView svBillSplit;
	private PaymentHelper paymentHelper;
	/**
	 * Current tip choice; null means no tip, and calculateTip then yields 0.
	 */
	private Tip billTip;
	/**
	 * Field initializers run right after super(context) returns, so the view already has its
	 * context and getResources() resolves here.
	 */
	private final int BUTTON_BORDER_GRAY = getResources().getColor(
			R.color.button_border_grey);
	private final int NO_IMAGE_BACKGROUND_COLOR = getResources().getColor(
			R.color.app_coral_dark);
	private final int PAID_IMAGE_BACKGROUND_COLOR = getResources().getColor(
			R.color.green_color);
	private final int UNSELECTED_BUTTON_COLOR = getResources().getColor(
			R.color.white_color);
	private final int SELECTED_BUTTONCOLOR = getResources().getColor(
			R.color.app_blue_color);
	private final int CIRCLE_ICON_IMAGE_WIDTH_HEIGHT = 40;
	private final int CIRCLE_ICON_IMAGE_PADDING = 10;
	private final int CIRCLE_ICON_IMAGE_MARGIN = 4;
	private final int IMAGE_BORDER_WIDTH = 1;
	private String selectedGratuity = "";
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Latest parsed bill; null until the first table-info reply. Once set, its promotions array is
	 * not null, because the reply handler swaps a null array for an empty one before assigning it.
	 */
	private TableBillDetail currentBill;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Json_AndroidPayTransaction jandroidpaytransaction;
	/**
	 * androidpay receipt built by getAndroidPayTransactionResult and handed to the feedback dialog
	 * on the UI thread.
	 */
	AndroidPayTransactionResult tr;
	/**
	 * Holds the most recently started carousel timer; onDetachedFromWindow cancels and clears it,
	 * and a null value lets the next bill update or attach start the carousel.
	 */
	private CountDownTimer liquorPromoTimer;
	/**
	 * Index of the promotion the carousel shows next; it wraps to 0 past the end of the list.
	 */
	private int currentLiquorPromoIndex = 0;
	/**
	 * Monitor held while a timer tick redraws the carousel.
	 */
	private Object lockObj = new Object();
	private String TAG = getClass().getName();

	private DrinkOfferDialog drinkOfferDialog;

	public BillSplit(Context context, String merchantId, String tableId,
			String ticketId, String hostId, String customerId,
			Merchant currentMerchant, String selectedCreditCardId) {
		super(context);
		this.context = context;
		// Init reads currentMerchant's promo codes, tip flag, image and name, so it must not be
		// null.
		this.currentMerchant = currentMerchant;
		this.selectedCreditCardId = selectedCreditCardId;
		paymentHelper = new PaymentHelper();
		// inflate view
		inflate(this.context, R.layout.bill_split, this);
		// The scroll view stays hidden until updateBillSplit has filled it.
		findViewById(R.id.svBillSplit).setVisibility(View.GONE);

		// These ids must be assigned before Init(), whose merchant-profile request builds its URL
		// from customerId and merchantId.
		this.ticketId = ticketId;
		this.tableId = tableId;
		this.customerId = customerId;
		this.hostId = hostId;
		this.merchantId = merchantId;

		Init();
	}

	public void populateBillSplit() {
		populateBillSplit(false);
	}

	/**
	 * Posts the table-info request; the reply arrives in OnResultReceived under "Tableinfo" and is
	 * drawn by updateBillSplit. The leave-table button stays hidden until that draw shows it
	 * again. Passing true skips showing the progress dialog, and the reply handler dismisses it
	 * either way.
	 */
	public void populateBillSplit(Boolean disableProgress) {
		MainActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				MainActivity.getInstance().leaveTableButton
						.setVisibility(View.GONE);
			}
		});

		try {
			// merchantid, tableid, ticketid and host_id select the bill, together with the app's
			// access token.
			JSONStringer reqParam = new JSONStringer().object()
					.key("accesstoken")
					.value(getResources().getString(R.string.access_token))
					.key("merchantid").value(merchantId).key("tableid")
					.value(tableId).key("ticketid").value(ticketId)
					.key("host_id").value(hostId).endObject();

			if (!disableProgress) {
				MainActivity.getInstance().ProgressDialogShow();
			}

			GatherWS.sendPOSTRequest(
					App.serviceUrl + "customers/" + customerId + "/tableinfo",
					reqParam, "Tableinfo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows one promotion from currentBill at a time, then advances the index and, when there are
	 * at least two promotions, starts a 5-second timer whose finish calls this method again.
	 * Example with 3 promotions and index 2: the third promotion is shown, the index moves to 3
	 * and wraps to 0, and the first shows on the next tick.
	 */
	private void liquorPromoCarousel() {
		// Clears the previous card so only the current promotion is displayed.
		promotionListData.removeAllViews();

		if (currentBill.getPromotions().length > 0) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A refresh may have shortened the list since the index was advanced.
			if (currentLiquorPromoIndex >= currentBill.getPromotions().length)
				currentLiquorPromoIndex = 0;
			Promotion promo = currentBill.getPromotions()[currentLiquorPromoIndex];
			final LinearLayout liquorItem = (LinearLayout) inflater.inflate(
					R.layout.merchant_promotion_item, null);
			final TextView promoTitle = (TextView) liquorItem
					.findViewById(R.id.promoTitle);
			final TextView promoDesc = (TextView) liquorItem
					.findViewById(R.id.promoDescription);
			final ImageView promoImg = (ImageView) liquorItem
					.findViewById(R.id.promoImage);

			liquorItem.findViewById(R.id.liquorPromoSeparator).setVisibility(
					View.VISIBLE);

			promoTitle.setText(promo.getPromotion_name());
			promoDesc.setText(promo.getPromotion_description());
			// A blank image URL falls back to a bundled placeholder drawable.
			if (promo.getPromotion_image().length() > 0) {
				imageLoader.displayImage(promo.getPromotion_image(), promoImg,
						new DisplayImageOptions.Builder().delayBeforeLoading(0)
								.build());
			} else {
				promoImg.setImageDrawable(context.getResources().getDrawable(
						R.drawable.promotion_noimage));
			}

			promotionListData.addView(liquorItem);

			currentLiquorPromoIndex++;
			currentLiquorPromoIndex = currentLiquorPromoIndex < currentBill
					.getPromotions().length ? currentLiquorPromoIndex : 0;

			Log.d(TAG, "Promo index -> " + currentLiquorPromoIndex);

			if (currentBill.getPromotions().length > 1) {
				// CountDownTimer(5000, 5000) fires onFinish once after 5 seconds and onTick does
				// nothing here. Each finish builds a fresh timer, so the field points at the
				// latest one.
				liquorPromoTimer = new CountDownTimer(5000, 5000) {

					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						synchronized (lockObj) {
							liquorPromoCarousel();
						}
					}
				}.start();
			}
		}
	}

	/**
	 * The carousel stops while the bill is off the screen and goes on when it is shown again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (liquorPromoTimer != null) {
			liquorPromoTimer.cancel();
			liquorPromoTimer = null;
		}
	}

	/**
	 * Restarts the carousel after a detach has cleared the timer, provided a bill with promotions
	 * is already loaded.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (currentBill != null && currentBill.getPromotions().length > 0
				&& liquorPromoTimer == null) {
			liquorPromoCarousel();
		}
	}

	/**
	 * Redraws the whole bill from a parsed TableBillDetail: guest avatars, per-item rows with
	 * claim state, promotions, fees and subtotals. It then recomputes the total and reveals the
	 * scroll view. Each list container is cleared first, so calling it again on a refresh replaces
	 * rows instead of adding duplicates.
	 */
	public void updateBillSplit(TableBillDetail tableBillDetail) {
		timestamp = tableBillDetail.getTimestamp();

		TableGuest[] tableGuests = tableBillDetail.getAllguests();
		int allGuestCount = tableGuests.length;

		if (allGuestCount > 0) {
			findViewById(R.id.rLayoutSplitXWay).setVisibility(View.VISIBLE);

			final TextView txtSplitXWay = (TextView) findViewById(R.id.txtSplitXWay);
			final ImageButton btnSendInvite = (ImageButton) findViewById(R.id.btnSendInvite);

			// With one guest the header offers an invite button; with more it shows a label such
			// as "Split 3 ways" for 3 guests.
			if (allGuestCount == 1) {
				btnSendInvite.setVisibility(View.VISIBLE);
				txtSplitXWay.setVisibility(View.GONE);
			} else {
				btnSendInvite.setVisibility(View.GONE);
				txtSplitXWay.setVisibility(View.VISIBLE);

				txtSplitXWay
						.setText("Split " + Integer.toString(allGuestCount)
								+ " ways");
			}

			LinearLayout llTableMemberImages = (LinearLayout) findViewById(R.id.llTableMemberImages);
			llTableMemberImages.removeAllViews();

			int length = tableGuests.length;
			for (int i = 0; i < length; i++) {
				TableGuest tableGuest = tableGuests[i];

				String imageUrl = tableGuest.getGuest_imageurl();
				String guestFullName = tableGuest.getGuest_name();

				setImageOrText(imageUrl, guestFullName, llTableMemberImages,
						tableGuest.getIspaid());
			}
		} else {
			// With no guests only the split label is hidden; the header row keeps whatever
			// visibility it had.
			findViewById(R.id.txtSplitXWay).setVisibility(View.GONE);
		}

		// Liquor Promos
		promotionListData.removeAllViews();
		// The timer check stops a second chain of carousel timers from starting while one is
		// already cycling.
		if (tableBillDetail.getPromotions().length > 0
				&& liquorPromoTimer == null) {
			liquorPromoCarousel();
		}

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		itemListData.removeAllViews();
		TableItem[] tableItems = tableBillDetail.getItems();
		// tableGuests is reused below for each item's claimers, while allGuestCount keeps the
		// table-wide guest count used by the split rules.
		for (int i = 0; i < tableItems.length; i++) {
			TableItem tableItem = tableItems[i];
			final View billSplitItemRow = inflater.inflate(
					R.layout.bill_split_item, null);
			final ImageView chkItem = (ImageView) billSplitItemRow
					.findViewById(R.id.chkItem);
			final TextView txtItemName = (TextView) billSplitItemRow
					.findViewById(R.id.txtItemName);
			final TextView txtItemCost = (TextView) billSplitItemRow
					.findViewById(R.id.txtItemCost);
			final TextView txtItemOptions = (TextView) billSplitItemRow
					.findViewById(R.id.txtItemOptions);
			final TextView txtEvenlySplit = (TextView) billSplitItemRow
					.findViewById(R.id.txtEvenlySplit);
			final TextView txtPaidAmount = (TextView) billSplitItemRow
					.findViewById(R.id.txtPaidAmount);
			final TextView txtEachUserCost = (TextView) billSplitItemRow
					.findViewById(R.id.txtEachUserCost);
			final LinearLayout userImageList = (LinearLayout) billSplitItemRow
					.findViewById(R.id.userImageList);

			tableGuests = tableItem.getGuests();
			userImageList.removeAllViews();

			boolean isPayingFor = false, isEvenlySplit = false;
			if (tableGuests != null) {
				for (int j = 0; j < tableGuests.length; j++) {
					TableGuest tableGuest = tableGuests[j];

					String imageUrl = tableGuest.getGuest_imageurl();
					String guestFullName = tableGuest.getGuest_name();

					setImageOrText(imageUrl, guestFullName, userImageList,
							tableGuest.getIspaid());

					// The customer counts as paying for an item when listed among its claimers.
					if (customerId.equals(tableGuest.getGuest_id().toString())) {
						isPayingFor = true;
					}
				}
			}

			// An item nobody has claimed at a table of two or more guests is split evenly and also
			// counted as the customer's share. For example, with 3 guests and no claimers the row
			// shows "You Pay" with the split amount, and the check stays off.
			if (allGuestCount > 1 && !isPayingFor && (tableGuests == null || tableGuests.length == 0)) {
				isPayingFor = true;
				isEvenlySplit = true;
			}

			boolean isFullyPaid = false, isClaimable = false;

			// Price arrives as a string and the paid amount as a number. An item priced "12.50"
			// with 12.50 paid is fully paid; zero-priced items are neither paid nor claimable.
			if (Double.parseDouble(tableItem.getPrice()) > 0
					&& tableItem.getPaid_amout() >= Double
							.parseDouble(tableItem.getPrice()))
				isFullyPaid = true;

			if (Double.parseDouble(tableItem.getPrice()) > 0 && !isFullyPaid) {
				isClaimable = true;
			}

			txtItemName.setText(tableItem.getItemname());
			txtItemCost.setText(String.format("$%.2f",
					Double.parseDouble(tableItem.getPrice())));

			final RelativeLayout rlEachUserCost = (RelativeLayout) billSplitItemRow
					.findViewById(R.id.rlEachUserCost);
			// Claiming applies only to shared tables; a lone guest gets neither the check circle
			// nor the per-user cost row. The row's parent carries the TableItem as its tag so
			// initiateClaimProcess can read it back.
			if (allGuestCount != 1) {
				if (isClaimable) {
					((RelativeLayout) chkItem.getParent()).setTag(tableItem);
					((RelativeLayout) chkItem.getParent())
							.setVisibility(View.VISIBLE);
					chkItem.setVisibility(View.VISIBLE);
					((RelativeLayout) chkItem.getParent())
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									initiateClaimProcess(v);
								}
							});
				} else {
					chkItem.setVisibility(View.INVISIBLE);
				}

				// The check shows as on only for an explicit claim, not for an even split.
				if (isPayingFor && !isEvenlySplit) {
					chkItem.setImageResource(R.drawable.icon_check_circle_on);
				} else {
					chkItem.setImageResource(R.drawable.icon_check_circle_off);
				}
			} else {
				((RelativeLayout) chkItem.getParent()).setVisibility(View.GONE);
				rlEachUserCost.setVisibility(View.GONE);
			}

			// The paid-so-far line appears only for unclaimed items at a shared table.
			if (tableItem.getPaid_amout() > 0.0f && allGuestCount > 1
					&& (tableItem.getGuests() == null || tableItem.getGuests().length == 0)) {
				txtPaidAmount.setText(String.format("$%.2f has been paid",
						tableItem.getPaid_amout()));
				txtPaidAmount.setVisibility(View.VISIBLE);
			} else
				txtPaidAmount.setVisibility(View.GONE);

			// PAID takes precedence over the customer's share; otherwise "You Pay" shows the
			// server's split_amount rather than a local division.
			if (isFullyPaid) {
				txtEachUserCost.setText("PAID");
				txtEachUserCost.setTextColor(getResources().getColor(
						R.color.green_color));
			} else if (isPayingFor) {
				txtEachUserCost.setText(String.format("You Pay $%.2f",
						Double.parseDouble(tableItem.getSplit_amount())));
				txtEachUserCost.setTextColor(getResources().getColor(
						R.color.app_blue_color));
				txtEachUserCost.setVisibility(View.VISIBLE);
			} else {
				txtEachUserCost.setVisibility(View.GONE);
			}

			if (isEvenlySplit) {
				txtItemOptions.setText("*This item will be split evenly");
				txtEvenlySplit.setVisibility(View.VISIBLE);
			} else {
				txtEvenlySplit.setVisibility(View.GONE);
			}

			// Builds one line per modifier from a tab, an asterisk and its name, adding the unit
			// price, plus " x quantity" when more than one, for priced modifiers. Example: a
			// modifier priced 1.50 with quantity 2 gives "\t*Name $1.50 x 2\n".
			String lblModifiers = "";
			for (int j = 0; j < tableItem.getModifiers().length; j++) {
				TableItemModifier itemMod = tableItem.getModifiers()[j];

				lblModifiers = String.format("%s\t*%s", lblModifiers,
						itemMod.getModifier_name());
				if (itemMod.getPrice_per_unit() > 0.0f) {
					if (itemMod.getQuantity() > 1) {
						lblModifiers = String.format("%s $%.2f x %s\n",
								lblModifiers, itemMod.getPrice_per_unit(),
								itemMod.getQuantity());
					} else {
						lblModifiers = String.format("%s $%.2f\n",
								lblModifiers, itemMod.getPrice_per_unit());
					}
				} else {
					lblModifiers = String.format("%s\n", lblModifiers);
				}
			}

			// Each discount becomes a line such as "\t*Name (-$2.00)\n".
			String lblDiscounts = "";
			for (int j = 0; j < tableItem.getDiscounts().length; j++) {
				TableItemDiscount itemDisc = tableItem.getDiscounts()[j];

				lblDiscounts = String.format("%s\t*%s (-$%.2f)\n",
						lblDiscounts, itemDisc.getDiscount_name(),
						itemDisc.getDiscount_value());
			}

			// Drops the single trailing newline of the combined text. It belongs to the discounts
			// when any exist, otherwise to the modifiers, since discounts are appended after
			// modifiers.
			if (lblDiscounts.length() > 0) {
				lblDiscounts = lblDiscounts.substring(0,
						lblDiscounts.length() - 1);
			} else if (lblModifiers.length() > 0) {
				lblModifiers = lblModifiers.substring(0,
						lblModifiers.length() - 1);
			}

			if (lblModifiers.length() > 0 || lblDiscounts.length() > 0) {
				txtItemOptions.setText(lblModifiers + lblDiscounts);
				txtItemOptions.setVisibility(View.VISIBLE);
			} else {
				txtItemOptions.setVisibility(View.GONE);
			}

			itemListData.addView(billSplitItemRow);
		}

		// Passing false refreshes the gratuity and cash sections and the stored credit without
		// re-selecting "Yes", so the customer's cash choice survives a refresh.
		toggleCashBack(false);

		final TextView txtTableSubtotalNum = (TextView) findViewById(R.id.txtTableSubTotalNum);
		final TextView txtTableSubtotal = (TextView) findViewById(R.id.txtTableSubtotal);

		// The table total and the customer's amount due are separate: txtTableSubtotal shows the
		// whole table, while txtSubtotal, filled from totaldue, feeds the tip and the total.
		txtTableSubtotalNum.setText(String.format("Table %s Total Due",
				tableBillDetail.getTableid()));
		txtTableSubtotal.setText(String.format("$%.2f",
				Double.parseDouble(tableBillDetail.getTable_total())));

		final TextView txtTableSubtotalPaid = (TextView) findViewById(R.id.txtTableSubtotalPaid);

		// The table-paid row appears only once some payment has been recorded.
		if (tableBillDetail.getPaid_total() > 0.0f) {
			txtTableSubtotalPaid.setText(String.format("$%.2f",
					tableBillDetail.getPaid_total()));
			final TextView txtTableSubtotalPaidNum = (TextView) findViewById(R.id.txtTableSubtotalPaidNum);
			txtTableSubtotalPaidNum.setText(String.format(
					"Table %s Total PAID", tableBillDetail.getTableid()));
			((RelativeLayout) txtTableSubtotalPaid.getParent())
					.setVisibility(View.VISIBLE);
		} else {
			((RelativeLayout) txtTableSubtotalPaid.getParent())
					.setVisibility(View.GONE);
		}

		txtSubtotal.setText(String.format("$%.2f",
				Double.parseDouble(tableBillDetail.getTotaldue())));
		((TextView) findViewById(R.id.txtTax)).setText(String.format("$%.2f",
				Double.parseDouble(tableBillDetail.getTax())));

		// Split Fee
		System.out.println("Conveniencefee : " + tableBillDetail.getConveniencefee());
		System.out.println("Conveniencefee Splitfee: " + tableBillDetail.getSplitfee());
		System.out.println("Conveniencefee total: " + (tableBillDetail.getConveniencefee() + tableBillDetail.getSplitfee()));
		// The fee row shows convenience fee plus split fee as one amount, while mSplitBill and
		// mConveniencefee keep the two apart for the cart request. Example: 0.30 and 0.20 show as
		// "$0.50".
		mSplitBill = String.valueOf(tableBillDetail.getSplitfee());
		mConveniencefee = String.valueOf(tableBillDetail.getConveniencefee());
		txtSplitfee.setText(String.format("$%.2f", (tableBillDetail.getConveniencefee() + tableBillDetail.getSplitfee())));

		if ((tableBillDetail.getConveniencefee() + tableBillDetail.getSplitfee()) > 0) {
			((RelativeLayout) txtSplitfee.getParent())
					.setVisibility(View.VISIBLE);
		} else {
			((RelativeLayout) txtSplitfee.getParent()).setVisibility(View.GONE);
		}

		// Populate Liquor Promotions
		final LinearLayout llLiqPromo = (LinearLayout) findViewById(R.id.llLiquorPromoList);
		llLiqPromo.removeAllViews();
		// Only promotions with a positive split amount get a discount row, and each label gets a
		// colon unless it already ends with one.
		for (Promotion promo : tableBillDetail.getPromotions()) {
			if (promo.getPromotion_splitamount() > 0) {
				final LinearLayout liquorItem = (LinearLayout) inflater
						.inflate(R.layout.bill_split_liquor_promoitem, null);
				final TextView liqPromoDesc = (TextView) liquorItem
						.findViewById(R.id.txtLiquorPromoDesc);
				final TextView liqPromoAmount = (TextView) liquorItem
						.findViewById(R.id.txtLiquorPromoAmount);

				if (promo
						.getPromotion_name()
						.substring(promo.getPromotion_name().length() - 1)
						.equals(":")) {
					liqPromoDesc.setText(promo.getPromotion_name());
				} else {
					liqPromoDesc.setText(promo.getPromotion_name() + ":");
				}
				liqPromoAmount.setText(String.format("-$%.2f",
						promo.getPromotion_splitamount()));

				liqPromoDesc.setTypeface(App.LightFont(context));
				liqPromoAmount.setTypeface(App.LightFont(context));

				llLiqPromo.addView(liquorItem);
			}
		}

		// Runs after the subtotal, tax and fee texts are set, because calculateTotal parses them
		// back out of the views.
		calculateTotal();

		txtTotalAmount.setTypeface(App.BoldFont(context));
		txtTotalAmount.setTypeface(App.BoldFont(context));

		// The drink banner becomes visible only after showDrinkOfferPopup has built a drink-offer
		// dialog.
		drinkBanner.setVisibility(drinkOfferDialog == null ? View.GONE
				: View.VISIBLE);

		swipeRefreshLayout.setRefreshing(false);
		MainActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				MainActivity.getInstance().leaveTableButton
						.setVisibility(View.VISIBLE);

			}
		});

		svBillSplit.setVisibility(View.VISIBLE);

		// The label is refreshed only in edit mode, so "Confirm" stays while the customer is
		// confirming.
		if (btnPay.getTag().equals("pay")) {
			btnPay.setText(getPaybuttonText());
		}

		MainActivity.getInstance().leaveTableButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Toggles the customer's claim on the tapped item. If the customer is already listed among its
	 * claimers, this sends claim "0" to release it; otherwise it sends "1" to take it. A null
	 * claimer list counts as no claimers, and the "Claim" reply triggers a full reload.
	 */
	private void initiateClaimProcess(View claimView) {
		TableItem tableItem = (TableItem) claimView.getTag();

		boolean isClaimed = false;
		TableGuest[] tableGuests = tableItem.getGuests();
		for (TableGuest tableGuest : tableGuests == null ? new TableGuest[0] : tableGuests) {
			if (tableGuest.getGuest_id().equals(customerId)) {
				isClaimed = true;
				break;
			}
		}

		String claim = isClaimed ? "0" : "1";
		String itemId = tableItem.getItemid();

		try {
			JSONStringer reqParam = new JSONStringer().object()
					.key("claim_an_item").value(claim).key("merchantid")
					.value(this.merchantId).key("tableid").value(this.tableId)
					.key("ticketid").value(this.ticketId).key("itemid")
					.value(itemId).key("host_id").value(this.hostId).endObject();

			MainActivity.getInstance().ProgressDialogShow();

			GatherWS.sendPOSTRequest(App.serviceUrl + "customers/"
					+ this.customerId + "/merchants/" + this.merchantId
					+ "/tables/claim", reqParam, "Claim");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a 40dp circular avatar to the given row, with a green background when paid. Without a
	 * usable image URL it draws initials from the first two space-separated words, so "ab cd ef"
	 * gives "AC". A blank name gives no initials and falls back to the image view.
	 */
	private void setImageOrText(String imageUrl, String guestFullName,
			LinearLayout userImageList, boolean isPaid) {
		View viewToAdd = null;

		int margin = dpToPx(CIRCLE_ICON_IMAGE_MARGIN);
		int padding = dpToPx(CIRCLE_ICON_IMAGE_PADDING);
		int widthAndHeight = dpToPx(CIRCLE_ICON_IMAGE_WIDTH_HEIGHT);
		if (imageUrl.contains("NoImage") || imageUrl.equals("")) {
			// Splitting on " +" after trim keeps runs of spaces from producing empty words.
			String[] nameSplit = guestFullName.trim().split(" +");

			String initials = "";
			if (nameSplit[0].length() > 0) {
				initials += nameSplit[0].charAt(0);
			}

			if (nameSplit.length > 1) {
				initials += nameSplit[1].charAt(0);
			}

			if (initials.length() > 0) {
				TextView textView = new TextView(context);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						widthAndHeight, widthAndHeight);

				layoutParams.setMargins(margin, 0, 0, 0);
				textView.setLayoutParams(layoutParams);

				GradientDrawable gd = new GradientDrawable();
				// A corner radius of half the side turns the square background into a circle.
				gd.setCornerRadius(widthAndHeight / 2);
				gd.setColor(isPaid ? PAID_IMAGE_BACKGROUND_COLOR
						: NO_IMAGE_BACKGROUND_COLOR);

				textView.setGravity(Gravity.CENTER);
				textView.setText(initials.toUpperCase());
				textView.setBackground(gd);

				viewToAdd = textView;
			} else {
				viewToAdd = setCircularImage(widthAndHeight, padding, margin,
						imageUrl, isPaid);
			}
		} else {
			viewToAdd = setCircularImage(widthAndHeight, padding, margin,
					imageUrl, isPaid);
		}

		userImageList.addView(viewToAdd);
	}

	/**
	 * Builds a CircularImageView with a circular background and a border in the paid or unpaid
	 * colour, then starts loading the URL into it.
	 */
	private ImageView setCircularImage(int widthAndHeight, int padding,
			int margin, String imageUrl, boolean isPaid) {
		ImageView imageView = new CircularImageView(context);

		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(widthAndHeight / 2);
		gd.setColor(isPaid ? PAID_IMAGE_BACKGROUND_COLOR
				: NO_IMAGE_BACKGROUND_COLOR);
		gd.setStroke(IMAGE_BORDER_WIDTH, isPaid ? PAID_IMAGE_BACKGROUND_COLOR
				: NO_IMAGE_BACKGROUND_COLOR);

		imageView.setBackground(gd);
		imageView.setPadding(padding, 0, padding, 0);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				widthAndHeight, widthAndHeight);
		layoutParams.setMargins(margin, 0, 0, 0);
		imageView.setLayoutParams(layoutParams);

		// Paid guests get a translucent green overlay; a transparent selector removes it.
		if (isPaid) {
			((CircularImageView) imageView).setSelectorColor(Color.argb(150,
					49, 179, 73));
		} else {
			((CircularImageView) imageView).setSelectorColor(Color.TRANSPARENT);
		}

		imageLoader.displayImage(imageUrl, imageView);

		return imageView;
	}

	/**
	 * Caps the credit held in txtCashBack's tag at the bill total. The applied part is shown as
	 * negative text, which calculateTotal later adds back in. Example: a 10.00 credit on a 7.25
	 * bill applies "-$7.25" and leaves "$2.75"; the row hides when nothing applies.
	 */
	private void calculateApplicableCashBack(double billTotal) {
		double cashBack = Double.parseDouble(txtCashBack.getTag().toString());
		double cashBackToApply = (cashBack > billTotal) ? billTotal : cashBack;

		txtAppliedCashBack.setText(String.format("-$%.2f", cashBackToApply));
		txtCashBack.setText(String.format("$%.2f", (cashBack - cashBackToApply)));

		findViewById(R.id.rLayoutAppliedCashback).setVisibility(
				cashBackToApply > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Recomputes the amount due from the displayed texts: subtotal, tax, tip and fees, plus the
	 * promo code text, which reads "-$x" and so parses to a negative number, minus all promotions'
	 * split amounts. The sum is rounded to cents, applied cash back is subtracted, and a negative
	 * result becomes 0. Example: 40.00 + 3.20 + 6.00 tip + 0.50 fee - 2.00 promotion - 4.00 code =
	 * 43.70, and 10.00 of credit leaves 33.70.
	 */
	private void calculateTotal() {
		// Replacing commas with dots lets Double.parseDouble read amounts that String.format wrote
		// with a comma decimal separator under some locales.
		double subtotal = Double.parseDouble(txtSubtotal.getText().toString()
				.replace(",", ".").replace("$", ""));
		double tax = Double.parseDouble(((TextView) findViewById(R.id.txtTax))
				.getText().toString().replace(",", ".").replace("$", ""));
		double gratuityAmount = calculateTip(subtotal);
		double splitfee = Double.parseDouble(txtSplitfee.getText().toString()
				.replace(",", ".").replace("$", ""));
		double promoCodeAmount = Double.parseDouble(((TextView) findViewById(R.id.txtPromoCodeAmount))
				.getText().toString().replace(",", ".").replace("$", ""));
		double liquorPromo = 0.0d;

		if (currentBill != null) {
			for (Promotion promo : currentBill.getPromotions()) {
				liquorPromo += promo.getPromotion_splitamount();
			}
		}

		// Round to two decimals before adding the cash back
		double total = Double.parseDouble(String
				.format("%.2f",
						(subtotal + tax + gratuityAmount + splitfee
								- liquorPromo + promoCodeAmount))
				.replace(",", "."));

		// The applicable credit is recomputed against this rounded total before it is subtracted,
		// so the credit applied is at most that total.
		if (txtApplyingCashYes.isSelected()) {
			calculateApplicableCashBack(total);
		}

		if (total > 0 && txtApplyingCashYes.isSelected()) {
			// The applied cash back text is negative ("-$x.xx")
			double appliedCashBack = Double
					.parseDouble(txtAppliedCashBack.getText().toString()
							.replace(",", ".").replace("$", ""));
			total += appliedCashBack;
		}

		// A total pushed below zero by promotions or codes is shown as $0.00.
		if (total < 0) {
			total = 0;
		}
		txtTotalAmount.setText(String.format("$%.2f", total));
	}

	@SuppressWarnings("deprecation")
	private void Init() {
		txtPromoCode = (TextView) findViewById(R.id.txtPromoCode);
		txtPromoCodeAmount = (TextView) findViewById(R.id.txtPromoCodeAmount);
		txtGratuity = (TextView) findViewById(R.id.txtGratuity);
		txtGratuity15 = (TextView) findViewById(R.id.txtGratuity15);
		txtGratuity18 = (TextView) findViewById(R.id.txtGratuity18);
		txtGratuity20 = (TextView) findViewById(R.id.txtGratuity20);
		txtGratuityOther = (TextView) findViewById(R.id.txtGratuityOther);

		lLayoutApplyingCash = (LinearLayout) findViewById(R.id.lLayoutApplyingCash);
		txtApplyingCashYes = (TextView) findViewById(R.id.txtApplyingCashYes);
		txtApplyingCashNo = (TextView) findViewById(R.id.txtApplyingCashNo);

		itemListData = (LinearLayout) findViewById(R.id.itemListData);
		promotionListData = (LinearLayout) findViewById(R.id.promotionListData);
		txtTotalAmount = (TextView) findViewById(R.id.txtTotalAmount);
		btnEnterPromoCode = (Button) findViewById(R.id.btnEnterPromoCode);
		btnSavedPromoCode = (Button) findViewById(R.id.btnMySavedPromoCodes);
		btnSplitBill = (Button) findViewById(R.id.btnSplitBill);
		btnPay = (Button) findViewById(R.id.btnPay);
		svBillSplit = (ScrollView) findViewById(R.id.svBillSplit);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		txtSubtotal = (TextView) findViewById(R.id.txtSubtotal);
		txtAppliedCashBack = (TextView) findViewById(R.id.txtAppliedCashBack);
		txtSplitfee = (TextView) findViewById(R.id.txtSplitfee);
		txtCashBack = (TextView) findViewById(R.id.txtCashBack);
		ivTutorial = (ImageView) findViewById(R.id.ivTutorial);
		drinkBanner = (ImageView) findViewById(R.id.drinkBanner);

		findViewById(R.id.rLayoutGratuityRow).setVisibility(View.GONE);
		findViewById(R.id.rLayoutAppliedCashback).setVisibility(View.GONE);
		findViewById(R.id.rLayoutPromoCodeRow).setVisibility(View.GONE);

		// All four gratuity options share one handler; each preset's percentage comes from its
		// view tag.
		OnClickListener gratuityOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				gratuityClick(v);
			}
		};

		txtGratuity15.setOnClickListener(gratuityOnClickListener);
		txtGratuity18.setOnClickListener(gratuityOnClickListener);
		txtGratuity20.setOnClickListener(gratuityOnClickListener);
		txtGratuityOther.setOnClickListener(gratuityOnClickListener);

		OnClickListener applyingCashOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				applyingCashOnClick(v);
			}
		};

		txtApplyingCashYes.setOnClickListener(applyingCashOnClickListener);
		txtApplyingCashNo.setOnClickListener(applyingCashOnClickListener);

		btnEnterPromoCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InitiateEnterPromoCode();
			}
		});

		// The saved-codes button is offered only when the merchant has redeemable promo codes.
		if (currentMerchant.getRedeempromocodes().length > 0) {
			((RelativeLayout) btnSavedPromoCode.getParent())
					.setVisibility(View.VISIBLE);
			btnSavedPromoCode.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					initiatePromoCodeList();
				}
			});
		} else {
			((RelativeLayout) btnSavedPromoCode.getParent())
					.setVisibility(View.GONE);
		}

		jandroidpaytransaction = new Json_AndroidPayTransaction();

		findViewById(R.id.rLayoutSplitXWay).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						initiateInvitationScreen();
					}
				});

		findViewById(R.id.btnSendInvite).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						initiateInvitationScreen();
					}
				});

		findViewById(R.id.txtSplitXWay).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						initiateInvitationScreen();
					}
				});

		// The split button's tag changes its meaning. "splitbill" opens the invitation dialog,
		// while "cancel" (shown as "Back") unlocks the controls and returns both buttons to edit
		// mode.
		btnSplitBill.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = btnSplitBill.getTag().toString();
				if (tag.equals("splitbill")) {
					initiateInvitationScreen();
				} else if (tag.equals("cancel")) {
					disableEnableControls(true, svBillSplit);
					btnSplitBill.setTag("splitbill");
					btnSplitBill.setText("Invite/Edit Guests");
					btnPay.setTag("pay");
					btnPay.setText(getPaybuttonText());
					btnPay.setBackgroundResource(R.drawable.layout_border_blue_cornered);
					btnPay.setTextColor(getResources().getColor(
							R.color.app_blue_color));

				}
			}
		});
		// The first press ("pay") locks every control in the scroll view, re-enables the two
		// buttons and turns Pay into Confirm. The second press ("confirm") starts payment. In
		// androidpay mode it sets App.isBillSplit and reloads the table, and the table-info reply
		// then asks for a client token; otherwise it builds a cart.
		btnPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = btnPay.getTag().toString();
				if (tag.equals("confirm")) {
					if (App.getCurrentMerchant().getJoined_table()
							.getPaymentmode().toString()
							.equalsIgnoreCase("androidpay")) {
						App.isBillSplit = true;
						populateBillSplit();
					} else {
						initiatePayment();
					}

				} else if (tag.equals("pay")) {
					disableEnableControls(false, svBillSplit);
					btnSplitBill.setEnabled(true);
					btnSplitBill.setTag("cancel");
					btnSplitBill.setText("Back");
					btnPay.setEnabled(true);
					btnPay.setText("Confirm");
					btnPay.setTag("confirm");
					btnPay.setBackgroundResource(R.drawable.layout_bkg_blue_cornered);
					btnPay.setTextColor(getResources().getColor(
							R.color.white_color));

				}
			}
		});
		// The tutorial dialog is shown inside runOnUiThread, posted from a short-lived thread.
		ivTutorial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				new Thread(new Runnable() {
					public void run() {
						MainActivity.getInstance().runOnUiThread(
								new Runnable() {
									public void run() {
										BillSplitTutorialDialog billSplitTutorialDialog = new BillSplitTutorialDialog(
												context);
										Activity act = (Activity) context;
										billSplitTutorialDialog.show(
												act.getFragmentManager(), null);
									}
								});
					}
				}).start();
			}
		});

		// Tapping the banner reopens the drink offer with skipOfferProposal set to true; the
		// automatic popup after loading passes false.
		drinkBanner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						MainActivity.getInstance().runOnUiThread(
								new Runnable() {
									public void run() {
										showDrinkOfferPopup(true);
									}
								});
					}
				}).start();
			}
		});

		swipeRefreshLayout.setOnRefreshListener(this);

		initDesign();
		overrideFonts(context, this);

		// App.GatherLOC supplies the coordinates in the query string, and the reply replaces App's
		// current merchant.
		String latitude = String.valueOf(App.GatherLOC.getLatitude());
		String longitude = String.valueOf(App.GatherLOC.getLongitude());
		GatherWS.sendGETRequest(App.serviceUrl + "customers/" + customerId
				+ "/merchants/" + merchantId + "?latitude=" + latitude
				+ "&longitude=" + longitude, "MerchantProfile");
	}

	/**
	 * Builds a new dialog from the loaded drinkOffer and currentBill each time. Keeping it in
	 * drinkOfferDialog is what lets updateBillSplit show the banner.
	 */
	private void showDrinkOfferPopup(boolean skipOfferProposal) {
		drinkOfferDialog = new DrinkOfferDialog(context, drinkOffer,
				currentBill, skipOfferProposal);
		Activity act = (Activity) context;
		drinkOfferDialog.show(act.getFragmentManager(), null);
	}

	private void initiatePayment() {
		addToCart();
	}

	/**
	 * Turns a promo code into a discount shown as negative text. Type "point" is a fixed amount;
	 * any other type is a percentage of the customer's subtotal. Example: value "10" on a 40.00
	 * subtotal gives "-$4.00". The row hides when the value is exactly "0", and the total is then
	 * recomputed.
	 */
	public void calculatePromo(String promoCodeType, String promoCodeValue) {
		double promoCodeAmount;

		if (promoCodeType.equals("point")) {
			promoCodeAmount = Double.parseDouble(promoCodeValue);
		} else {
			double totalAmount = Double.parseDouble(txtSubtotal.getText()
					.toString().replace(",", ".").replace("$", ""));
			promoCodeAmount = (Double.parseDouble(promoCodeValue) * totalAmount)
					/ 100;
		}

		((TextView) findViewById(R.id.txtPromoCodeAmount)).setText(String
				.format("-$%.2f", promoCodeAmount));
		findViewById(R.id.rLayoutPromoCodeRow).setVisibility(
				promoCodeValue.equals("0") ? View.GONE : View.VISIBLE);
		calculateTotal();
	}

	private void InitiateEnterPromoCode() {
		PromoCodeDialogBillSplit promoCodeDialogBillSplit = new PromoCodeDialogBillSplit(
				context, this);
		promoCodeDialogBillSplit.show(((Activity) context).getFragmentManager(),
				null);
	}

	private void initiatePromoCodeList() {
		PromoCodeListDialog promoCodeListDialog = new PromoCodeListDialog();
		promoCodeListDialog.initParam(context, this, currentMerchant);
		promoCodeListDialog.show(((Activity) context).getFragmentManager(),
				null);
	}

	private void initiateInvitationScreen() {
		BillSplitInvitationDialog billSplitInvitationDialog = new BillSplitInvitationDialog(
				context, this);
		billSplitInvitationDialog.show(((Activity) context).getFragmentManager(),
				null);
	}

	private void initiateOtherGratuity() {
		OtherGratuityDialog otherGratuityDialog = new OtherGratuityDialog(
				context, this);
		otherGratuityDialog.show(((Activity) context).getFragmentManager(),
				null);
	}

	/**
	 * Shows the merchant image and name, selects cash back by default, preselects a gratuity from
	 * the customer's saved tip, and fixes the header height.
	 */
	@SuppressWarnings("deprecation")
	private void initDesign() {
		ImageView imageView = (ImageView) findViewById(R.id.imgMerchant);
		imageLoader.displayImage(currentMerchant.getImage(), imageView);

		final TextView txtMerchantName = (TextView) findViewById(R.id.txtMerchantName);
		txtMerchantName.setText(currentMerchant.getCompanyname());
		txtMerchantName.setTypeface(App.menschRegularFont(context));

		toggleCashBack(true);

		if (currentMerchant.isAllowtip()
				&& App.getCustomerDetails().getTip() > 0) {
			// Saved tips of 18, 20 and 22 press the first, second and third preset buttons; any
			// other value leaves no gratuity selected.
			switch (App.getCustomerDetails().getTip()) {
			case 18:
				txtGratuity15.performClick();
				break;
			case 20:
				txtGratuity18.performClick();
				break;
			case 22:
				txtGratuity20.performClick();
				break;
			}
		}

		LinearLayout lnrHeader = (LinearLayout) findViewById(R.id.lnrHeader);
		ViewGroup.LayoutParams params = lnrHeader.getLayoutParams();
		// Layout params take pixels, so the header is 80 px tall whatever the screen density.
		params.height = 80;
		lnrHeader.setLayoutParams(params);
	}

	/**
	 * Shows the gratuity block only when the merchant allows tips and the cash block only when the
	 * customer has credit, then picks the separator and corner styles for each combination. The
	 * credit is stored both as text and as the txtCashBack tag that later calculations parse. With
	 * setDefaults true and credit present, it selects "Yes".
	 */
	private void toggleCashBack(boolean setDefaults) {
		findViewById(R.id.llGratuity).setVisibility(
				currentMerchant.isAllowtip() ? View.VISIBLE : View.GONE);

		Double cashBackAmount = App.getCustomerDetails().getAvailablecredits();
		findViewById(R.id.llApplyingGatherCash).setVisibility(
				cashBackAmount > 0 ? View.VISIBLE : View.GONE);

		if (findViewById(R.id.llGratuity).getVisibility() == View.VISIBLE
				&& findViewById(R.id.llApplyingGatherCash).getVisibility() == View.VISIBLE) {
			findViewById(R.id.cashBackSeparator).setVisibility(View.VISIBLE);
		} else if (findViewById(R.id.llGratuity).getVisibility() != View.VISIBLE
				&& findViewById(R.id.llApplyingGatherCash).getVisibility() == View.VISIBLE) {
			txtApplyingCashNo
					.setBackgroundResource(R.drawable.btn_toggle_billsplit_option_round_bothright);
			findViewById(R.id.cashBackSeparator).setVisibility(View.GONE);
		} else if (findViewById(R.id.llGratuity).getVisibility() == View.VISIBLE
				&& findViewById(R.id.llApplyingGatherCash).getVisibility() != View.VISIBLE) {
			txtGratuityOther
					.setBackgroundResource(R.drawable.btn_toggle_billsplit_option_round_bothright);
			findViewById(R.id.cashBackSeparator).setVisibility(View.GONE);
		} else {
			// With neither block visible, the whole separator row is hidden.
			findViewById(R.id.cashBackSeparator).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.cashBackSeparator).getParent())
					.setVisibility(View.GONE);
		}

		txtCashBack.setText(String.format("$%.2f", cashBackAmount));
		txtCashBack.setTag(cashBackAmount);

		if (cashBackAmount > 0 && setDefaults) {
			txtApplyingCashYes.performClick();
		}
	}

	/**
	 * Makes the tapped option the only selected one. For "No" it clears the applied credit; for
	 * "Yes" it applies credit up to the current total. Either way, calculateTotal then recomputes
	 * the total from scratch.
	 */
	private void applyingCashOnClick(View v) {
		txtApplyingCashNo.setSelected(false);
		txtApplyingCashYes.setSelected(false);
		v.setSelected(true);

		// The selected option's text gets the white_color resource and the other option's text
		// gets app_blue_color.
		txtApplyingCashNo
				.setTextColor(txtApplyingCashNo.isSelected() ? UNSELECTED_BUTTON_COLOR
						: SELECTED_BUTTONCOLOR);
		txtApplyingCashYes
				.setTextColor(txtApplyingCashYes.isSelected() ? UNSELECTED_BUTTON_COLOR
						: SELECTED_BUTTONCOLOR);

		double cashBack = Double.parseDouble(txtCashBack.getTag().toString());
		double totalYouPay = Double.parseDouble(txtTotalAmount.getText()
				.toString().replace(",", ".").replace("$", ""));

		if (v.getId() == txtApplyingCashNo.getId()) {
			txtAppliedCashBack.setText("$0.00");
			txtCashBack.setText(String.format("$%.2f", cashBack));

			findViewById(R.id.rLayoutAppliedCashback).setVisibility(View.GONE);
		} else {
			calculateApplicableCashBack(totalYouPay);
		}

		calculateTotal();
	}

	/**
	 * Selects the tapped gratuity option and recomputes the total. "Other" opens
	 * OtherGratuityDialog without changing billTip here; a preset stores a percentage tip read
	 * from the view's tag, so a tag of "18" means 18%.
	 */
	public void gratuityClick(View v) {
		txtGratuity15.setSelected(false);
		txtGratuity18.setSelected(false);
		txtGratuity20.setSelected(false);
		txtGratuityOther.setSelected(false);

		v.setSelected(true);

		txtGratuity15
				.setTextColor(txtGratuity15.isSelected() ? UNSELECTED_BUTTON_COLOR
						: SELECTED_BUTTONCOLOR);
		txtGratuity18
				.setTextColor(txtGratuity18.isSelected() ? UNSELECTED_BUTTON_COLOR
						: SELECTED_BUTTONCOLOR);
		txtGratuity20
				.setTextColor(txtGratuity20.isSelected() ? UNSELECTED_BUTTON_COLOR
						: SELECTED_BUTTONCOLOR);
		txtGratuityOther
				.setTextColor(txtGratuityOther.isSelected() ? UNSELECTED_BUTTON_COLOR
						: SELECTED_BUTTONCOLOR);

		if (v.getId() == txtGratuityOther.getId()) {
			initiateOtherGratuity();
		} else {
			Tip tip = new Tip();
			tip.setAmount(Integer.parseInt(v.getTag().toString()));
			tip.setType("percentage");
			billTip = tip;
		}

		calculateTotal();
	}

	/**
	 * Percentage tips apply to the customer's subtotal before tax, and any other type is taken as
	 * a flat amount. The row shows the value formatted to cents and the return value is rounded
	 * the same way: 18% of 37.45 is 6.741, shown and returned as 6.74.
	 */
	private double calculateTip(double billTotalDue) {
		double calculatedTip = 0.0d;

		if (billTip != null) {
			if (billTip.getType().equals("percentage")) {
				calculatedTip = (billTip.getAmount() * billTotalDue) / 100;
			} else {
				calculatedTip = billTip.getAmount();
			}
		}

		((TextView) findViewById(R.id.txtGratuityAmount)).setText(String
				.format("$%.2f", calculatedTip));
		findViewById(R.id.rLayoutGratuityRow).setVisibility(
				calculatedTip > 0 ? View.VISIBLE : View.GONE);

		// Round to two decimals
		calculatedTip = calculatedTip > 0 ? Double.parseDouble(String.format("%.2f",calculatedTip).replace(",", ".")) : calculatedTip;

		return calculatedTip;
	}

	/**
	 * Replaces the tip with the given one and recomputes the total; a null tip removes it.
	 */
	public void calculateGratuity(Tip tipAmount) {
		billTip = tipAmount;
		calculateTotal();
	}

	/**
	 * Scales by xdpi over the 160 dpi baseline, so on a 320 xdpi screen 40 dp becomes 80 px.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getContext().getResources()
				.getDisplayMetrics();
		int px = Math.round(dp
				* (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	@SuppressWarnings("unused")
	private int pxToDp(int px) {
		DisplayMetrics displayMetrics = getContext().getResources()
				.getDisplayMetrics();
		int dp = Math.round(px
				/ (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}

	/**
	 * Walks the view tree depth-first and gives every TextView, buttons included, the light font.
	 * Containers are checked first so that nested layouts are reached.
	 */
	public void overrideFonts(final Context context, final View v) {
		try {
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					overrideFonts(context, child);
				}
			} else if (v instanceof TextView) {
				((TextView) v).setTypeface(App.LightFont(context));

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Split and convenience fees as text, saved by updateBillSplit and sent separately by
	 * addToCart.
	 */
	public String mSplitBill, mConveniencefee;

	/**
	 * Posts a cart for the customer's portion. The subtotal is subtotal plus tax rounded to cents,
	 * so 40.00 and 3.20 give "43.20". Cash back and promo amounts lose their minus sign, tip and
	 * fees come from the view and the saved fields, and the timestamp of the last bill is
	 * included. The "Cart" reply feeds its cartid to doPayment.
	 */
	public void addToCart() {
		System.out.println("mSplitBill: " + mSplitBill + " mConveniencefee: "
				+ mConveniencefee);

		String customerId = App.getCustomerId();
		MainActivity.getInstance().ProgressDialogShow();

		String subtotal = ((TextView) findViewById(R.id.txtSubtotal)).getText()
				.toString().replace(",", ".").replace("$", "");
		String tax = ((TextView) findViewById(R.id.txtTax)).getText()
				.toString().replace(",", ".").replace("$", "");
		String cashbackcredit = txtAppliedCashBack.getText().toString()
				.replace(",", ".").replace("$", "").replace("-", "");
		String tip = ((TextView) findViewById(R.id.txtGratuityAmount))
				.getText().toString().replace(",", ".").replace("$", "");
		Double totPay = Double.parseDouble(subtotal)
				+ Double.parseDouble(tax);

		try {
			JSONStringer reqParam = new JSONStringer()
					.object()
					.key("accesstoken")
					.value(context.getResources().getString(
							R.string.access_token))
					.key("merchantid")
					.value(String.valueOf(merchantId))
					.key("subtotal")
					.value(String.format("%.2f", totPay))
					.key("cashbackcredit")
					.value(cashbackcredit)
					.key("tip")
					.value(tip)
					.key("creditinformationid")
					.value(selectedCreditCardId)
					.key("reservationid")
					.value("")
					.key("discountcredit")
					.value("")
					.key("redeempromocodeid")
					.value(paymentHelper.getPromocodeId() == null ? ""
							: paymentHelper.getPromocodeId())
					.key("promocodediscountcredit")
					.value(paymentHelper.getPromocodeAmount() == null ? ""
							: paymentHelper.getPromocodeAmount().replace("-",
									"")).key("tableid").value(tableId)
					.key("ticketid").value(ticketId).key("splitfee")
					.value(mSplitBill).key("conveniencefee")
					.value(mConveniencefee).key("timestamp").value(timestamp);

			// Each promotion with a positive split amount is sent as an id and amount pair,
			// matching the discount rows drawn in updateBillSplit.
			reqParam.key("promotiondiscount").array();

			for (Promotion pr : currentBill.getPromotions()) {
				if (pr.getPromotion_splitamount() > 0) {
					reqParam.object().key("promotion_id")
							.value(pr.getPromotion_id())
							.key("promotion_splitamount")
							.value(String.format("%.2f", pr.getPromotion_splitamount()))
							.endObject();
				}
			}

			reqParam.endArray().endObject();

			GatherWS.sendPOSTRequest(App.serviceUrl + "customers/" + customerId
					+ "/cart", reqParam, "Cart");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the merchant's drink offer; the reply is handled under "DrinkOffer".
	 */
	private void getDrinkOffer() {
		GatherWS.sendGETRequest(App.serviceUrl + "customers/" + customerId
				+ "/merchants/" + merchantId + "/merchantsitemfororder", "DrinkOffer");
	}

	/**
	 * Posts the transaction for a cart id, and the "Transaction" reply becomes a receipt dialog.
	 * The cart flow passes an empty merchant pin.
	 */
	private void doPayment(String cartId, String pin) {
		JSONStringer reqParam = null;
		try {
			reqParam = new JSONStringer().object().key("accesstoken")
					.value(getResources().getString(R.string.access_token))
					.key("merchantid").value(String.valueOf(merchantId))
					.key("merchantpin").value(String.valueOf(pin))
					.key("cartid")
					.value(String.valueOf(cartId)).endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		GatherWS.sendPOSTRequest(
				App.serviceUrl + "customers/" + customerId + "/transaction",
				reqParam, "Transaction");
	}

	/**
	 * Stores the chosen promo code in paymentHelper, which addToCart and SendToAndroidPay read
	 * when building requests.
	 */
	public void SetPaymentMethodPromoDetails(String selectedPromoCodeId,
			String selectedPromoCodeType, String selectedPromoCodeAmount) {
		paymentHelper.setPromocodeAmount(selectedPromoCodeAmount);
		paymentHelper.setPromocodeId(selectedPromoCodeId);
		paymentHelper.setPromocodeType(selectedPromoCodeType);
	}

	/**
	 * Recursively sets the enabled state on every descendant of vg, but not on vg itself.
	 */
	private void disableEnableControls(boolean enable, ViewGroup vg) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			final View child = vg.getChildAt(i);
			child.setEnabled(enable);
			if (child instanceof ViewGroup) {
				disableEnableControls(enable, (ViewGroup) child);
			}
		}
	}

	/**
	 * In confirm mode nothing is requested, so the amounts being confirmed stay put.
	 * App.isBillSplit is cleared first so that the reload does not start an androidpay token
	 * request.
	 */
	@Override
	public void onRefresh() {
		swipeRefreshLayout.setRefreshing(true);
		if (btnPay.getTag().equals("pay")) {
			App.isBillSplit = false;
			populateBillSplit();
		}
	}

	/**
	 * Dispatches each reply by the tag given when its request was sent.
	 */
	@Override
	public void OnResultReceived(JSONObject result, String tag) {

		switch (tag) {
		// CustomerProfile replies just trigger a refresh.
		case "CustomerProfile":
			onRefresh();
			break;
		case "Cart":
			try {
				// The cart id sits in the first element of the data array.
				String cartId = result.getJSONArray("data").getJSONObject(0)
						.getString("cartid");
				String merchantPin = "";
				doPayment(cartId, merchantPin);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// The data object is read first, so a reply without it raises JSONException and only
		// dismisses the progress dialog.
		case "AndroidPayTransaction": {
			try {
				result.getJSONObject("data");

				jandroidpaytransaction.parseTransaction(result);
				getAndroidPayTransactionResult(jandroidpaytransaction
						.getandroidpay_transactions());
				MainActivity.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						MainActivity.getInstance().ProgressDialogDismiss();
						AndroidPayPaymentFeedbackDialog confirmationDialog = new AndroidPayPaymentFeedbackDialog(
								context, tr, currentBill);
						Activity act = (Activity) context;
						confirmationDialog
								.show(act.getFragmentManager(), null);
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
				MainActivity.getInstance().ProgressDialogDismiss();
			}
			break;
		}
		case "Transaction":
			try {
				JSONObject data = result.getJSONArray("data").getJSONObject(
						0);
				String json = data.toString();
				// Adapters read empty strings as numbers for float and int fields. The merchant's
				// name, address, image and id from App's current merchant then fill the receipt.
				Gson gson = new GsonBuilder()
						.registerTypeAdapter(float.class,
								JSONTypeAdapter.emptyStringAsIntAdapter)
						.registerTypeAdapter(Float.class,
								JSONTypeAdapter.emptyStringAsIntAdapter)
						.registerTypeAdapter(int.class,
								JSONTypeAdapter.emptyStringAsIntAdapter)
						.registerTypeAdapter(Integer.class,
								JSONTypeAdapter.emptyStringAsIntAdapter)
                        .serializeNulls().create();
				final TransactionResult tr = gson.fromJson(json,
						TransactionResult.class);
				tr.setMerchantname(App.getCurrentMerchant().getDisplayname());
				tr.setAddress(App.getCurrentMerchant().getAddress()
						+ " | " + App.getCurrentMerchant().getCity() + ", "
						+ App.getCurrentMerchant().getState() + " "
						+ App.getCurrentMerchant().getZip());
				tr.setMerchantimage(App.getCurrentMerchant().getImage());
				tr.setMerchantid(App.getCurrentMerchant().getMerchantid());

				MainActivity.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						MainActivity.getInstance().ProgressDialogDismiss();
						PaymentFeedbackDialog confirmationDialog = new PaymentFeedbackDialog(
								context, tr, currentBill);
						Activity act = (Activity) context;
						confirmationDialog
								.show(act.getFragmentManager(), null);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				MainActivity.getInstance().ProgressDialogDismiss();
			}
			break;
		case "Tableinfo": {
			try {
				JSONObject myJsonObj = result.getJSONObject("data");

				Gson gson = new GsonBuilder()
						.registerTypeAdapter(Boolean.class,
								JSONTypeAdapter.booleanAsIntAdapter)
						.registerTypeAdapter(boolean.class,
								JSONTypeAdapter.booleanAsIntAdapter)
                        .serializeNulls().create();

				try {
					TableBillDetail tableBillDetail = gson.fromJson(
							myJsonObj.toString(), TableBillDetail.class);

					// Promotions are swapped from null to an empty array before currentBill is
					// set. currentBill is set before updateBillSplit because the carousel reads
					// it.
					if (tableBillDetail != null) {
						if (tableBillDetail.getPromotions() == null) {
							tableBillDetail.setPromotions(new Promotion[0]);
						}

						currentBill = tableBillDetail;
						App.lastTableUpdateTimestamp = tableBillDetail
								.getTimestamp();
						updateBillSplit(tableBillDetail);
						// The drink offer is fetched only when the bill has an active merchant
						// item order and no offer is loaded yet.
						if (currentBill.isactiveMerchantItemOrder
								&& drinkOffer == null) {
							getDrinkOffer();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// The progress dialog is dismissed whether parsing succeeded or not.
				MainActivity.getInstance().ProgressDialogDismiss();
			}

			// App.isBillSplit, set by the Confirm press, marks this reload as the first step of
			// androidpay; the flag is cleared once the token request is sent.
			if (App.getCurrentMerchant().getJoined_table().getPaymentmode()
					.toString().equalsIgnoreCase("androidpay")
					&& App.isBillSplit) {
				requestClientTokenForAndroidPay();
				App.isBillSplit = false;
			}
			break;
		}

		case "DrinkOffer": {
			try {
				JSONObject myJsonObj = result.getJSONObject("data");

				Gson gson = new GsonBuilder()
						.registerTypeAdapter(Boolean.class,
								JSONTypeAdapter.booleanAsIntAdapter)
						.registerTypeAdapter(boolean.class,
								JSONTypeAdapter.booleanAsIntAdapter)
                        .serializeNulls().create();

				try {
					// The banner image loads only when the fixed banner URL is non-empty, and the
					// popup opens with the offer proposal.
					drinkOffer = gson.fromJson(myJsonObj.toString(),TableDrinkOffer.class);

					if (drinkOffer.assets.banner_fixed.length() > 0) {
						imageLoader.displayImage(drinkOffer.assets.banner_fixed,drinkBanner);
					}

					showDrinkOfferPopup(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		// After a claim or release, the bill is reloaded so every row reflects the new claimers.
		case "Claim":
			App.isBillSplit = false;
			populateBillSplit();
			break;
		// Merchant info arrives as a JSON string, and its cash-back and promo-code arrays arrive
		// separately. The result replaces App's current merchant, while this view's
		// currentMerchant field stays as given.
		case "MerchantProfile":
			Gson gson = new GsonBuilder()
					.registerTypeAdapter(Boolean.class,
							JSONTypeAdapter.booleanAsIntAdapter)
					.registerTypeAdapter(boolean.class,
							JSONTypeAdapter.booleanAsIntAdapter)
                    .serializeNulls().create();

			try {
				JSONObject myJsonObj = result.getJSONObject("data");
				Merchant merchantInfo = gson.fromJson(
						myJsonObj.getString("merchantinfo"), Merchant.class);
				merchantInfo.setMerchantcashback(gson.fromJson(myJsonObj.getJSONArray("merchantcashback").toString(), MerchantCashback[].class));
				merchantInfo.setRedeempromocodes(gson.fromJson(myJsonObj.getJSONArray("redeempromocodes").toString(), RedeemPromoCodes[].class));

				if (merchantInfo != null) {
					App.setCurrentMerchant(merchantInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Only LeaveTable, Tableinfo and Cart errors are handled here; other tags are ignored.
	 */
	@Override
	public void OnErrorReceived(JSONObject result, int httpErrorCode, String tag) {
		if (tag.equals("LeaveTable")) {
			MainActivity.getInstance().ProgressDialogDismiss();
			try {
				result.getString("errorcode");
				String msg = result.getString("message");
				Utils.showAlert(context, msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (tag.equals("Tableinfo")) {
			MainActivity.getInstance().ProgressDialogDismiss();

			switch (httpErrorCode) {
			// A 404 whose body errorcode is "404" carries a new host_id, and the bill is requested
			// again with it. Other 404 bodies show their message.
			case 404:
				try {
					String errorCode = result.getString("errorcode");
					String msg = result.getString("message");
					if (errorCode.equals("404")) {
						hostId = result.getString("host_id");
						populateBillSplit();
					} else {
						Utils.showAlert(context, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			// A 410 leaves the screen through the main menu's back action; a 405 reloads the
			// table.
			case 410:
				MainActivity.getInstance().menuBackPressed();
				break;
			case 405:
				App.isBillSplit = false;
				populateBillSplit();
			}
		} else if (tag.equals("Cart")) {
			MainActivity.getInstance().ProgressDialogDismiss();
			switch (httpErrorCode) {
			// A 405 on the cart shows an alert that cannot be cancelled. On OK, if the screen is
			// still confirming, pressing Back returns to edit mode before the bill reloads.
			case 405:
				try {
					String msg = result.getString("message");
					AlertDialog.Builder altDialog = new AlertDialog.Builder(
							context);
					altDialog.setMessage(msg);
					altDialog.setCancelable(false);
					altDialog.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String tag = btnSplitBill.getTag()
											.toString();
									if (tag.equals("cancel")) {
										btnSplitBill.performClick();
										App.isBillSplit = false;
										populateBillSplit();
									}
								}
							});
					altDialog.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	@Override
	public void OnGatherWSComplete(String tag) {

	}

	/**
	 * Copies amount, tip, message and date from the androidpay reply into tr with zero cash back
	 * earned, and adds the merchant's details from App.
	 */
	private void getAndroidPayTransactionResult(
			Map<String, String> androidpayresult) {
		tr = new AndroidPayTransactionResult();
		tr.setAmount(Float.parseFloat(androidpayresult.get("amount")));
		tr.setTip(Float.parseFloat(androidpayresult.get("tip")));
		tr.setCashbackearned(0.0f);
		tr.setConfirmationmsg(androidpayresult.get("confirmationmsg"));
		tr.setTxn_date(androidpayresult.get("txn_date"));

		tr.setMerchantname(App.getCurrentMerchant().getDisplayname());
		tr.setAddress(App.getCurrentMerchant().getAddress() + " | "
				+ App.getCurrentMerchant().getCity() + ", "
				+ App.getCurrentMerchant().getState() + " "
				+ App.getCurrentMerchant().getZip());
		tr.setMerchantimage(App.getCurrentMerchant().getImage());
		tr.setMerchantid(App.getCurrentMerchant().getMerchantid());

	}

	/**
	 * Returns "Pay" before any bill is loaded and "Pay my portion" afterwards.
	 */
	private String getPaybuttonText() {
		String label = "Pay";

		if (currentBill != null) {
			if (currentBill.getSplitfee() > 0) {
				label = "Pay my portion";
			} else {
				label = "Pay my portion";
			}
		}

		return label;
	}

	/**
	 * Posts with no body under the "ClientTokenForAndroidPay" tag.
	 */
	private void requestClientTokenForAndroidPay() {
		System.out.println("ANDROIDPAY btclienttoken");
		GatherWS.sendPOSTRequest(App.serviceUrl + "customers/"
				+ customerId + "/btclienttoken", null,
				"ClientTokenForAndroidPay");
	}
	private ImageView ivTutorial;
	private ImageView drinkBanner;
	/**
	 * Loaded drink offer; null until the "DrinkOffer" reply, and a non-null value stops it from
	 * being fetched again.
	 */
	private TableDrinkOffer drinkOffer;

	/**
	 * Posts an androidpay payment with the given nonce and the same amounts as addToCart, except
	 * that splitfee is the displayed combined fee and no separate convenience fee is sent. The
	 * reply is handled under "AndroidPayTransaction".
	 */
	public void SendToAndroidPay(String paymentNonce) {

		String customerId = App.getCustomerId();
		MainActivity.getInstance().ProgressDialogShow();

		String subtotal = ((TextView) findViewById(R.id.txtSubtotal)).getText()
				.toString().replace(",", ".").replace("$", "");
		String tax = ((TextView) findViewById(R.id.txtTax)).getText()
				.toString().replace(",", ".").replace("$", "");
		String cashbackcredit = txtAppliedCashBack.getText().toString()
				.replace(",", ".").replace("$", "").replace("-", "");
		String splitfee = txtSplitfee.getText().toString().replace(",", ".")
				.replace("$", "").replace("-", "");
		String tip = ((TextView) findViewById(R.id.txtGratuityAmount))
				.getText().toString().replace(",", ".").replace("$", "");
		Double totPay = Double.parseDouble(subtotal)
				+ Double.parseDouble(tax);
		JSONStringer reqParam = null;
		try {
			reqParam = new JSONStringer()
					.object()
					.key("accesstoken")
					.value(context.getResources().getString(
							R.string.access_token))
					.key("paymentmethodnonce")
					.value(String.valueOf(paymentNonce))
					.key("timestamp")
					.value(timestamp)
					.key("promocodediscountcredit")
					.value(paymentHelper.getPromocodeAmount() == null ? ""
							: paymentHelper.getPromocodeAmount().replace("-",
									"")).key("subtotal")
					.value(String.format("%.2f", totPay))
					.key("ticketid").value(ticketId).key("merchantid")
					.value(String.valueOf(merchantId)).key("splitfee")
					.value(splitfee).key("tip").value(tip)
					.key("reservationid").value("").key("redeempromocodeid")
					.value(paymentHelper.getPromocodeId() == null ? ""
							: paymentHelper.getPromocodeId())
					.key("cashbackcredit").value(cashbackcredit)
					.key("discountcredit").value("").key("tableid")
					.value(tableId);
			reqParam.key("promotiondiscount").array();

			for (Promotion pr : currentBill.getPromotions()) {
				if (pr.getPromotion_splitamount() > 0) {
					reqParam.object().key("promotion_id")
							.value(pr.getPromotion_id())
							.key("promotion_splitamount")
							.value(String.format("%.2f", pr.getPromotion_splitamount()))
							.endObject();
				}
			}

			reqParam.endArray().endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		GatherWS.sendPOSTRequest(App.serviceUrl + "customers/" + customerId
				+ "/androidpay", reqParam, "AndroidPayTransaction");
	}
}
