/*
 * Provides the profile-editing view, a layout of name, email, birth date, mobile, address,
 * gratuity and saved-card controls, filled from the customer details held by App. Edits go to the
 * server as JSON bodies through GatherWS, each tagged with a method name such as "SaveProfile",
 * "SetTip" or "DeleteCard". OnResultReceived and OnErrorReceived branch on that tag: they reload
 * the profile through the MainActivity singleton, dismiss its shared progress dialog, show the
 * server's message, and rebuild the card list when a "CustomerProfile" result arrives. Photo
 * changes start gallery or camera activities from MainActivity, and updateImage then uploads the
 * chosen picture on a worker thread.
 */
package com.prinovia.consumer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.prinovia.classes.App;
import com.prinovia.classes.Utils;
import com.prinovia.custom.ShowToast;
import com.prinovia.dialogs.AddCreditCardDialog;
import com.prinovia.model.Customer;
import com.prinovia.model.PaymentMethod;
import com.prinovia.model.Reward;
import com.prinovia.services.MyProfileService;
import com.prinovia.utils.GatherWS;
import com.prinovia.utils.JSONTypeAdapter;
import com.prinovia.validation.EditTextField;
import com.prinovia.validation.Form;
import com.prinovia.validation.IsEmail;
import com.prinovia.validation.NotEmpty;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Registers as the GatherWS listener, so request outcomes return here and are matched by the
 * method-name string passed with each request.
 */
