/*
 * Collects a payment card in a bottom dialog, checks it, turns it into a Braintree nonce and
 * registers it for the customer on the server. Pressing Add validates the form, splits the name
 * and posts a "ClientToken" request. OnResultReceived then builds a BraintreeFragment on
 * MainActivity if none exists and tokenizes the typed card. sendPaymentNonceToServer takes a nonce
 * and posts name, expiry, zip and nonce under the tag "AddCreditCard". The dialog is registered as
 * the static GatherWS listener while its view lives, and results are told apart only by tag.
 */
package com.prinovia.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.prinovia.classes.App;
import com.prinovia.classes.JoinedTable;
import com.prinovia.classes.Merchant;
import com.prinovia.consumer.EditProfileScreen;
import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;
import com.prinovia.model.PaymentMethod;
import com.prinovia.utils.FourDigitCardFormatWatcher;
import com.prinovia.utils.GatherWS;
import com.prinovia.validation.EditTextField;
import com.prinovia.validation.Form;
import com.prinovia.validation.IsCVV;
import com.prinovia.validation.IsCreditCard;
import com.prinovia.validation.NotEmpty;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * The class has constructors that take arguments; the annotation silences the lint check that
 * flags them.
 */
@SuppressLint("ValidFragment")
public class AddCreditCardDialog extends DialogFragment  implements View.OnClickListener,GatherWS.GatherWSListener{

	/**
	 * The CustomBottomDialog built in onCreateDialog; click handlers, result handlers and the
	 * background thread in selectCardAndProceed hide or dismiss through it.
	 */
	Dialog dialog;
	ImageView button_previous;
	LinearLayout btn_androidpay;
	Button btnAddCard,btnScanCard;
	EditText txtNameOnCard,txtCardNumber,txtExpDate,txtCVV,txtZipNumber;
	private Form form;
	Context context;
	/**
	 * Set only in onCreateDialog, so onDismiss changes the soft input mode only once the dialog
	 * has been built.
	 */
	InputMethodManager imm; 
	String customerId;
	Activity activity;
	/**
	 * Request code for a card.io scan started from profile editing; MainActivity has its own code
	 * for the merchant flow.
	 */
	public final int  MY_SCAN_REQUEST_CODE = 100;	
	Calendar cal;
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Filled with today's date in onCreateDialog; the picker itself is built from cal, not from
	 * these.
	 */
	private int mYear;
    private int mMonth;
    private int mDay; 

    private DatePickerDialog dpd;
    /**
     * True while the expiry picker is open through the field; its OK and Cancel buttons reset it,
     * the back key does not.
     */
    protected boolean dpdOn;
    protected DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
			    int dayOfMonth) {
			// Writes MM/YY. monthOfYear is zero-based, so index 2 becomes "03". A four-digit year
			// keeps its last two digits, so 2040 gives "40" and the field reads "03/40".
			txtExpDate.setText(String.format("%02d",monthOfYear+1)+"/"+String.valueOf(year).substring(2, 4));
			      }
		};
		
	/**
	 * Non-null only when the profile constructor is used; onScanPress picks its request code by
	 * this.
	 */
	EditProfileScreen editProfile=null;
	private FragmentManager fm;
	/**
	 * Set from the name field when Add is pressed; read later by tokenization and addCreditCard,
	 * so it holds the last pressed value.
	 */
	String username= "";
	String surname="";
	Merchant currentMerchant;
	/**
	 * Taken from the clicked view's tag in selectCardAndProceed and read by its background thread.
	 */
	private PaymentMethod paymentMethods;
	RelativeLayout buyButtonLayout;
	boolean isFromBuyReservation;
	boolean isPOS;
  /**
   * Merchant/reservation entry point. context is cast to Activity, so it must be one; editProfile
   * stays null here.
   */
  public AddCreditCardDialog(Context context, 
		  String _customerId,  
		  Merchant _currentMerchant, 
		  boolean _isFromBuyReservation,
		  RelativeLayout _buyButtonLayout, boolean isPOS){
	  super();
	  this.context=context; 
	  customerId = _customerId;
	  activity = (Activity)context;
	  currentMerchant  = _currentMerchant;
	  isFromBuyReservation  = _isFromBuyReservation;
	  buyButtonLayout = _buyButtonLayout;
	  this.isPOS = isPOS;
  }
  
  /**
   * Profile-editing entry point; the merchant and reservation fields stay unset.
   */
  public AddCreditCardDialog(Context context, String _customerId, EditProfileScreen _editProfile){
	  super();
	  this.context=context; 
	  customerId = _customerId;
	  activity = (Activity)context;
	  this.editProfile = _editProfile;
  }

	// For the system, which re-creates a shown dialog; without the constructor's arguments it closes.
	public AddCreditCardDialog() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null context means the system re-created the fragment through the empty constructor.
		// setShowsDialog(false) keeps onCreateDialog, which reads context and activity, from
		// running before the dismiss.
		if (context == null) {
			setShowsDialog(false);
			dismiss();
		}
	}
	
