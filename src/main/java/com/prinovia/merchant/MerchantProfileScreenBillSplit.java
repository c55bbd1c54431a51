/*
 * Shows one merchant's profile inside the main content area and sends the customer on to pay, view
 * a bill, join a shared table or view one. The constructor wires the buttons and sends a GET for
 * the profile. The reply comes back to OnResultReceived under the tag "MerchantProfile", is parsed
 * into a Merchant, and is passed to displayMerchantProfile, which fills in the image, cashback
 * tiers, social links, map, buttons, description and phone. The bill button sends a second GET
 * tagged "Tables", and its answer decides between the JoinTable screen and the card selection
 * dialog. currentMerchant, mirrored in App, is the state every later handler reads.
 */
package com.prinovia.merchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.prinovia.classes.App;
import com.prinovia.classes.LatitudeLogitudeData;
import com.prinovia.classes.Merchant;
import com.prinovia.classes.MerchantCashback;
import com.prinovia.classes.MySpannable;
import com.prinovia.classes.RedeemPromoCodes;
import com.prinovia.classes.Utils;
import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;
import com.prinovia.dialogs.AddCreditCardDialog;
import com.prinovia.merchant.billsplit.BillSplit;
import com.prinovia.merchant.billsplit.CreditCardSelectionDialog;
import com.prinovia.merchant.billsplit.JoinTable;
import com.prinovia.model.BillSplitJoinTable;
import com.prinovia.model.BillSplitJoinTableTables;
import com.prinovia.model.Promotion;
import com.prinovia.utils.CommonUtils;
import com.prinovia.utils.GatherWS;
import com.prinovia.utils.JSONTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A LinearLayout view rather than an Activity, so callers place it into MainActivity's main
 * content container. It implements the GatherWS listener callbacks and tells its own replies apart
 * only by their tag string.
 */
public class MerchantProfileScreenBillSplit extends LinearLayout implements GatherWS.GatherWSListener {