public class EditProfileScreen extends LinearLayout implements
		GatherWS.GatherWSListener {

	Button btnEditSave;

	EditText txtEditFirstName, txtEditLastName, txtEditEmail, txtEditBirthDate,
			txtEditLocation1, txtEditLocation2, txtEditCity, txtEditZip;
	EditText txtMobile;

	/**
	 * Set to true whenever the birth date picker is shown, and set back to false by the picker's
	 * OK and Cancel buttons.
	 */
	public boolean dpdOn;
	LinearLayout lnrMainLayout, linearLayot_remove_cards;
	private TextView txtUpdatePhoto;

	private int mYear;
	private int mMonth;
	private int mDay;
	Form form;

	public AddCreditCardDialog addCardDialog;
	DatePickerDialog dpd;

	/**
	 * Each button's tag holds the tip value it stands for, and refreshTip compares those tags with
	 * the stored tip to choose the checked button.
	 */
	RadioButton radioButton0, radioButton18, radioButton20, radioButton22;

	/**
	 * Opens the picker when the birth date field gains focus, so it opens without a separate tap.
	 */
	View.OnFocusChangeListener txtBirthdayFocus = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				dpd.show();
			}
			dpdOn = true;
		}
	};

	String tip;
	/**
	 * A tap on a field that already has focus triggers no focus change, so this click handler
	 * opens the picker as well.
	 */
	View.OnClickListener btntxtBirthdayClick = new View.OnClickListener() {
		public void onClick(View v) {
			dpd.show();
			dpdOn = true;
		}
	};
	public ImageView imguser;

	String selectedImagePath;

	private Bitmap bitmap;

	private String TAG = getClass().getName();

	String id;

	String email;

	String state;

	public Bitmap imageBitMap;

	/**
	 * Casts the context to MainActivity, so the view must be hosted by that activity. The photo
	 * dialog opens only while its search is closed.
	 */
	OnClickListener imguserClick = new OnClickListener() {

		public void onClick(View v) {
			MainActivity act = (MainActivity) context;
			if (!act.isSearchOpen()) {
				Log.d(TAG, String.valueOf(act.isSearchOpen()))
						;
				ShowImageDialog();
			}
		}
	};

	private Context context;
	RadioGroup rg_available_cards;
	private TextView tv_no_card_label;
	Activity act;
	

	/**
	 * Field initializers run before this body, so customerId already holds App.getCustomerId()
	 * when the analytics events below are built.
	 */
	public EditProfileScreen(Context context, Bitmap _imageBitMap) {
		super(context);
		
		Bundle params = new Bundle();
		params.putString(
				context.getResources().getString(R.string.fb_event_customerid),
				customerId);
		AppEventsLogger logger = AppEventsLogger.newLogger(
				MainActivity.getInstance(),
				MainActivity.getInstance().getResources()
						.getString(R.string.facebook_app_id));

		logger.logEvent(
				context.getResources().getString(
						R.string.fb_event_user_profile_edit), params);
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put(
				context.getResources().getString(R.string.fb_event_customerid),
				customerId);
		
		//Log event to flurry
		FlurryAgent.logEvent(context.getResources().getString(R.string.fb_event_user_profile_edit), articleParams);
		
		
		this.context = context;
		// The context must be an Activity, since it is cast here and again for fragment managers,
		// queries and UI-thread posts.
		this.act = (Activity) this.context;

		this.imageBitMap = _imageBitMap;
		// The layout must be inflated before InitFields, which looks up every child view by id.
		inflate(context, R.layout.activity_edit_profile, this);

		// Today's date is the picker default when no birth date is stored. mMonth is 1-based, as
		// InitFields reads a stored birth date.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// The birth date defaults above must be set first, because InitFields builds the picker
		// from mYear, mMonth and mDay.
		InitFields();
		// When App's flag is false, MainActivity's camera check is called again. ShowImageDialog
		// later stores its result.
		if (!App.isCameraEnabled) {
			MainActivity.getInstance().isCameraEnabled();
		}
	}

	/**
	 * Binds the views, fills them from App's customer details, builds the birth date picker, then
	 * sets up validation. OnErrorReceived also calls it, and each call resets the fields to the
	 * stored details.
	 */
	private void InitFields() {

		btnEditSave = (Button) findViewById(R.id.btnEditSave);
		btnEditSave.setOnClickListener(btnEditSaveClick);

		txtUpdatePhoto = (TextView) findViewById(R.id.txtUpdatePhoto);
		imguser = (ImageView) findViewById(R.id.imguser);

		if (this.imageBitMap != null) {
			imguser.setImageBitmap(imageBitMap);
		}

		txtUpdatePhoto.setOnClickListener(imguserClick);

		lnrMainLayout = (LinearLayout) findViewById(R.id.lnrMainLayout);
		txtEditFirstName = (EditText) findViewById(R.id.txtEditFirstName);
		txtEditLastName = (EditText) findViewById(R.id.txtEditLastName);
		txtEditEmail = (EditText) findViewById(R.id.txtEditEmail);
		txtEditBirthDate = (EditText) findViewById(R.id.txtEditBirthDate);
		txtEditBirthDate.setOnFocusChangeListener(txtBirthdayFocus);
		txtEditBirthDate.setOnClickListener(btntxtBirthdayClick);
		txtEditLocation1 = (EditText) findViewById(R.id.txtEditLocation);
		txtEditLocation2 = (EditText) findViewById(R.id.txtEditLocation2);

		txtEditCity = (EditText) findViewById(R.id.txtEditCity);

		txtEditZip = (EditText) findViewById(R.id.txtEditZip);
		txtMobile = (EditText) findViewById(R.id.txtEditMobile);

		TextView lblFstName = (TextView) findViewById(R.id.lbl_first_name);
		TextView lblLstName = (TextView) findViewById(R.id.lbl_last_name);
		TextView lblEmail = (TextView) findViewById(R.id.lbl_email);
		TextView lblDob = (TextView) findViewById(R.id.lbl_birth_date);
		TextView lblLocation = (TextView) findViewById(R.id.lbl_location);

		TextView txtView_add_card = (TextView) findViewById(R.id.txtView_add_card);
		tv_no_card_label = (TextView) findViewById(R.id.tv_no_card_label);

		TextView lbl_gratuity = (TextView) findViewById(R.id.lbl_gratuity);

		// Replaces the value from the field initializer with the id from the stored customer
		// details. AddCreditCardDialog receives this value.
		customerId = String.valueOf(App.getCustomerDetails().getId());
		tip = String.valueOf(App.getCustomerDetails().getTip());
		rg_available_cards = (RadioGroup) findViewById(R.id.radioGroup_available_cars);
		linearLayot_remove_cards = (LinearLayout) findViewById(R.id.linearLayot_remove_cards);

		// Needs rg_available_cards and linearLayot_remove_cards, which are looked up just above.
		BindCards();

		txtView_add_card.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				// A new dialog is built on each tap and receives this screen as its listener.
				addCardDialog = new AddCreditCardDialog(context, customerId,
						EditProfileScreen.this);

				Activity act = (Activity) context;
				addCardDialog.show(act.getFragmentManager(), null);
			}
		});

		RadioGroup radioGroup_gratuity = (RadioGroup) findViewById(R.id.radioGroup_gratuity);

		radioButton0 = (RadioButton) findViewById(R.id.radioButton_zero);
		radioButton18 = (RadioButton) findViewById(R.id.radioButton_fifteen);
		radioButton20 = (RadioButton) findViewById(R.id.radioButton_eighteen);
		radioButton22 = (RadioButton) findViewById(R.id.radioButton_twenty);
		radioButton0.setTag("0");
		radioButton18.setTag("18");
		radioButton20.setTag("20");
		radioButton22.setTag("22");

		// Runs before the group's change listener is attached, so showing the stored tip on first
		// setup sends no SetTip request.
		refreshTip(tip);

		radioGroup_gratuity
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each case sends the same value as the tapped button's tag, so the
						// server's tip and refreshTip's matching stay in step.
						switch (checkedId) {
						case R.id.radioButton_zero:
							changeTip("0");
							break;
						case R.id.radioButton_fifteen:
							changeTip("18");
							break;
						case R.id.radioButton_eighteen:
							changeTip("20");
							break;
						case R.id.radioButton_twenty:
							changeTip("22");
							break;

						default:
							break;
						}
					}
				});

		lblFstName.setTypeface(App.SemiBoldFont(context));
		lblFstName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// versionClick starts at 1, and taps one to four raise it to 5. The fifth tap
				// shows the version alert and resets the count to 1, so the alert shows on every
				// fifth tap.
				if (versionClick == 5) {

					try {
						PackageInfo pInfo = context.getPackageManager()
								.getPackageInfo(context.getPackageName(), 0);
						String version = pInfo.versionName;
						int build = pInfo.versionCode;

						Utils.showAlert(context, "Version : " + version
								+ ", " + "Build No : " + build);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					versionClick = 1;
				} else {
					versionClick++;
				}

			}
		});
		lblLstName.setTypeface(App.SemiBoldFont(context));
		lblLstName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// crashClick starts at 1 and is never reset. The fifth tap throws a
				// RuntimeException on purpose to test crash reporting.
				if (crashClick == 5) {
					throw new RuntimeException(
							"This is a forced crash to test crash reporting.");
				} else {
					crashClick++;
				}

			}
		});
		lblEmail.setTypeface(App.SemiBoldFont(context));
		lblDob.setTypeface(App.SemiBoldFont(context));
		lblLocation.setTypeface(App.SemiBoldFont(context));

		btnEditSave.setTypeface(App.LightFont(context));
		txtEditFirstName.setTypeface(App.LightFont(context));
		txtEditLastName.setTypeface(App.LightFont(context));
		txtEditEmail.setTypeface(App.LightFont(context));
		txtEditBirthDate.setTypeface(App.LightFont(context));
		txtEditLocation1.setTypeface(App.LightFont(context));
		txtEditLocation2.setTypeface(App.LightFont(context));

		txtEditCity.setTypeface(App.LightFont(context));
		txtEditZip.setTypeface(App.LightFont(context));
		txtMobile.setTypeface(App.LightFont(context));

		lbl_gratuity.setTypeface(App.LightFont(context));

		try {
			txtEditFirstName.setText(App.getCustomerDetails().getFirstname());
			txtEditLastName.setText(App.getCustomerDetails().getLastname());
			txtMobile.setText(App.getCustomerDetails().getPhone());

			// The field and picker use the stored date only when it has three slash-separated
			// digit groups. Any other value leaves the field empty.
			if (App.getCustomerDetails().getDob() != null
					&& App.getCustomerDetails().getDob().matches("\\d+/\\d+/\\d+")) {
				// date of birth is stored as MM/dd/yyyy
				String dSections[] = App.getCustomerDetails().getDob()
						.split("/");
				// The stored birth date is split as MM/dd/yyyy, so mMonth holds the 1-based month.
				// "03/07/1990" gives mMonth 3, mDay 7 and mYear 1990. A value without three
				// numeric parts is left out of the field, and the picker starts at today's date.
				mDay = Integer.valueOf(dSections[1]);
				mMonth = Integer.valueOf(dSections[0]);
				mYear = Integer.valueOf(dSections[2]);
				txtEditBirthDate.setText(dSections[0] + "/" + dSections[1]
						+ "/" + dSections[2]);
			}

			// holo light theme on API 24+
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)

				dpd = new DatePickerDialog(context,
						DatePickerDialog.THEME_HOLO_LIGHT, null, mYear,
						mMonth - 1, mDay);
			else
				dpd = new DatePickerDialog(context, null, mYear, mMonth - 1,
						mDay);

			// The picker above receives mMonth - 1 because DatePickerDialog counts months from 0.
			// A stored mMonth of 3 opens the picker on March.
			dpd.setCanceledOnTouchOutside(false);
			// The dialog was built with a null date listener, so OK reads the picker and passes
			// its values to mDateSetListener by hand.
			dpd.setButton(DatePickerDialog.BUTTON_POSITIVE, context.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dpdOn = false;
							DatePicker pd = dpd.getDatePicker();
							mDateSetListener.onDateSet(pd, pd.getYear(), pd.getMonth(), pd.getDayOfMonth());
						}
					});
			// Cancel leaves the field and mYear, mMonth and mDay as they were.
			dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel_button_txt),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dpdOn = false;
						}
					});
			// Back dismisses the dialog and returns true, consuming the key. All other keys return
			// false and get the default handling.
			dpd.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean ok = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						ok = true;
						
					}
					return ok;
				}
			});
			
			// Cancelable, but a touch outside the dialog does not cancel it, as set above.
			dpd.setCancelable(true);
			dpd.setTitle("");
			
			// hide the year picker of the dialog's DatePicker via reflection
			try {
			    // Looks for the dialog's "mDatePicker" field, then for a "mYearPicker" or
			    // "mYearSpinner" field on the DatePicker class, and hides that view. If a name is
			    // missing nothing is hidden, and any exception is ignored, so the year stays
			    // visible.
			    Field f[] = dpd.getClass().getDeclaredFields();
			    for (Field field : f) {
			        if (field.getName().equals("mDatePicker")) {
			            field.setAccessible(true);
			            DatePicker datePicker = (DatePicker) field.get(dpd);
			            Field datePickerFields[] = field.getType().getDeclaredFields();
			            for (Field datePickerField : datePickerFields) {
			                if ("mYearPicker".equals(datePickerField.getName()) || "mYearSpinner".equals(datePickerField.getName())) {
			                	datePickerField.setAccessible(true);
			                    Object yearPicker = new Object();
			                    yearPicker = datePickerField.get(datePicker);
			                    ((View) yearPicker).setVisibility(View.GONE);
			                }
			            }
			        }

			    }
			} catch(Exception ex) {

			}
			
			// An exception anywhere in this try block skips the rest of the filling, including
			// these address fields, but validation is still set up below.
			txtEditCity.setText(App.getCustomerDetails().getCity());
			txtEditEmail.setText(App.getCustomerDetails().getEmail());
			txtEditZip.setText(App.getCustomerDetails().getZip());
			txtEditLocation1.setText(App.getCustomerDetails().getAddress());
			txtEditLocation2.setText(App.getCustomerDetails().getAddress2());

		} catch (Exception e) {
			e.printStackTrace();
		}

		initValidationForm();
	}

	/**
	 * Email gets two rules, not empty and valid format. First name and birth date must not be
	 * empty. Last name, mobile and address have no rules.
	 */
	private void initValidationForm() {
		Activity act = (Activity) context;
		form = new Form(act);

		form.addField(EditTextField.using(txtEditFirstName).validate(
				NotEmpty.build(context)));
		form.addField(EditTextField.using(txtEditEmail).validate(
				NotEmpty.build(context)));
		form.addField(EditTextField.using(txtEditEmail).validate(
				IsEmail.build(context)));
		form.addField(EditTextField.using(txtEditBirthDate).validate(
				NotEmpty.build(context)));

	}

	/**
	 * Builds the save request only when every form rule passes. An invalid form sends nothing and
	 * shows no loader.
	 */
	OnClickListener btnEditSaveClick = new OnClickListener() {

		public void onClick(View v) {

			// Closes the soft keyboard before validation messages or the loader appear.
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(lnrMainLayout.getApplicationWindowToken(), 0);

			if (form.isValid()) {

				try {
					JSONStringer body = new JSONStringer()
							.object()
							.key("accesstoken")
							.value(getResources()
									.getString(R.string.access_token))
							.key("firstname")
							.value(txtEditFirstName.getText().toString())
							.key("lastname")
							.value(txtEditLastName.getText().toString())
							.key("dateofbirth")
							.value(txtEditBirthDate.getText().toString())
							.key("address")
							.value(txtEditLocation1.getText().toString())
							.key("address2")
							.value(txtEditLocation2.getText().toString())
							.key("city").value(txtEditCity.getText().toString())
							.key("zip").value(txtEditZip.getText().toString())
							.key("phone").value(txtMobile.getText().toString())
							.key("state")
							.value(state).endObject();

					// Uses App.getCustomerId() for the path, not this view's customerId field.
					String saveProfileWS = App.serviceUrl + "customers/"
							+ App.getCustomerId();
					// The "SaveProfile" tag makes OnResultReceived reload the profile and show the
					// server's confirmation message.
					GatherWS.sendPUTRequest(saveProfileWS, body, "SaveProfile");

				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Runs outside the try block, so the loader appears whenever the form is valid.
				// The SaveProfile result or error path dismisses it.
				displayActivityLoader();
			}

		}
	};

	/**
	 * Sends only the access token and the tip value. No loader is shown, and the "SetTip" result
	 * triggers a profile reload.
	 */
	public void changeTip(String _tip) {
		try {
			JSONStringer body = new JSONStringer()
					.object()
					.key("accesstoken")
					.value(getResources().getString(R.string.access_token))
					.key("tip").value(_tip).endObject();

			String setTipWS = App.serviceUrl + "customers/"
					+ App.getCustomerId();
			GatherWS.sendPUTRequest(setTipWS, body, "SetTip");
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Checks the button whose tag equals tip and unchecks the rest. A tip of "20" checks
	 * radioButton20. A value matching no tag leaves all four unchecked.
	 */
	public void refreshTip(String tip) {

		ArrayList<RadioButton> rdTip = new ArrayList();

		rdTip.add(radioButton0);
		rdTip.add(radioButton18);
		rdTip.add(radioButton20);
		rdTip.add(radioButton22);

		for (RadioButton rdB : rdTip) {
			rdB.setChecked(rdB.getTag().equals(tip));
			rdB.setSelected(rdB.isChecked());
		}
	}

	/**
	 * Rebuilds the card list from App's stored payment methods. Each card is a text row in
	 * rg_available_cards, matched by a "remove" link in linearLayot_remove_cards.
	 */
	public void BindCards() {
		try {

			// Clears the group listener before the children are removed and rebuilt.
			rg_available_cards.setOnCheckedChangeListener(null);
			// remove all elements from view
			int j = rg_available_cards.getChildCount();
			// Always removes index 0, because the remaining children shift down after each
			// removal. The count is read once before the loop.
			for (int i = 0; i < j; i++) {
				rg_available_cards.removeViewAt(0);
			}

			j = linearLayot_remove_cards.getChildCount();
			for (int i = 0; i < j; i++) {
				linearLayot_remove_cards.removeViewAt(0);
			}

			// A null or empty array shows the no-card label instead of any rows.
			if (App.getCustomerDetails().getPaymentmethods() != null
					&& App.getCustomerDetails().getPaymentmethods().length > 0) {

				tv_no_card_label.setVisibility(GONE);

				for (PaymentMethod pm : App.getCustomerDetails()
						.getPaymentmethods()) {

					// Rows are built with the MainActivity singleton as context, not this view's
					// context.
					TextView rb = new TextView(
							MainActivity.getInstance());

					TextView tv_remove = new TextView(
							MainActivity.getInstance());

					rb.setTypeface(App.LightFont(MainActivity.getInstance()));
					rb.setTextColor(MainActivity.getInstance().getResources()
							.getColor(R.color.black_color));

					tv_remove.setTypeface(App.LightFont(MainActivity
							.getInstance()));
					tv_remove.setTextColor(MainActivity.getInstance()
							.getResources().getColor(R.color.app_blue_color));
					tv_remove.setText(Html.fromHtml("<u>"
							+ MainActivity.getInstance().getResources()
									.getString(R.string.remove_txt) + "</u>"));

					tv_remove.setTextSize(12);
					tv_remove.setPadding(Utils.dp2px(15), Utils.dp2px(6), 0, Utils.dp2px(8));
					tv_remove.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
					// The card id is kept as the link's tag, so the click handler knows which card
					// to delete.
					tv_remove.setTag(pm.getId());

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					params.setMargins(Utils.dp2px(10), Utils.dp2px(10), Utils.dp2px(10),
							Utils.dp2px(10));
					tv_remove.setLayoutParams(params);

					tv_remove.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							deleteCard(v.getTag().toString());

						}
					});

					try {
						// The card id is also used as the row's view id. A failure here is logged
						// and the row is still added.
						rb.setId(pm.getId());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					rb.setTag("  " + pm.getSupplier() + " XXXX - "
							+ pm.getCardnumber());
					rb.setText("  " + pm.getSupplier() + " XXXX - "
							+ pm.getCardnumber());
					rb.setTextSize(14);
					rb.setEllipsize(TextUtils.TruncateAt.MIDDLE);
					rb.setSingleLine(true);
					
					rb.setPadding(0, Utils.dp2px(6), 0, Utils.dp2px(8));
					
					// Rows and links are added in the same order, so the nth link lines up with
					// the nth card.
					rg_available_cards.addView(rb);
					linearLayot_remove_cards.addView(tv_remove);

				}
			} else {

				tv_no_card_label.setVisibility(View.VISIBLE);
				tv_no_card_label.setTypeface(App.LightFont(MainActivity
						.getInstance()));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Shows the loader before sending. The "DeleteCard" result or error path dismisses it, and a
	 * reload rebuilds the card list.
	 */
	private void deleteCard(String cardId) {
		displayActivityLoader();

		try {
			JSONStringer body = new JSONStringer()
					.object()
					.key("accesstoken")
					.value(MainActivity
							.getInstance()
							.getResources()
							.getString(R.string.access_token)).endObject();

			String cardDeleteApiUrl = App.serviceUrl + "customers/"
					+ App.getCustomerId() + "/creditcard/" + cardId;
			GatherWS.sendDELETERequest(cardDeleteApiUrl, body, "DeleteCard");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Takes the Uri of a picked or captured image, loads a correctly oriented bitmap and uploads
	 * it on a worker thread. A null Uri does nothing.
	 */
	public void updateImage(Uri selectedImageUri) {
		try {

			if (selectedImageUri != null) {
				Log.d(TAG, "In update image");
				String filePath = null;
				String filemanagerstring = selectedImageUri.getPath();

				// Prefers the file path from the MediaStore data column and falls back to the
				// Uri's own path.
				selectedImagePath = getPath(selectedImageUri);

				if (selectedImagePath != null) {
					filePath = selectedImagePath;
				} else if (filemanagerstring != null) {
					filePath = filemanagerstring;
				} else {
					ShowToast.Show(context, "Unknown path");
				}

				if (filePath != null) {

					bitmap = Utils.getCorrectlyOrientedImage(context,
							selectedImageUri);

					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

				} else {
					// With no usable path, bitmap is cleared before the upload thread starts.
					bitmap = null;
				}

				// The worker thread dismisses this progress dialog on both success and failure.
				MainActivity.getInstance().ProgressDialogShow();
				Thread thread = new Thread(runnableUpdateImage);
				thread.start();
			}

		} catch (Exception e) {
			ShowToast.Show(context, "Internal error");
		}
	}

	/**
	 * When the query returns no cursor, no data column or no row, the result is null and the
	 * caller falls back to the Uri's own path.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		String path = null;

		Activity act = (Activity) context;
		Cursor cursor = act.managedQuery(uri, projection, null, null, null);

		if (cursor != null) {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index >= 0 && cursor.moveToFirst())
				path = cursor.getString(column_index);
		}
		return path;
	}

	/**
	 * Runs on the thread started by updateImage. The upload blocks there, and view changes are
	 * posted back to the UI thread.
	 */
	Runnable runnableUpdateImage = new Runnable() {
		@Override
		public void run() {
			try {

				final MyProfileService myProfileService = new MyProfileService(
						context);
				myProfileService.uploadFile(bitmap, App.getCustomerId());
				
				displayActivityLoader();

				Activity act = (Activity) context;
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imguser.setImageBitmap(bitmap);
						// Marks the stored profile as stale, so a later profile load fetches fresh
						// data.
						App.shouldRefreshUserProfileData = true;
						imguser.invalidate();
						MainActivity.getInstance().ProgressDialogDismiss();
					}
				});

			} catch (final Exception e) {
				// The exception message goes to the UI thread in a final local, because the posted
				// Runnable can only capture final values.
				final String error = e.getMessage();
				Activity act = (Activity) context;
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MainActivity.getInstance().ProgressDialogDismiss();
						ShowToast.Show(context, error);
					}
				});
			}
		}
	};
	/**
	 * Tap counters for the hidden version alert and the test crash on the name labels.
	 */
	private int versionClick = 1;
	private int crashClick = 1;

	private void ShowImageDialog() {
		// Refreshes App's camera flag on every photo request, so a permission granted later takes
		// effect.
		App.isCameraEnabled = MainActivity.getInstance().isCameraEnabled();
		if (!App.isCameraEnabled) {
			new AlertDialog.Builder(context)
					.setTitle("")
					.setMessage(
							"Please enable your camera to upload a new profile picture.")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		} else {
			// Change profile picture dialog
			AlertDialog.Builder b = new AlertDialog.Builder(context);

			b.setTitle("Change profile picture");

			b.setCancelable(true);

			Drawable dr = getResources().getDrawable(R.drawable.app_icon);
			dr.setBounds(0, 0, 25, 25);
			b.setIcon(dr);

			// The item index chosen here selects the branch below: 0 opens the gallery and 1 opens
			// the camera.
			String[] types = { "Chose from Gallery", "Take photo" };

			b.setItems(types, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					switch (which) {
					case 0:
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						MainActivity
								.getInstance()
								.startActivityForResult(
										Intent.createChooser(intent,
												"Select Picture"), 2);
						break;
					case 1:
						Intent cameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						MainActivity.getInstance().startActivityForResult(
								cameraIntent, 3);
						break;
					}
				}

			});
			b.show();
		}
	}

	/**
	 * Pads values up to 9 with a leading zero: 7 gives "07" and 12 gives "12".
	 */
	public String checkDigit(int number) {
		return number <= 9 ? "0" + number : String.valueOf(number);
	}

	private void displayActivityLoader() {

		MainActivity.getInstance().ProgressDialogShow();
	}

	/**
	 * Initialized before the constructor body runs, so the analytics calls there can use it.
	 * InitFields later overwrites it.
	 */
	private String customerId = App.getCustomerId();

	/**
	 * Receives a 0-based month from the picker, and mMonth keeps that value after a pick.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			// Adds 1 back for display. A pick of 7 March 1990 arrives as monthOfYear 2 and shows
			// "03/07/1990", the same format InitFields parses.
			txtEditBirthDate.setText(new StringBuilder()
					.append(checkDigit(mMonth + 1)).append("/")
					.append(checkDigit(mDay)).append("/").append(mYear));
		}

	};

	/**
	 * Called with the tag of a finished request. "SetTip" is checked on its own, and the other
	 * tags form one chain, so each request runs one branch.
	 */
	public void OnResultReceived(JSONObject returnJson, String methodName) {

		if (methodName.equals("SetTip")) {

			MainActivity.getInstance().loadUserProfile(App.getCustomerId());

		}

		// Both the save and delete branches expect data.confirmationmsg. If it is missing, the
		// JSONException is logged and no alert shows, but the loader is already dismissed.
		if (methodName.equals("SaveProfile")) {

			MainActivity.getInstance().loadUserProfile(App.getCustomerId());

			MainActivity.getInstance().ProgressDialogDismiss();

			try {
				new AlertDialog.Builder(context)
						.setTitle(R.string.success)
						.setMessage(
								returnJson.getJSONObject("data").getString(
										"confirmationmsg"))
						.setCancelable(true)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								}).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (methodName.equals("DeleteCard")) {

			MainActivity.getInstance().loadUserProfile(App.getCustomerId());

			MainActivity.getInstance().ProgressDialogDismiss();

			try {
				new AlertDialog.Builder(context)
						.setTitle(R.string.success)
						.setMessage(
								returnJson.getJSONObject("data").getString(
										"confirmationmsg"))
						.setCancelable(true)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								}).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (methodName.equals("CustomerProfile")) {

			// Skips the paymentmethods and rewards fields while parsing, because the server nests
			// those arrays one level deeper, inside objects.
			Gson gson = new GsonBuilder()
			.registerTypeAdapter(Boolean.class,
					JSONTypeAdapter.booleanAsIntAdapter)
			.registerTypeAdapter(boolean.class,
					JSONTypeAdapter.booleanAsIntAdapter)
			.setExclusionStrategies(new ExclusionStrategy() {
				@Override
				public boolean shouldSkipClass(Class<?> clazz) {
					return false;
				}

				@Override
				public boolean shouldSkipField(FieldAttributes f) {
					return f.getName().equals("paymentmethods")
							|| f.getName().equals("rewards");
				}
			}).serializeNulls().create();
			
				Customer customerInfo;
				try {
					customerInfo = gson.fromJson(returnJson.getString("data"),
							Customer.class);

					// Rewards come from data.rewards.reward and cards from
					// data.paymentmethods.paymentmethods. Any missing level throws, and the stored
					// details are then left unchanged.
					customerInfo.setRewards(gson.fromJson(returnJson
							.getJSONObject("data").getJSONObject("rewards")
							.getString("reward"), Reward[].class));
					customerInfo.setPaymentmethods(gson.fromJson(returnJson
							.getJSONObject("data")
							.getJSONObject("paymentmethods")
							.getString("paymentmethods"), PaymentMethod[].class));
					// Card rows are rebuilt only after the new details are stored, because
					// BindCards reads them from App.
					App.setCustomerDetails(customerInfo);

					BindCards();

				} catch (Exception e) {
					e.printStackTrace();
				}
				
		}

	}

	@Override
	public void OnErrorReceived(JSONObject result, int httpErrorCode,
			String methodName) {

		// Resets every field to the stored details and rebuilds the cards, picker and form before
		// the error is shown.
		InitFields();
		if (methodName.equals("SetTip") || methodName.equals("SaveProfile")
				|| methodName.equals("DeleteCard")
				|| methodName.equals("CustomerProfile")) {
			try {
				// A missing "message" key goes to the catch block, which still dismisses the
				// loader.
				String msg = result.getString("message");
				// An empty message shows no alert, but the loader is still dismissed, as it is
				// when the message is missing.
				if (msg.length() > 0)
					Utils.showAlert(context, msg);
				MainActivity.getInstance().ProgressDialogDismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				MainActivity.getInstance().ProgressDialogDismiss();
			}
		}

	}

	@Override
	public void OnGatherWSComplete(String result) {

	}

}