@Override
public Dialog onCreateDialog(Bundle savedInstanceState) {	  
	// The dialog is built from the card layout at wrap-content height; every view below is looked
	// up in it.
	dialog = new CustomBottomDialog(R.layout.add_creditcard_profile, WindowManager.LayoutParams.WRAP_CONTENT);

	// Registers for GatherWS results. It is undone in onDestroyView, so responses only reach a
	// dialog whose view exists.
	GatherWS.setOnGatherWSResponse(this);
	
	cal = Calendar.getInstance();
	mYear = cal.get(Calendar.YEAR);
    mMonth = cal.get(Calendar.MONTH);
    mDay = cal.get(Calendar.DAY_OF_MONTH); 
    
	imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	TextView lbl_name_on_card = (TextView) dialog.findViewById(R.id.lbl_name_on_card);
	TextView lbl_card_number = (TextView) dialog.findViewById(R.id.lbl_card_number);
	TextView lbl_cvv = (TextView) dialog.findViewById(R.id.lbl_cvv);
	TextView lbl_expdate = (TextView)dialog.findViewById(R.id.lbl_expdate);
	TextView lbl_zip = (TextView) dialog.findViewById(R.id.lbl_zip_number);
    button_previous = (ImageView) dialog.findViewById(R.id.button_previous);
    btn_androidpay = (LinearLayout) dialog.findViewById(R.id.btn_androidpay);
    btnAddCard = (Button) dialog.findViewById(R.id.btnAddCreditCard);
    btnScanCard = (Button) dialog.findViewById(R.id.button_scan_card);
    txtNameOnCard = (EditText) dialog.findViewById(R.id.txtNameOnCard);
    txtCardNumber = (EditText) dialog.findViewById(R.id.txtCardNumber);
    txtExpDate = (EditText) dialog.findViewById(R.id.txtExpDate);
    
    txtCVV = (EditText) dialog.findViewById(R.id.txtCVV);
    txtZipNumber = (EditText) dialog.findViewById(R.id.txtZipNumber);
    txtCardNumber.addTextChangedListener(new FourDigitCardFormatWatcher());
    
    // Clears every field each time the dialog is built, so no earlier entry shows again.
    txtNameOnCard.setText("");
	txtCardNumber.setText("");
	txtExpDate.setText("");
	txtCVV.setText("");
	txtZipNumber.setText("");    
    
	// Focus covers the first tap into the field; the click listener reopens the picker when the
	// field already has focus.
	txtExpDate.setOnFocusChangeListener(btntxtExpiryDateFocus);
	txtExpDate.setOnClickListener(btntxtExpiryDateClick);   
	
		
    lbl_name_on_card.setTypeface(App.LightFont(context));
    lbl_card_number.setTypeface(App.LightFont(context));
    lbl_cvv.setTypeface(App.LightFont(context));
    lbl_expdate.setTypeface(App.LightFont(context));
    lbl_zip.setTypeface(App.LightFont(context));
   
    // The form binds to the EditTexts, so it must run after they are found.
    initValidationForm();
    
    // No listener is passed and the day is fixed at 1; the choice is delivered only through the
    // custom OK button below, opening on the current month and year.
    dpd = new DatePickerDialog(context, null, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
    dpd.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
				dpdOn=false; 
				// Reads the picker's current values and forwards them to mDateSetListener, which
				// writes MM/YY into the field.
				DatePicker pd = dpd.getDatePicker(); 
				mDateSetListener.onDateSet(pd, pd.getYear(), pd.getMonth(), pd.getDayOfMonth());
		}
	});
    
    dpd.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel_button_txt), new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			dpdOn=false;
			
		}
	});
    
    dpd.setOnKeyListener(new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			 boolean handled = false;
	            // The back key closes the picker but leaves dpdOn true.
	            if (keyCode == KeyEvent.KEYCODE_BACK) {
	            	dialog.dismiss();
	                handled = true;
	            }
	            return handled;
		}
	});
    
    dpd.setCancelable(true);
    
    // Hide the day column so only month and year can be picked
    try {
        // getDeclaredFields on dpd's own class finds only fields declared there, not inherited
        // ones. If no field named mDatePicker exists, or the day field is absent or not a View,
        // nothing is hidden, because any exception is swallowed and the day column stays visible.
        Field dialogFields[] = dpd.getClass().getDeclaredFields();
        for (Field field : dialogFields){
            if (field.getName().equals("mDatePicker")){
                field.setAccessible(true);
                DatePicker dpdPicker = (DatePicker)field.get(dpd);
                Field[] pickerFields = field.getType().getDeclaredFields();
                for (Field pickerField : pickerFields) {
                    // Matches either of the two names the day column field is checked under.
                    if ("mDayPicker".equals(pickerField.getName()) || "mDaySpinner".equals(pickerField.getName())){
                    	pickerField.setAccessible(true);
                        Object dayPicker = new Object();
                        dayPicker = pickerField.get(dpdPicker);
                        ((View) dayPicker).setVisibility(View.GONE);
                    }
                }
            }
        }
    } catch (Exception ex) {

    }
	btnScanCard.setTypeface(App.LightFont(context));
	btnAddCard.setTypeface(App.LightFont(context));
	
	btn_androidpay.setOnClickListener(this);
    btnScanCard.setOnClickListener(this);
    btnAddCard.setOnClickListener(this);
    button_previous.setOnClickListener(this);

    // The scan button appears only when card.io reports that the camera can read cards.
    if (CardIOActivity.canReadCardWithCamera()) {
    	btnScanCard.setVisibility(View.VISIBLE);
    }else {
    	btnScanCard.setVisibility(View.GONE);
    }
    
    fm = getFragmentManager();	
    return dialog;
}