	/**
	 * The Context must be an Activity, because it is cast for fragment managers and dialogs.
	 * prefilledTableNumber goes into the table field as given. The profile request is the last
	 * step, so the content stays behind the progress layout until the reply arrives and
	 * OnResultReceived swaps them.
	 */
	public MerchantProfileScreenBillSplit(Context _context, String merchantId, String prefilledTableNumber) {
		super(_context);
		context = _context;
		inflate(context, R.layout.merchant_details_bill_split, this);

		// Kept so the "Tables" reply can show the card selection dialog through this activity's
		// fragment manager.
		activity = ((Activity)context);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
		layout_billsplit = (RelativeLayout) findViewById(R.id.layout_billsplit);
		cashbackListData = (LinearLayout) findViewById(R.id.cashbackListData);
		cashBackList = (RelativeLayout) findViewById(R.id.cashBackList);
		btnPayOrViewMyBillOrTable = (Button) findViewById(R.id.btnPayOrViewMyBillOrTable);
		btnJoinATable = (Button) findViewById(R.id.btnJoinATable);
		btnShowHideCashBack = (ToggleButton) findViewById(R.id.btnShowHideCashBack);
		layoutTableNumber = (LinearLayout) findViewById(R.id.layoutTableNumber);
		btnPayOrViewMyBillOrTable.setTypeface(App.menschRegularFont(context));
		btnJoinATable.setTypeface(App.menschRegularFont(context));
		btnShowHideCashBack.setTypeface(App.menschRegularFont(context));
		txtTableNumber = (EditText) findViewById(R.id.txtTableNumber);
		txtTableNumber.setTypeface(App.LightFont(context));
		txtTableNumber.setText(prefilledTableNumber);

		btnPayOrViewMyBillOrTable.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnPayOrViewMyBillOrTableOnClick(v);
			}
		});

		btnShowHideCashBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnShowHideCashBackOnClick(v);
			}
		});

		btnJoinATable.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joining a table is not the view-my-bill path, so the shared flag is cleared
				// before either branch runs.
				App.isFromViewMyBill = false;

				// Joining needs at least one stored payment method or the App.isAndroidPayEnabled
				// flag; otherwise the add-card dialog opens. The bill button applies the same
				// test.
				if((App.getCustomerDetails().getPaymentmethods() != null && App.getCustomerDetails().getPaymentmethods().length > 0) || App.isAndroidPayEnabled)
				{
					btnJoinATableOnClick(null);
				}
				else
				{

					// currentMerchant is set only once the profile reply has been parsed, so this
					// branch needs the profile to be loaded. The last argument is true unless
					// allowpos is "0".
					addCardDialog = new AddCreditCardDialog(context, App.getCustomerId(), currentMerchant, false, null, !currentMerchant.getAllowpos().equals("0"));
					Activity act = (Activity) context;
					addCardDialog.show(act.getFragmentManager(), null);
				}
			}
		});

		// Stored both globally and in this view; setFavourite, viewMyTable and the "Tables" reply
		// build their URLs and screens from this.merchantId.
		App.setMerchantId(merchantId);
		this.merchantId = merchantId;
		// The same merchant-list event goes to Flurry and to the Facebook app events logger, each
		// keyed by the event name string with the merchant id as the value.
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put(context.getResources().getString(R.string.fb_event_merchant_list), merchantId);
		FlurryAgent.logEvent(MainActivity.getInstance().getResources().getString(R.string.fb_event_merchant_list), articleParams);
		
		Bundle bundle = new Bundle();
		bundle.putString(context.getResources().getString(R.string.fb_event_merchant_list), merchantId);
		AppEventsLogger.newLogger(MainActivity.getInstance(),MainActivity.getInstance().getResources().getString(R.string.facebook_app_id) ).logEvent(MainActivity.getInstance().getResources().getString(R.string.fb_event_merchant_list), bundle);

		try {
			// Reads the location from App.GatherLOC. Any exception here, including one raised
			// while reading the location, is printed; the request is then never sent and the
			// progress dialog never shown.
			latitude = String.valueOf(App.GatherLOC.getLatitude());
			longitude = String.valueOf(App.GatherLOC.getLongitude());

			MainActivity.getInstance().ProgressDialogShow();
			// The URL has the form serviceUrl +
			// "customers/42/merchants/7?latitude=1.5&longitude=2.5". The "MerchantProfile" tag
			// routes the reply to the first case of OnResultReceived.
			GatherWS.sendGETRequest(App.serviceUrl + "customers/" + App.getCustomerId() + "/merchants/" + merchantId + "?latitude=" + latitude + "&longitude=" + longitude, "MerchantProfile");
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

	}

	/**
	 * Null until the first profile reply is parsed. After that it holds the merchant shown here,
	 * and the same object is stored with App.setCurrentMerchant.
	 */
	public Merchant currentMerchant;
	Activity activity;

	Context context;
	/**
	 * getClass().getName() gives the fully qualified class name as the log tag.
	 */
	private String TAG = this.getClass().getName();

	ScrollView scrollView1;
	private LinearLayout layout_progress;
	private RelativeLayout layout_billsplit;
	private LinearLayout cashbackListData;
	RelativeLayout cashBackList;
	Button btnPayOrViewMyBillOrTable;
	Button btnJoinATable;

	ToggleButton btnShowHideCashBack;
	LinearLayout layoutTableNumber;
	EditText txtTableNumber;

	String merchantId;
	/**
	 * The shared ImageLoader singleton, which loads the merchant image into its view.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String latitude;
	private String longitude;
	/**
	 * Its tag holds a Boolean that says whether the merchant is a favourite.
	 * displayMerchantProfile sets it, and the "Favourite" reply flips it.
	 */
	private ImageView iv_favourite;
	public AddCreditCardDialog addCardDialog;
	/**
	 * Set to true when the merchant has at least one cashback tier. Nothing in this class sets it
	 * back to false.
	 */
	boolean isCashBack=false;
	ImageView imgMerchant;

	/**
	 * Fills the layout from a parsed Merchant. Several sections have their own try block, so if
	 * one of them throws it is skipped and the others still render. Steps outside those blocks,
	 * such as the empty-field test and the button setup, end the method if they throw;
	 * OnResultReceived then catches the exception.
	 */
	private void displayMerchantProfile(Merchant merchantInfo){

		currentMerchant = merchantInfo;
		// Stored in App because btnPayOrViewMyBillOrTableOnClick, shouldDisplayLiquorPromotion and
		// displayUberDialog read the merchant back through App.getCurrentMerchant().
		App.setCurrentMerchant(currentMerchant);

		//Update Merchant Image
		try {	
			imgMerchant = (ImageView) findViewById(R.id.imgMerchant);
			imageLoader.displayImage(currentMerchant.getImage(), imgMerchant);
		} catch (Exception e1) {
		}

		//Update Merchant Cash Back		
		int length = 0;
		RelativeLayout cashback_sec=(RelativeLayout)findViewById(R.id.cashBackSection);
		try {
			// length stays 0 if reading the array throws, for example on a null array, and the
			// cashback section is then hidden.
			length=currentMerchant.getMerchantcashback().length;
		} catch (Exception e1) {
		}
		try{
			if(length==0)
			{
				cashback_sec.setVisibility(View.GONE);
			}
			else
			{
				// The list is cleared before it is refilled, so loading the profile again does not
				// duplicate rows.
				cashbackListData.removeAllViews();
				for(int i=0;i<length;i++)
				{
					MerchantCashback cashback=currentMerchant.getMerchantcashback()[i];
					// Tiers whose isvalidfortoday is "0" are skipped, yet the section is still
					// shown when length is above zero. A tier with cashback "5", startpoint "10"
					// and endpoint "50" renders "5%" and "$10-$50".
					if(!cashback.getIsvalidfortoday().equals("0"))
					{
						LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View cashBack_row = inflater.inflate(R.layout.cashback_item_new, null);
						TextView tv_percent=(TextView)cashBack_row.findViewById(R.id.cashback_percent);
						TextView tv_range=(TextView)cashBack_row.findViewById(R.id.cashback_price_range);
						tv_percent.setText(cashback.getCashback()+"%");
						tv_range.setText("$"+cashback.getStartpoint()+"-$"+cashback.getEndpoint());

						cashbackListData.addView(cashBack_row);
					}
				}
				cashback_sec.setVisibility(View.VISIBLE);
			}
		}
		catch(Exception e){e.printStackTrace();}

		//************************SOCIAL**********************

		// to get views

		this.iv_favourite=(ImageView) findViewById(R.id.favorites);
		LinearLayout linearLayout_tsocial_main=(LinearLayout)findViewById(R.id.social);
		linearLayout_tsocial_main.setVisibility(VISIBLE);

		LinearLayout linearLayout_fb=(LinearLayout) findViewById(R.id.linearLayout_fb);
		LinearLayout linearLayout_twitter=(LinearLayout) findViewById(R.id.linearLayout_twitter);

		LinearLayout linearLayout_fb_inner=(LinearLayout) findViewById(R.id.linearLayout_fb_inner);
		LinearLayout linearLayout_twitter_inner=(LinearLayout) findViewById(R.id.linearLayout_twitter_inner);
		LinearLayout linearLayout_favourite_inner=(LinearLayout) findViewById(R.id.linearLayout_favorites_inner);
		LinearLayout linearLayout_direction_inner=(LinearLayout) findViewById(R.id.linearLayout_direction_inner);



		try{
			// An empty URL hides the whole Facebook row. If getFacebookurl returns null, the catch
			// below skips the rest of the social and favourite setup.
			if(currentMerchant.getFacebookurl().equals("")){linearLayout_fb.setVisibility(View.GONE);}
			else{
				final String url=currentMerchant.getFacebookurl();
				linearLayout_fb_inner.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// Replaces all main content with a web view of the link and pushes it onto
						// activityList, the screen stack that showErrorDialog pops.
						RelativeLayout mainContent = MainActivity.getInstance().getMainContent();
						SocialWebViewScreen socialWebViewScreen = new SocialWebViewScreen(MainActivity.getInstance(),url);
						socialWebViewScreen.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
						mainContent.removeAllViews();
						mainContent.addView(socialWebViewScreen);
						MainActivity.getInstance().activityList.add(socialWebViewScreen);
						MainActivity.getInstance().refreshViews();
					}
				});
			}
			if(currentMerchant.getTwitterurl().equals("")){linearLayout_twitter.setVisibility(View.GONE);}
			else{
				final String url=currentMerchant.getTwitterurl();
				linearLayout_twitter_inner.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// Same flow as the Facebook link, using the Twitter URL.
						RelativeLayout mainContent = MainActivity.getInstance().getMainContent();
						SocialWebViewScreen socialWebViewScreen = new SocialWebViewScreen(MainActivity.getInstance(),url);
						socialWebViewScreen.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
						mainContent.removeAllViews();
						mainContent.addView(socialWebViewScreen);
						MainActivity.getInstance().activityList.add(socialWebViewScreen);

						MainActivity.getInstance().refreshViews();
					}
				});
			}
			/////////////////////favorites
			if("1".equals(currentMerchant.getIsfavorite())){iv_favourite.setImageResource(R.drawable.fav_orange_new);iv_favourite.setTag(true);}
			else{iv_favourite.setImageResource(R.drawable.fav_gray_new);iv_favourite.setTag(false);}

			// The Boolean tag set just above is inverted and passed to setFavourite, so a
			// favourite is deleted and a non-favourite is posted. The icon changes only when the
			// reply arrives.
			linearLayout_favourite_inner.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					setFavourite(!(Boolean)iv_favourite.getTag());
				}
			});

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		TextView textView_merc_name=(TextView)findViewById(R.id.textView_merc_name);
		TextView textView_merc_address=(TextView)findViewById(R.id.textView_merc_address);
		textView_merc_name.setTypeface(App.menschRegularFont(context));
		textView_merc_address.setTypeface(App.LightFont(context));
		try {
			textView_merc_name.setText(currentMerchant.getCompanyname());

			// The parts are joined as "A, B, C D" and passed through Html.fromHtml, so any markup
			// or entities in them are rendered rather than shown raw.
			textView_merc_address.setText(Html.fromHtml(currentMerchant.getAddress() + ", " + currentMerchant.getCity() + ", " +currentMerchant.getState() + " " + currentMerchant.getZip()));
		} catch (Exception e1) {
		}
		LinearLayout linearLayout_merc_name_address=(LinearLayout)findViewById(R.id.linearLayout_merc_name_address );
		LinearLayout linearLayout_merc_name_address_map=(LinearLayout)findViewById(R.id.linearLayout_merc_name_address_map );

		// The text block and the map are both hidden only when all five fields are empty strings.
		if(currentMerchant.getCompanyname().equals("") && 
				currentMerchant.getAddress().equals("")&&
				currentMerchant.getCity().equals("")&&
				currentMerchant.getState().equals("")&&
				currentMerchant.getZip().equals(""))
		{
			linearLayout_merc_name_address.setVisibility(View.GONE);
			linearLayout_merc_name_address_map.setVisibility(View.GONE);
		}else
		{
			linearLayout_merc_name_address_map.setVisibility(View.VISIBLE);
			LinearLayout merchantLocationScreen=null;

			// The map view is one instance owned by MainActivity, not a new view for this screen.
			merchantLocationScreen=MainActivity.getInstance().getMerchantLocationScreen();

			ArrayList<LatitudeLogitudeData> LatitudeLogitudeDataArray=new ArrayList<LatitudeLogitudeData>();

			LatitudeLogitudeData lat_long_obj=new LatitudeLogitudeData();
			lat_long_obj.setLatitude(currentMerchant.getLatitude());
			lat_long_obj.setLongitude(currentMerchant.getLongitude());
			// A one-entry list with this merchant's coordinates, passed to setUpMapIfNeeded along
			// with this view.
			LatitudeLogitudeDataArray.add(0,lat_long_obj);

			try {
				((MerchantLocationScreen)merchantLocationScreen).setUpMapIfNeeded(LatitudeLogitudeDataArray, true, this);
				// A view can have only one parent, so the shared map is detached from wherever it
				// was before it is added here.
				if(merchantLocationScreen.getParent()!=null)
				{
					((ViewGroup) merchantLocationScreen.getParent()).removeView(merchantLocationScreen);
					linearLayout_merc_name_address_map.removeAllViews();
				}
				linearLayout_merc_name_address_map.addView(merchantLocationScreen);
				// Tapping the map, the name and address block, or the directions row all open the
				// same location dialog.
				linearLayout_merc_name_address_map.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						displayUberDialog();		
					}
				});
				linearLayout_merc_name_address.setVisibility(View.VISIBLE);
				linearLayout_merc_name_address.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						displayUberDialog();	
					}
				});
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// The button mode is chosen in this order. If allowpos is "1", the button becomes
		// view-my-bill and the table number entry is shown. Otherwise, if ismobilepayment is "1",
		// it becomes pay-my-bill and table entry is hidden. A joined table, checked below,
		// overrides both.
		if(currentMerchant.getAllowpos().equals("1"))
		{
			layoutTableNumber.setVisibility(View.VISIBLE);
			btnPayOrViewMyBillOrTable.setVisibility(View.VISIBLE);

			//Button To View The Bill
			btnPayOrViewMyBillOrTable.setText(R.string.btn_view_my_bill);
			// The tag holds the string resource id as an Integer, and
			// btnPayOrViewMyBillOrTableOnClick compares against it to pick its branch.
			btnPayOrViewMyBillOrTable.setTag(R.string.btn_view_my_bill);
		} 
		else if(currentMerchant.getIsmobilepayment().equals("1")) 
		{
			layoutTableNumber.setVisibility(View.GONE);

			//Button to Pay The Bill
			btnPayOrViewMyBillOrTable.setText(R.string.btn_pay_my_bill);
			btnPayOrViewMyBillOrTable.setTag(R.string.btn_pay_my_bill);
		}

		// The join button shows only when isactivetables is "1".
		btnJoinATable.setVisibility(currentMerchant.getIsactivetables().equals("1") ? View.VISIBLE : View.GONE);                

		//Button to View The Table (For people who have already joined a table)
		if(currentMerchant.getJoined_table().getTableid().length() > 0){
			btnJoinATable.setVisibility(View.GONE);
			layoutTableNumber.setVisibility(View.GONE);
			btnPayOrViewMyBillOrTable.setVisibility(View.VISIBLE);
			btnPayOrViewMyBillOrTable.setText(R.string.btn_view_my_table);
			btnPayOrViewMyBillOrTable.setTag(R.string.btn_view_my_table);
		}

		//Update Merchant Details

		final LinearLayout iv_desription_line =(LinearLayout)findViewById(R.id.iv_desription_line);
		final TextView tv_description_direction=(TextView)findViewById(R.id.lblMerchantDescription);
		tv_description_direction.setTypeface(App.LightFont(context));
		tv_description_direction.setText(currentMerchant.getDescription());
		System.out.println("Desc = "+currentMerchant.getDescription());

		try {
			// The separator line is hidden whether or not a description exists. An exception here,
			// for example from a null description, leaves both views as they were.
			if(currentMerchant.getDescription().length()>0)
			{
				iv_desription_line.setVisibility(View.GONE);
				tv_description_direction.setVisibility(View.VISIBLE);
				tv_description_direction.setText(currentMerchant.getDescription().toString());
			}
			else
			{
				iv_desription_line.setVisibility(View.GONE);
				tv_description_direction.setVisibility(View.GONE);
			}
		} 
		catch (Exception e1) {

		}

		LinearLayout ll_phone_number=(LinearLayout)findViewById(R.id.linearLayout_merc_phone_ring);

		System.out.println("PHONE "+currentMerchant.getPhone()+" : "+(currentMerchant.getPhone()!=null ? currentMerchant.getPhone().length() : 0));
		// The phone row appears only for a non-null, non-empty number, and tapping the number asks
		// for confirmation before dialing.
		if(currentMerchant.getPhone()!=null && currentMerchant.getPhone().length()>0)
		{
			ll_phone_number.setVisibility(View.VISIBLE);
			TextView tv_phone_number=(TextView)findViewById(R.id.textView_phone_number);
			tv_phone_number.setTypeface(App.LightFont(context));
			tv_phone_number.setText(currentMerchant.getPhone());

			tv_phone_number.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					showDialogForConfirmation(currentMerchant.getPhone(), "Call", true);
				}
			});
		}
		else
		{
			System.out.println("PHONE HIDE");
			ll_phone_number.setVisibility(View.GONE);
		}

		ImageView iv_is_new_merchant=(ImageView)findViewById(R.id.imageView_new_merchant);


		if(currentMerchant.getIsnewmerchant().equals("1"))
		{

		}
		// Runs whatever isnewmerchant holds, so the new-merchant badge is always hidden.
		iv_is_new_merchant.setVisibility(View.GONE);


		if(length > 0)
		{
			isCashBack = true;
		}

		linearLayout_direction_inner.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				displayUberDialog();
			}
		});

			// The promotion dialog opens by itself at most once per merchant per serial day, as
			// shouldDisplayLiquorPromotion records; the promotions button reopens it on demand.
			if (shouldDisplayLiquorPromotion()) {
				displayLiquorPromotion();
			}

			ImageView btnLiquor = (ImageView) findViewById(R.id.btnPromotions);
			// After a profile reply this array is never null, because OnResultReceived sets an
			// empty array when the "promotions" key is absent.
			btnLiquor.setVisibility(App.getCurrentMerchant().getPromotions().length > 0 ? VISIBLE : GONE);
			if (btnLiquor.getVisibility() == View.VISIBLE) {
				btnLiquor.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						displayLiquorPromotion();
					}
				});
			}

	}

		/**
		 * Returns true when the merchant has promotions and the value stored under "merchant_<id>"
		 * in the LiquorPromotion preferences differs from CommonUtils.getSerialDay(). Today's
		 * value is saved at once, so the first load returns true (stored "" differs) and a reload
		 * that same day returns false.
		 */
		private boolean shouldDisplayLiquorPromotion(){

			boolean res = false;
			if (currentMerchant.getPromotions().length > 0){
				SharedPreferences settings = App.getInstance().getSharedPreferences("LiquorPromotion", Context.MODE_PRIVATE);

				String serialDay = settings.getString("merchant_" + App.getCurrentMerchant().getMerchantid(), "");

				if (!serialDay.equals(CommonUtils.getSerialDay()))
				{

					// commit writes the preference synchronously before true is returned.
					settings.edit().putString("merchant_" + App.getCurrentMerchant().getMerchantid(), CommonUtils.getSerialDay()).commit();

					res = true;
				}
			}
			return res;
		}

		/**
		 * The dialog takes only the context; it is shown through the activity's fragment manager.
		 */
		private void displayLiquorPromotion(){
			MerchantPromotionDialog liquorPromoDialog = new MerchantPromotionDialog(context);
			Activity act = (Activity) context;
			liquorPromoDialog.show(act.getFragmentManager(), null);

		}

		/**
		 * Shows the progress dialog, then starts a thread that posts back to the UI thread. There
		 * the dialog is built for App.getCurrentMerchant() and the progress dialog is dismissed.
		 * Views and dialogs may be touched only on the UI thread, which is why the work goes
		 * through runOnUiThread.
		 */
		public void displayUberDialog(){
			MainActivity.getInstance().ProgressDialogShow();
			new Thread(new Runnable(){
				@Override
				public void run()
				{
					MainActivity.getInstance().runOnUiThread(new Runnable(){
						@Override
						public void run() {
							MerchantLocationUberDialog uberDialog = new MerchantLocationUberDialog(context, App.getCurrentMerchant());
							Activity act = (Activity) context;
							uberDialog.show(act.getFragmentManager(), null);
							MainActivity.getInstance().ProgressDialogDismiss();
						}
					});
				}
			}).start();	
		}

		private void btnShowHideCashBackOnClick(View v){
			// Switches between VISIBLE and GONE. A list that is INVISIBLE counts as not visible
			// and becomes VISIBLE.
			cashBackList.setVisibility(cashBackList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}

		/**
		 * Reloads currentMerchant from App, then applies the same payment test as the join button.
		 * With the view-my-bill tag it needs a table number and then fetches the merchant's
		 * tables; with the view-my-table tag it opens the bill split screen directly. Without a
		 * payment method, the add-card dialog opens instead.
		 */
		private void btnPayOrViewMyBillOrTableOnClick(View v)
		{
			currentMerchant = App.getCurrentMerchant();

			try {


				if((App.getCustomerDetails().getPaymentmethods() != null && App.getCustomerDetails().getPaymentmethods().length > 0) || App.isAndroidPayEnabled)
				{
					if(btnPayOrViewMyBillOrTable.getTag().equals(R.string.btn_view_my_bill)){

						App.isFromViewMyBill = true;

						// length() is the length of the typed text. An empty field shows an alert
						// and sends no request.
						if(txtTableNumber.length() == 0) {
							new AlertDialog.Builder(context).setMessage("Please enter your table number.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()	{

								@Override
								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
								}
							}).show();
						}
						else{
							System.out.println("ANDROID PAY MERCHANTPROFILESCREENBILLSPLIT : ");
							// The reply arrives at OnResultReceived under the tag "Tables", which
							// picks the next screen.
							GetTheTablesAndProceedToNextStep();
						}
					}
					else if(btnPayOrViewMyBillOrTable.getTag().equals(R.string.btn_view_my_table)) {
						App.isFromViewMyBill = true;
						viewMyTable();
					}
				}
				else{
					addCardDialog = new AddCreditCardDialog(context, App.getCustomerId(), currentMerchant, false, null, !currentMerchant.getAllowpos().equals("0"));
					Activity act = (Activity) context;
					addCardDialog.show(act.getFragmentManager(), null);
				}


			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}



		private void GetTheTablesAndProceedToNextStep()
		{
			// The URL has the form serviceUrl + "customers/42/merchants/7/tables".
			String url = App.serviceUrl + "customers/" + App.getCustomerId() + "/merchants/" +   currentMerchant.getMerchantid() + "/tables";
			MainActivity.getInstance().ProgressDialogShow();
			GatherWS.sendGETRequest(url, "Tables");
			System.out.println("ANDROID PAY MERCHANTPROFILESCREENBILLSPLIT : "+url);
		}

		/**
		 * Parses the data object into a BillSplitJoinTable with Gson, then compares the typed
		 * table number to each table id as an exact, case-sensitive string. Typed "12" matches
		 * tableid "12" but not "012" or " 12". The "Tables" case catches any exception thrown
		 * here, and then neither screen opens.
		 */
		private boolean checkTableExists(JSONObject tables)
		{
			Boolean returnValue=false;


			Gson gson = new GsonBuilder().serializeNulls().create();
			BillSplitJoinTable billSplitJoinTable=gson.fromJson(tables.toString(), BillSplitJoinTable.class);

			BillSplitJoinTableTables[] billSplitJoinTableTables=billSplitJoinTable.getTables();
			String enteredTable = txtTableNumber.getText().toString();
			for (int i = 0; i < billSplitJoinTableTables.length; i++) {
				BillSplitJoinTableTables tableItem=billSplitJoinTableTables[i];

				if(enteredTable.equals(tableItem.getTableid()))
				{
					returnValue=true;
					break;
				}
			}
			return returnValue;
		}

		/**
		 * Replaces all main content with the JoinTable screen for currentMerchant, posted to the
		 * UI thread. Unlike viewMyTable, this screen is not pushed onto activityList. Both callers
		 * pass null for v.
		 */
		private void btnJoinATableOnClick(View v)
		{
			new Thread(new Runnable(){
				@Override
				public void run() {
					MainActivity.getInstance().runOnUiThread(new Runnable(){
						@Override
						public void run() {

							RelativeLayout mainContent = MainActivity.getInstance().getMainContent();

							JoinTable joinTable = new JoinTable(context, currentMerchant);
							joinTable.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

							mainContent.removeAllViews();
							mainContent.addView(joinTable);
							MainActivity.getInstance().refreshViews();
						}
					});
				}
			}).start();
		}

		/**
		 * Builds the BillSplit screen from the joined table's table, ticket, host and credit
		 * information ids and pushes it onto activityList. populateBillSplit runs only after the
		 * screen is attached and on the stack.
		 */
		private void viewMyTable()
		{
			new Thread(new Runnable(){
				@Override
				public void run() {
					MainActivity.getInstance().runOnUiThread(new Runnable(){
						@Override
						public void run() {

							RelativeLayout mainContent = MainActivity.getInstance().getMainContent();

							String tableId = currentMerchant.getJoined_table().getTableid();
							String ticketId = currentMerchant.getJoined_table().getTicketid();
							String hostId = currentMerchant.getJoined_table().getHostid();

							BillSplit billSplit = new BillSplit(context, merchantId, tableId, ticketId, hostId, App.getCustomerId(), currentMerchant, currentMerchant.getJoined_table().getCreditinformationid());
							billSplit.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

							mainContent.removeAllViews();
							mainContent.addView(billSplit);

							MainActivity.getInstance().activityList.add(billSplit);

							billSplit.populateBillSplit();

							MainActivity.getInstance().refreshViews();
						}
					});
				}
			}).start();
		}

		/**
		 * Shows msg centred in an alert. OK pops the top of activityList and shows the screen
		 * beneath it. If one screen or none remains, OK instead shows a new MerchantScreen and
		 * resets the stack to hold only that screen.
		 */
		public void showErrorDialog(String msg)
		{
			AlertDialog.Builder altDialog = new AlertDialog.Builder(context);
			TextView resultMessage = new TextView(context);
			resultMessage.setTextSize(18);
			resultMessage.setTextColor(Color.BLACK);
			resultMessage.setText(msg);
			resultMessage.setGravity(Gravity.CENTER);
			altDialog.setView(resultMessage);
			altDialog.setCancelable(true);
			altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					try{
						if(MainActivity.getInstance().activityList.size()>1)
						{
							MainActivity.getInstance().activityList.remove(MainActivity.getInstance().activityList.size()-1);
							// The screen beneath must be a LinearLayout. Any other type throws a
							// ClassCastException, which the catch below prints, and no screen is
							// restored.
							final LinearLayout previousView=(LinearLayout)MainActivity.getInstance().activityList.get(MainActivity.getInstance().activityList.size()-1);
							new Thread(new Runnable(){
								@Override
								public void run() {
									MainActivity.getInstance().runOnUiThread(new Runnable(){
										@Override
										public void run() {

											RelativeLayout mainContent = (RelativeLayout) MainActivity.getInstance().findViewById(R.id.main_content);
											mainContent.removeAllViews();
											mainContent.addView(previousView);
											MainActivity.getInstance().refreshViews();

										}
									});
								}
							}).start();
						}
						else
						{
							new Thread(new Runnable(){
								@Override
								public void run() {
									MainActivity.getInstance().runOnUiThread(new Runnable(){
										@Override
										public void run() {
											RelativeLayout mainContent = (RelativeLayout) MainActivity.getInstance().findViewById(R.id.main_content);
											mainContent.removeAllViews();
											MerchantScreen merchantScreen = new MerchantScreen(MainActivity.getInstance());
											mainContent.addView(merchantScreen);
											// The stack is cleared before the new screen is
											// pushed, so the merchant list becomes the only entry.
											MainActivity.getInstance().activityList.clear();
											MainActivity.getInstance().activityList.add(merchantScreen);
											MainActivity.getInstance().refreshViews();
											Log.d(TAG,"should not visible back button");
										}
									});
								}
							}).start();
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			altDialog.show();
		}

		private void setFavourite(Boolean AddMerchant)
		{
			// true sends a POST and false sends a DELETE to the same favourites URL, both tagged
			// "Favourite"; the icon is flipped only in the reply handler.
			if(AddMerchant){GatherWS.sendPOSTRequest(App.serviceUrl + "customers/" + App.getCustomerId() + "/favorites/" + merchantId, null, "Favourite");}
			else{GatherWS.sendDELETERequest(App.serviceUrl + "customers/" + App.getCustomerId() + "/favorites/" + merchantId, null, "Favourite");}
			MainActivity.getInstance().ProgressDialogShow();
		}

		/**
		 * Collapses or expands tv with a clickable link at the end. The full text is saved in the
		 * view's tag on the first call so later toggles can restore it. The work runs in a
		 * one-shot global layout listener, because line counts and the Layout exist only after
		 * measuring, and the listener removes itself first. maxLine 0 cuts after the first line, a
		 * positive maxLine cuts only when the text has more lines than that, and any other case,
		 * such as -1, appends the link after the full text.
		 */
		public void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {
			try {
				if (tv.getTag() == null) {
					tv.setTag(tv.getText());
				}
				ViewTreeObserver vto = tv.getViewTreeObserver();
				System.out.println("getLineCount = "+tv.getLineCount());
				System.out.println("maxLine = "+maxLine);
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						String text;
						ViewTreeObserver obs = tv.getViewTreeObserver();
						obs.removeGlobalOnLayoutListener(this);
						System.out.println("getLineCount = "+tv.getLineCount());
						System.out.println("maxLine = "+maxLine);
						if (maxLine == 0) {
							int lineEndIndex = tv.getLayout().getLineEnd(0);
							// Trims characters before the line end to make room for the link. If
							// the line ends at index 40 and expandText is "View More" (9
							// characters), the kept prefix ends at index 40 - 9 + 1 = 32, followed
							// by "... View More".
							text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + "... "+expandText;
							tv.setText(text);
							tv.setMovementMethod(LinkMovementMethod.getInstance());
							tv.setText(
									addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
											viewMore), TextView.BufferType.SPANNABLE);
						} else if (maxLine > 0 && tv.getLineCount() > maxLine) {
							int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
							text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + "... "+expandText;
							tv.setText(text);
							tv.setMovementMethod(LinkMovementMethod.getInstance());
							tv.setText(
									addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
											viewMore), TextView.BufferType.SPANNABLE);
						} else {
							try {
								int lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
								// The expanded form keeps every character up to the last line's
								// end and adds a space and the link text.
								text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
								tv.setText(text);
								tv.setMovementMethod(LinkMovementMethod.getInstance());
								tv.setText(
										addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText,
												viewMore), TextView.BufferType.SPANNABLE);
							} catch (Exception ex) {
								Log.e(TAG, ex.toString());
							}
						}
					}
				});
			} catch (Exception e1) {
			}

		}

		/**
		 * Wraps the first occurrence of spanableText in a clickable MySpannable. A click restores
		 * the full text from the tag and runs makeTextViewResizable again: from the collapsed
		 * state (viewMore true) with -1 and "View Less", from the expanded state with 1 and "View
		 * More", so the two states alternate. Text without the link text comes back with no span.
		 */
		private SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
				final int maxLine, final String spanableText, final boolean viewMore) {
			String str = strSpanned.toString();
			SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

			if (str.contains(spanableText)) {

				ssb.setSpan(new MySpannable(true) {

					@Override
					public void onClick(View widget) {
						if (viewMore) {
							tv.setLayoutParams(tv.getLayoutParams());
							tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
							makeTextViewResizable(tv, -1, "View Less", false);
						} else {
							tv.setLayoutParams(tv.getLayoutParams());
							tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
							makeTextViewResizable(tv, 1, "View More", true);
						}
						tv.invalidate();
					}
				}, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

			}
			return ssb;

		}
		/**
		 * For phone numbers it first rechecks MainActivity.isPhoneEnabled and shows nothing when
		 * calling is off. The positive button either dials the merchant's phone or opens
		 * directions in the maps app from the device location to the merchant; cancel only closes
		 * the dialog.
		 */
		private void showDialogForConfirmation(final String msg, final String buttonLabel,final boolean isPhone) {
		    App.isPhoneEnabled = MainActivity.getInstance().isPhoneEnabled();

		    if (!isPhone || (isPhone && App.isPhoneEnabled))
		    {
		        new AlertDialog.Builder(MainActivity.getInstance()).
		                setMessage(msg).setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {

		            @Override
		            public void onClick(DialogInterface dialog,
		                    int which)
		            {
		                if(isPhone) {
		                    // ACTION_CALL places the call directly instead of opening the dialer,
		                    // which on Android requires the CALL_PHONE permission.
		                    Intent intent = new Intent(Intent.ACTION_CALL);
		                    intent.setData(Uri.parse("tel:" + currentMerchant.getPhone()));
		                    context.startActivity(intent);
		                }
		                else {
		                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + App.GatherLOC.getLatitude() + "," + App.GatherLOC.getLongitude() + "&daddr=" + currentMerchant.getLatitude() + "," + currentMerchant.getLongitude()));
		                    // setPackage limits the intent to the Google Maps app; if that app is
		                    // missing, startActivity throws ActivityNotFoundException.
		                    intent.setPackage("com.google.android.apps.maps");
		                    MainActivity.getInstance().startActivity(intent);
		                }
		            }
		        }).setNegativeButton(R.string.cancel_button_txt,

		                new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(
		                            DialogInterface dialog,
		                            int which) {

		                    }
		                }).setIcon(android.R.drawable.ic_dialog_alert).show();
		    }

		}

		@Override
		public void OnResultReceived(JSONObject result, String tag) {
			switch (tag) {
			case "MerchantProfile":
				// The content is shown before parsing, so even a failed parse replaces the
				// progress layout.
				layout_progress.setVisibility(View.GONE);
				scrollView1.setVisibility(View.VISIBLE);

				// The boolean-as-int adapter is registered for both boxed and primitive booleans,
				// so 0 and 1 fields map onto boolean members. The cashback and promo code arrays
				// are required: getJSONArray throws if either key is missing, and nothing is
				// displayed.
				Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class, JSONTypeAdapter.booleanAsIntAdapter)
						.registerTypeAdapter(boolean.class, JSONTypeAdapter.booleanAsIntAdapter).serializeNulls().create();
				try {
					Merchant merchantInfo = gson.fromJson(result.getJSONObject("data").getString("merchantinfo"), Merchant.class);

					merchantInfo.setMerchantcashback(gson.fromJson(result.getJSONObject("data").getJSONArray("merchantcashback").toString(), MerchantCashback[].class));
					merchantInfo.setRedeempromocodes(gson.fromJson(result.getJSONObject("data").getJSONArray("redeempromocodes").toString(), RedeemPromoCodes[].class));
					if (result.getJSONObject("data").has("promotions")){
						merchantInfo.setPromotions(gson.fromJson(result.getJSONObject("data").getJSONArray("promotions").toString(), Promotion[].class));
					}else{
						// An empty array stands in for absent promotions, so later length checks
						// never meet null.
						merchantInfo.setPromotions(new Promotion[0]);
					}


					if(merchantInfo != null){
						displayMerchantProfile(merchantInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case "Tables":
				try {

					// If a table with the typed number already exists, the JoinTable screen opens.
					// Otherwise the card selection dialog opens with the typed number, which is
					// passed twice to initParmas and also set on its tableNumber field.
					if(checkTableExists(result.getJSONObject("data")))
					{
						btnJoinATableOnClick(null);

					}
					else
					{
						CreditCardSelectionDialog creditCardSelectionDialog=new CreditCardSelectionDialog();
						creditCardSelectionDialog.initParmas(context, App.getCustomerId(), txtTableNumber.getText().toString(), merchantId, txtTableNumber.getText().toString(), App.getCustomerId(), currentMerchant);
						creditCardSelectionDialog.tableNumber=txtTableNumber.getText().toString();
						creditCardSelectionDialog.show(activity.getFragmentManager(), null);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "Favourite":
				try {
					// A reply with a confirmationmsg flips the icon and the Boolean tag together.
					// A missing data or confirmationmsg key throws JSONException and leaves both
					// unchanged.
					if(!result.getJSONObject("data").getString("confirmationmsg").equals(null))
					{
						if((Boolean)iv_favourite.getTag()){iv_favourite.setImageResource(R.drawable.fav_gray_new);}
						else{iv_favourite.setImageResource(R.drawable.fav_orange_new);}
						iv_favourite.setTag(!(Boolean)iv_favourite.getTag());
					}                 
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

		/**
		 * Any failed request shows the content and alerts the server's message if it is non-empty.
		 * A reply with no "message" key skips both the alert and the progress dismissal here.
		 */
		@Override
		public void OnErrorReceived(JSONObject result, int httpErrorCode, String tag) {
			System.out.println("PRE_AUTH error");
			layout_progress.setVisibility(View.GONE);
			scrollView1.setVisibility(View.VISIBLE);
			String msg;
			try {
				msg = result.getString("message");
				if ((msg.length() > 0)) {
					System.out.println("PRE_AUTH error message");
					Utils.showAlert(context, msg);
				}
				MainActivity.getInstance().ProgressDialogDismiss();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Dismisses the shared progress dialog that the profile, tables and favourite requests
		 * show.
		 */
		@Override
		public void OnGatherWSComplete(String tag) {
			MainActivity.getInstance().ProgressDialogDismiss();
		}

}
