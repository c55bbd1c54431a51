/*
 * Robolectric tests that log in as the first customer of the test backend, open the side menu's
 * profile screen and its edit screen inside MainActivity, then check what is shown and saved. The
 * field main is filled by open() on its first call in each test, and openEdit() builds on open(),
 * so every test starts with one of them. Views are found through screen(), the first child of
 * main_content, and read as space-joined text. Saves are checked on the screen after a reload, or
 * from the backend's JSON through json().
 */
package com.prinovia.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinovia.AppTestBase;
import com.prinovia.classes.App;
import com.prinovia.merchant.SocialWebViewScreen;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

/** Profile, profile editing, default tip, photo and saved cards, from the menu's "Profile". */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTestBase {
	/**
	 * Null until open() first runs; JUnit makes a fresh instance for each test, so each test logs
	 * in exactly once.
	 */
	MainActivity main;

	@Test
	public void profileShowsDetailsCardAndHistory() throws Exception {
		open();
		// History rows load asynchronously, so the checks wait until all three rows are present.
		waitFor("history", () -> ((ViewGroup) main.findViewById(R.id.payment_history)).getChildCount() == 3);
		// text() joins with one space, so this reads first name, last name, e-mail, birthday, cash
		// back and primary card in that order.
		assertEquals("Jane Doe jane@example.com Apr 12, 1988 $12.50 Visa xxx - 1111",
				text(screen(), R.id.txtUserName, R.id.txtUserLastName, R.id.lblEmail, R.id.lblBirthday, R.id.txtCashBack, R.id.primary_pm));
		// findViewById returns the first match, so these fields come from the first history row;
		// the separator is one space, so the rest of the gap before the amount comes from the
		// field texts themselves.
		assertEquals("Windy Bean Cafe   $18.40 03/09/2024", text(screen(), R.id.textView_merchant_name, R.id.textView_amount, R.id.textView_date));
		assertEquals(main.findViewById(R.id.main_content).getWidth(), screen().getWidth());
		click(main, R.id.LinearLayout_term_and_cond_privacy);
		assertTrue(screen() instanceof SocialWebViewScreen);
		// The web screen's first child is the WebView, and its shadow records the last URL it was
		// asked to load; the test then fetches that URL itself.
		String terms = shadowOf((WebView) ((ViewGroup) screen()).getChildAt(0)).getLastLoadedUrl();
		assertTrue(new String(new URL(terms).openStream().readAllBytes()).contains("Terms"));
	}

	@Test
	public void editedProfileIsSavedAndShown() {
		openEdit();
		// An empty first name must stop the save and put an error on the field instead.
		type(main, R.id.txtEditFirstName, "");
		click(main, R.id.btnEditSave);
		assertNotNull(((TextView) main.findViewById(R.id.txtEditFirstName)).getError());
		type(main, R.id.txtEditFirstName, "Janet");
		type(main, R.id.txtEditBirthDate, "05/06/1990");
		type(main, R.id.txtEditLocation, "1 Main St");
		type(main, R.id.txtEditCity, "Evanston");
		type(main, R.id.txtEditZip, "60201");
		type(main, R.id.txtEditMobile, "3125550100");
		click(main, R.id.btnEditSave);
		assertEquals("Your profile has been updated.", alert());
		// The save is asynchronous; the cached customer details in App change only once the
		// reloaded profile arrives.
		waitFor("profile reloaded", () -> App.getCustomerDetails().getFirstname().equals("Janet"));
		open();
		// The typed birth date 05/06/1990 is shown as "May 06, 1990", so the field is read as
		// month/day/year.
		assertEquals("Janet May 06, 1990", text(screen(), R.id.txtUserName, R.id.lblBirthday));
		click(main, R.id.lblEditProfile);
		assertEquals("1 Main St Evanston 60201 3125550100", text(screen(), R.id.txtEditLocation, R.id.txtEditCity, R.id.txtEditZip, R.id.txtEditMobile));
	}

	@Test
	public void chosenTipComesBack() {
		openEdit();
		main.findViewById(R.id.radioButton_twenty).performClick();
		// The radio button alone stores the tip, without Save; the test waits for the cached
		// details to report 22.
		waitFor("profile reloaded", () -> App.getCustomerDetails().getTip() == 22);
		open();
		click(main, R.id.lblEditProfile);
		assertTrue(((RadioButton) main.findViewById(R.id.radioButton_twenty)).isChecked());
	}

	@Test
	public void photoFromGalleryIsUploadedAndShown() throws Exception {
		openEdit();
		click(main, R.id.txtUpdatePhoto);
		// Without the camera permission, the tap only shows this alert and no chooser.
		assertEquals("Please enable your camera to upload a new profile picture.", alert());
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		click(main, R.id.txtUpdatePhoto);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is the gallery entry, which the next line picks.
		assertEquals("Chose from Gallery, Take photo", String.join(", ", shadowOf(choice).getItems()));
		shadowOf(choice).clickOnItem(0);
		// The picker started for a result; passing the same intent back to receiveResult routes
		// the reply to that request.
		Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 40 by 30 PNG: width 40 identifies it on screen, and height 30 identifies the copy
		// stored by the backend.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		// The supplier makes a new stream for each open, so the app can read the picture more than
		// once.
		shadowOf(app().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
		ImageView shown = main.findViewById(R.id.imguser);
		waitFor("photo shown", () -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40);
		// The backend's imageurl for customer 1 is downloaded and decoded to prove the uploaded
		// picture is the one picked.
		try (InputStream in = new URL(json("customers/1").get("imageurl").getAsString()).openStream()) {
			assertEquals(30, BitmapFactory.decodeStream(in).getHeight());
		}
	}

	@Test
	public void addedCardIsSavedAndListed() {
		openEdit();
		addCard("4012 8888 8888 1881");
		assertEquals("Your card has been added.", alert());
		// The new card is listed after the two existing ones, in the "XXXX - last four" form of
		// the edit screen.
		waitFor("card listed", () -> cards().equals("Visa XXXX - 1111 MasterCard XXXX - 4444 Visa XXXX - 1881"));
	}

	@Test
	public void invalidCardShowsCardError() {
		openEdit();
		// This number differs from a common valid test number only in its last digit.
		addCard("4111 1111 1111 1112");
		assertEquals(main.getString(R.string.creditcard_error), alert());
		// The backend still holds two payment methods, so the rejected card was not stored.
		assertEquals(2, json("customers/1").getAsJsonObject("paymentmethods").getAsJsonArray("paymentmethods").size());
	}

	@Test
	public void scannedCardFillsTheDialog() {
		openEdit();
		click(main, R.id.txtView_add_card);
		// Stands in for card.io returning a scan to the request code the screen uses.
		shadowOf(main).callOnActivityResult(MainActivity.MY_SCAN_REQUEST_CODE, CardIOActivity.RESULT_CARD_INFO,
				new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("4012888888881881", 11, 2031, "321", "60601", null)));
		Dialog d = ((EditProfileScreen) screen()).addCardDialog.getDialog();
		// The scan fills the dialog: the number in groups of four, expiry 11/2031 as "11/31", then
		// CVV and postal code.
		assertEquals("4012 8888 8888 1881 11/31 321 60601", text(d.getWindow().getDecorView(), R.id.txtCardNumber, R.id.txtExpDate, R.id.txtCVV, R.id.txtZipNumber));
	}

	@Test
	public void removedCardLeavesTheRest() {
		openEdit();
		ViewGroup removeLinks = main.findViewById(R.id.linearLayot_remove_cards);
		// The first remove link belongs to the first card, Visa 1111, so only the MasterCard
		// remains.
		removeLinks.getChildAt(0).performClick();
		assertEquals("Your card has been removed.", alert());
		waitFor("card removed", () -> cards().equals("MasterCard XXXX - 4444"));
	}

	/**
	 * Needs the edit screen to be showing, since it casts screen() to EditProfileScreen; the
	 * postal code is left empty.
	 */
	void addCard(String number) {
		click(main, R.id.txtView_add_card);
		Dialog d = ((EditProfileScreen) screen()).addCardDialog.getDialog();
		((TextView) d.findViewById(R.id.txtNameOnCard)).setText("Jane Doe");
		((TextView) d.findViewById(R.id.txtCardNumber)).setText(number);
		((TextView) d.findViewById(R.id.txtExpDate)).setText("12/30");
		((TextView) d.findViewById(R.id.txtCVV)).setText("123");
		d.findViewById(R.id.btnAddCreditCard).performClick();
	}

	String cards() {
		// text(ViewGroup) puts a space after every child, so trim drops the trailing one.
		return text(main.findViewById(R.id.radioGroup_available_cars)).trim();
	}

	String alert() {
		// A one-element array lets the lambda hand the found dialog back out.
		AlertDialog[] a = new AlertDialog[1];
		// Requiring a showing dialog with a message skips a dismissed dialog left by an earlier
		// call and waits for the new one.
		waitFor("alert", () -> (a[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && a[0].isShowing() && shadowOf(a[0]).getMessage().length() > 0);
		// Dismissing it keeps this dialog from satisfying the next alert() call.
		a[0].dismiss();
		return shadowOf(a[0]).getMessage().toString();
	}

	JsonObject json(String path) {
		try (InputStream in = new URL(server.baseUrl + path).openStream()) {
			// The backend wraps each payload in a "data" object, which is what this returns.
			return JsonParser.parseString(new String(in.readAllBytes())).getAsJsonObject().getAsJsonObject("data");
		} catch (Exception e) {
			// Wraps checked exceptions so the helper works inside assertions and lambdas.
			throw new RuntimeException(e);
		}
	}

	View screen() {
		// Each screen is placed into main_content as its first child.
		return ((ViewGroup) main.findViewById(R.id.main_content)).getChildAt(0);
	}

	/** Logs in (once) and opens "Profile" from the side menu. */
	void open() {
		// Logging in only once per test lets open() be called again to rebuild the profile after a
		// save.
		if (main == null)
			main = loginAs("jane@example.com", "secret123");
		click(main, R.id.menu_button);
		ListView menu = main.findViewById(R.id.lv_menu);
		// Row 1 is passed as both position and id.
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		waitFor("profile", () -> screen() instanceof MyProfileScreen);
	}

	void openEdit() {
		open();
		click(main, R.id.lblEditProfile);
	}

	static String text(View root, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids)
			s.append(s.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
		return s.toString();
	}

	static String text(ViewGroup group) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++)
			s.append(((TextView) group.getChildAt(i)).getText().toString().trim()).append(" ");
		return s.toString();
	}

	@Test
	public void birthDateInAnotherFormKeepsTheProfileAndItsEditing() {
		openEdit();
		// Three other birth-date forms, each saved, reloaded and shown in turn.
		for (String dob : new String[] {"4/12/1988", "Apr/12/1988", "04-12-1988"}) {
			type(main, R.id.txtEditBirthDate, dob);
			click(main, R.id.btnEditSave);
			assertEquals("Your profile has been updated.", alert());
			waitFor("profile reloaded", () -> dob.equals(App.getCustomerDetails().getDob()));
			open();
			// "4/12/1988" is 9 characters, so its birthday label is empty and the expected text
			// ends in a space; the 11- and 10-character forms are shown as typed.
			assertEquals("Jane Doe jane@example.com " + (dob.length() < 10 ? "" : dob),
					text(screen(), R.id.txtUserName, R.id.txtUserLastName, R.id.lblEmail, R.id.lblBirthday));
			click(main, R.id.lblEditProfile);
		}
		// After the saves, e-mail and city are still the stored ones.
		assertEquals("jane@example.com Chicago", text(screen(), R.id.txtEditEmail, R.id.txtEditCity));
		click(main, R.id.txtEditBirthDate);
		// The birth-date field still opens the screen's date picker after the odd formats.
		assertTrue(((EditProfileScreen) screen()).dpd.isShowing());
	}

	@Test
	public void photoFromAGalleryThatGivesNoFilePathIsUploaded() throws Exception {
		Uri uri = Uri.parse("content://com.example.gallery/photos/7");
		// Like many gallery apps, its provider answers with the openable columns alone.
		ShadowContentResolver.registerProviderInternal(uri.getAuthority(), new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
				// Only the display name and a size of 0 are answered, with no file-path column.
				c.addRow(new Object[] {"photo.png", 0});
				return c;
			}
			public String getType(Uri u) { return "image/png"; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Width 50 tells this picture apart from any other.
		Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(app().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
		openEdit();
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		click(main, R.id.txtUpdatePhoto);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Picks the gallery entry and returns the URI to the same started request.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
		ImageView shown = main.findViewById(R.id.imguser);
		waitFor("photo shown", () -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 50);
	}
}