@Override
public void onDestroyView() {
    if (getDialog() != null && getRetainInstance())
    {
    }
    // Unregisters before the view goes, so later responses do not touch views that no longer
    // exist.
    GatherWS.removeOnGatherWSResponse(this);
    super.onDestroyView();
}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.button_scan_card:
				onScanPress();
			break;
		 case R.id.button_previous:
			 dialog.dismiss();
			 break;
		 
		 case R.id.btn_androidpay:
			 // The Android Pay choice becomes a PaymentMethod of type ANDROIDPAY, passed to
			 // selectCardAndProceed through the view's tag.
			 System.out.println("ANDROIDPAY AddCard  Creditlist");
				PaymentMethod aPay = new PaymentMethod();
				aPay.setType(PaymentMethod.ANDROIDPAY);
				btn_androidpay.setTag(aPay);
				selectCardAndProceed(btn_androidpay);
			break;
		case R.id.btnAddCreditCard:
			InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard through the CVV field's window token before validating.
			inputManager.hideSoftInputFromWindow(txtCVV.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// Checks that the card number is non-empty and passes IsCreditCard, that the CVV is
			// non-empty and passes IsCVV, and that the expiry is non-empty. Name and zip are not
			// validated.
			if(form.isValid())
		     {
				try{
						// Splits on single spaces: "First Middle Last" gives username "First" and
						// surname "Middle", and later words are dropped. One word leaves surname
						// at its earlier value (initially ""). A leading space makes username "".
						String[] uName = txtNameOnCard.getText().toString().split(" ");
						username = uName[0];
						if(uName.length>1){
							surname = uName[1];
						}
					getAccessToken();
				}catch(Resources.NotFoundException e){
					e.printStackTrace();
				}
		     }
			break;
		}
		
	}
	
	@Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        if(imm != null)
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
   	private void initValidationForm() {
		form = new Form(activity);
		form.addField(EditTextField.using(txtCardNumber)
				.validate(NotEmpty.build(activity))
				.validate(IsCreditCard.build(activity)));

		form.addField(EditTextField.using(txtCVV)
				.validate(NotEmpty.build(activity))
				.validate(IsCVV.build(activity)));

		form.addField(EditTextField.using(txtExpDate)
				.validate(NotEmpty.build(activity)));
	}
    
    /**
     * Launched from MainActivity, so its onActivityResult receives the scan, and the request code
     * tells it which screen is waiting.
     */
    public void onScanPress(){
    	
    	 // This intent is for ADD PAYMENTMETHOD with CARD.IO
    	 Intent scanIntent = new Intent(MainActivity.getInstance(), CardIOActivity.class);
		    // card.io must collect expiry and CVV, skips the postal code, and still allows manual
		    // entry.
		    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
		    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
		    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
		    scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY,false);
	    if(editProfile!=null){
	    	MainActivity.getInstance().startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
	    }else{
	    	MainActivity.getInstance().startActivityForResult(scanIntent, MainActivity.MY_SCAN_REQUEST_CODE_MERCHANT_PROFILE);
	    }
    }
    
    /**
     * Copies a scan into the fields. Expiry is written only when valid and without zero padding,
     * so month 3 of 2040 becomes "3/40". CVV and zip are written only when present.
     */
    public void putSacnedCardData(CreditCard scanResult){
    	System.out.println("in putSacnedCardData = " + scanResult );
		
		txtCardNumber.setText(scanResult.getFormattedCardNumber());
		if(scanResult.isExpiryValid()){
			txtExpDate.setText(scanResult.expiryMonth + "/" + String.valueOf(scanResult.expiryYear).substring(2, 4));				
		}
		if(scanResult.cvv != null){
			txtCVV.setText(scanResult.cvv);
		}
		if(scanResult.postalCode != null){
			txtZipNumber.setText(scanResult.postalCode);
		}    	    	
    }
    
    public String checkDigit(int number){
        // Pads single digits: 7 gives "07", 12 gives "12". Any value at or below 9, negatives
        // included, gets the leading "0".
        return number<=9?"0"+number:String.valueOf(number);
    }
    
    public void getAccessToken(){
		// Shows the progress loader, then posts with no body under tag "ClientToken";
		// OnResultReceived picks up the token.
		MainActivity.getInstance().ProgressDialogShow();
		
		GatherWS.sendPOSTRequest(App.serviceUrl+"customers/"+customerId+"/btclienttoken", null, "ClientToken");				
	}
    
    public void sendPaymentNonceToServer(PaymentMethodNonce paymentNonce){	
		// A null nonce is sent as an empty string; the card number and CVV arguments come from the
		// fields.
		addCreditCard(username,  
					  surname,  
					  txtCardNumber.getText().toString().trim(),  
					  txtCVV.getText().toString(),  
					  txtExpDate.getText().toString(),  
					  txtZipNumber.getText().toString(),
					  paymentNonce==null?"":paymentNonce.getNonce());	
	}
    
    //Sends the name, expiry and zip code with the payment method nonce to add a new credit card for the customer ID.
    //The card number and CVV stay in the app: only the nonce stands for the card.
    private void addCreditCard(String uname, String usurname, String ccnumber, String CVV2, String ccexpiration, String zipcode, String paymentNonce){
    	// This loader is closed by OnGatherWSComplete or OnErrorReceived for the "AddCreditCard"
    	// tag.
    	MainActivity.getInstance().ProgressDialogShow();    	
    	
        try {
        	JSONStringer body = new JSONStringer()
            .object() 
            	.key("accesstoken").value(this.getResources().getString(R.string.access_token)) 
                .key("firstname").value(uname) 
                .key("lastname").value(usurname) 
                .key("expirydate").value(ccexpiration) 
                .key("zip").value(zipcode) 
                .key("paymentmethodnonce").value(paymentNonce) 
            .endObject(); 
    	GatherWS.sendPOSTRequest(App.serviceUrl+"customers/"+customerId+"/creditcard", body, "AddCreditCard");
       
		} catch (JSONException e) {		
			e.printStackTrace();
		}
    }

	@Override
	public void OnResultReceived(JSONObject result, String tag) {
		 // Reads data.clienttoken. A missing key throws JSONException, which leads to the same
		 // error alert as a server failure.
		 if(tag.equals("ClientToken")){
			 try {
				String clienttoken  =  result.getJSONObject("data").getString("clienttoken");
				if(!clienttoken.equals(null)){
					try {
						// The fragment is created once and reused. A later token does not replace
						// it, and MainActivity, as its listener, receives the tokenize outcome.
						if (MainActivity.getInstance().mBraintree == null) {
		                    MainActivity.getInstance().mBraintree = BraintreeFragment.newInstance(MainActivity.getInstance(), clienttoken);
		                    MainActivity.getInstance().mBraintree.addListener(MainActivity.getInstance());
		                }
		           
						 // Uses the raw field text; the expiry is in the MM/YY form the picker or
						 // scan wrote.
						 CardBuilder cardBuilder = new CardBuilder()
							.cardNumber(txtCardNumber.getText().toString())
							.expirationDate(txtExpDate.getText().toString())
							 .cvv(txtCVV.getText().toString())
							.firstName(username)
							.lastName(surname);  
							 
						// Tokenizing is asynchronous; the nonce arrives through the listener added
						// to the fragment.
						Card.tokenize(MainActivity.getInstance().mBraintree, cardBuilder);
					} catch (InvalidArgumentException e) {
						e.printStackTrace();
						OnErrorReceived(result, 0, tag);
                    }
				}
			} catch (JSONException e) {
				e.printStackTrace();
				OnErrorReceived(result, 0, tag);
			}
		 }
		 
		 if(tag.equals("AddCreditCard")){
				try {
					// Reads data.confirmationmsg; if it is missing, the JSONException is only
					// printed and no alert appears.
					String response = result.getJSONObject("data").getString("confirmationmsg");

					if(!response.equals(null)){
						// Reloads the profile so the new card shows there.
						MainActivity.getInstance().loadUserProfile(App.getCustomerId());

					    // hide, not dismiss, keeps the dialog until the alert's OK dismisses it.
					    dialog.hide();

						new AlertDialog.Builder(context)
						.setTitle("success")
						.setMessage(response)
						.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AddCreditCardDialog.this.dialog.dismiss();
							}
						})
						.create()
						.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
		 	}
	}

	@Override
	public void OnErrorReceived(JSONObject result, int httpErrorCode, String tag) {
		// A failed client token ends the adding as a refused card does; the loader shown for it closes here.
		if(tag.equals("AddCreditCard") || tag.equals("ClientToken")){
			// Closes the loader, because OnGatherWSComplete does not close it for "ClientToken".
			MainActivity.getInstance().ProgressDialogDismiss();
			AlertDialog dialog = new AlertDialog.Builder(context)
			.setTitle(context.getString(R.string.error))
			.setMessage(R.string.creditcard_error)
			.setNeutralButton("OK", null)
			.create();
			dialog.show();
		}
	}


	@Override
	public void OnGatherWSComplete(String tag) {
		// Only the add request closes the loader here; after "ClientToken" it stays up while the
		// card is tokenized.
		if(tag.equals("AddCreditCard")){
		MainActivity.getInstance().ProgressDialogDismiss();
		}
	}
	
	/**
	 * Opens the month/year picker on every tap of the expiry field.
	 */
	View.OnClickListener btntxtExpiryDateClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dpd.show();
			dpdOn=true;
		}
	};
	
	/**
	 * Opens the picker when the expiry field gains focus, which covers the first tap.
	 */
	View.OnFocusChangeListener btntxtExpiryDateFocus = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				dpd.show();
				dpdOn=true;
				
			}
		}
	};
	
	private void selectCardAndProceed(View v) {
		// Shows BillSplitPreAuthDialog on the activity's fragment manager before the chosen method
		// is recorded.
		BillSplitPreAuthDialog billSplitPreAuthDialog = new BillSplitPreAuthDialog(context);
		Activity act = (Activity)context;
		billSplitPreAuthDialog.show(act.getFragmentManager(),"BillSplitPreAuthDialog");
		
		paymentMethods = (PaymentMethod) v.getTag();
		// Stores the chosen method in App for other screens to read.
		App.paymentMethods = paymentMethods;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{			
					// Makes sure the current merchant has a JoinedTable before the payment mode is
					// written into it.
					if(App.getCurrentMerchant().getJoined_table() == null){
						App.getCurrentMerchant().setJoined_table(new JoinedTable());
					}
				
					// Type is compared with ==; only ANDROIDPAY sets the mode and requests a
					// token.
					if(paymentMethods.getType() == PaymentMethod.ANDROIDPAY){
							
						System.out.println("ANDROIDPAY PAYMENTMETHOD");
						App.getCurrentMerchant().getJoined_table().setPaymentmode("androidpay");
						requestClientTokenForAndroidPay();
						}			
					// This dialog closes whether or not the Android Pay branch ran; an exception
					// skips this line and only closes the progress loader.
					dialog.dismiss();
				}catch(Exception ee){
					MainActivity.getInstance().ProgressDialogDismiss();
					ee.printStackTrace();
				}
			}
		}).start();
	}
	private void requestClientTokenForAndroidPay() {
		System.out.println("ANDROIDPAY btclienttoken");
		// Uses the tag "ClientTokenForAndroidPay", which neither OnResultReceived nor
		// OnErrorReceived here matches.
		GatherWS.sendPOSTRequest(App.serviceUrl+"customers/"+customerId+"/btclienttoken", null, "ClientTokenForAndroidPay");
	}

}
