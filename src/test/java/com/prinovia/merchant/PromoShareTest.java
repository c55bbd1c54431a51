/*
 * Drives the promo-share screen the way a user would and checks each channel. It covers the user's
 * own invite code and amounts, one Facebook dialog per burst of taps, a Twitter post authorised
 * with a PIN read from the page a local server serves, the SMS and email composers, three dialogs
 * opened straight from the main activity, and an error alert when the account disappears. Most
 * tests log in, open the fourth menu entry and then poll with waitFor until the screen reaches the
 * state they assert. The Twitter server and the facebook.id property are created before every test
 * and removed after it.
 */
package com.prinovia.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.prinovia.AppTestBase;
import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;
import com.prinovia.dialogs.BillSplitSendInviteDialog;
import com.prinovia.dialogs.FBShareDialog;
import com.prinovia.dialogs.ThankYouDialog;
import com.prinovia.dialogs.TwitterActivity;

import java.lang.reflect.Field;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import twitter.TwitterServer;

public class PromoShareTest extends AppTestBase {
	/**
	 * Restarted for each test; its statuses list records what was tweeted, so tests can assert on
	 * what actually reached the server.
	 */
	private TwitterServer twitter;
	private MainActivity main;

	@Before
	public void startTwitter() {
		// The port must be free; if a previous test did not reach stopTwitter, starting here can
		// fail.
		twitter = TwitterServer.start(8766);
		System.setProperty("facebook.id", "fb-jane");
	}

	@After
	public void stopTwitter() {
		twitter.stop();
		// Cleared so the property does not carry over into other test classes running in the same
		// JVM.
		System.clearProperty("facebook.id");
	}

	/** Logs in as Jane, opens "Share" from the menu and waits for her code to arrive. */
	private void openShare() {
		main = loginAs("jane@example.com", "secret123");
		click(main, R.id.menu_button);
		ListView menu = main.findViewById(R.id.lv_menu);
		// Position 3 in the slide-out menu is the share entry; the same index is used in
		// shareErrorIsShown.
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		// The email row is checked for being enabled, not just present, so the test waits until
		// the share rows are usable before it clicks.
		waitFor("share rows", () -> main.findViewById(R.id.linearLayout_email) != null && main.findViewById(R.id.linearLayout_email).isEnabled());
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private Intent started(String action) {
		// One-element array so the lambda can write the result it finds.
		Intent[] found = new Intent[1];
		waitFor(action, () -> {
			// Drains every queued started activity and keeps the last one whose action matches, so
			// intents started earlier in the test do not satisfy the wait.
			for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; )
				if (action.equals(i.getAction()))
					found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void shareScreenShowsOwnCode() {
		openShare();
		String msg = ((TextView) main.findViewById(R.id.tv_promoshare_msg_label)).getText().toString();
		// The assertion message is the label text itself, so a failure shows what the screen
		// actually said.
		assertTrue(msg, msg.contains("JANE1") && msg.contains("$5.00") && msg.contains("$10.00"));
		ViewGroup content = main.findViewById(R.id.main_content);
		// Widths are zero until layout has run, so the comparison below waits for a first layout
		// pass.
		waitFor("layout", () -> content.getChildAt(0).getWidth() > 0);
		// The share screen must fill the main content area across its full width.
		assertEquals(content.getWidth(), content.getChildAt(0).getWidth());
		for (int id : new int[] {R.id.linearLayout_fb, R.id.linearLayout_twitter, R.id.linearLayout_text_msg})
			assertTrue(main.findViewById(id).isEnabled());
	}

	@Test
	public void facebookPostsOnceAtATime() {
		openShare();
		click(main, R.id.linearLayout_fb);
		// A second tap right after the first must not open a second share dialog.
		click(main, R.id.linearLayout_fb);
		// Only dialogs that contain the promo URL view are counted, so other dialogs shown during
		// login do not affect the total of one.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(x -> x.findViewById(R.id.textView_promo_url) != null).count());
		Dialog d = ShadowDialog.getLatestDialog();
		// The link carries the user's code and a via=facebook marker; the other channels below use
		// via=twitter, via=sms and via=email.
		assertTrue(text(d, R.id.textView_promo_url).contains("invite/JANE1?via=facebook"));
		d.findViewById(R.id.post_button).performClick();
		waitFor("share", () -> "Share Success".equals(ShadowToast.getTextOfLatestToast()));
		// The dialog closes only after posting succeeds, which the toast above confirms.
		assertFalse(d.isShowing());
	}

	/** From the share screen to TwitterActivity, with the stand-in's authorisation page loaded. */
	private TwitterActivity openTwitter() {
		openShare();
		click(main, R.id.linearLayout_twitter);
		// The Twitter row opens the same kind of share dialog; its post button launches
		// TwitterActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.post_button).performClick();
		TwitterActivity tw = next(TwitterActivity.class);
		// Both conditions are needed: the PIN button has no listener until the activity is ready,
		// and the web view must have loaded the authorisation URL before the test can read a PIN
		// from it.
		waitFor("authorisation page", () -> tw.findViewById(R.id.pin_btn).hasOnClickListeners()
				&& shadowOf(tw.<android.webkit.WebView>findViewById(R.id.wb)).getLastLoadedUrl() != null);
		return tw;
	}

	private void tweetWithPin(TwitterActivity tw, String pin, int expected) {
		type(tw, R.id.pin_edit, pin);
		click(tw, R.id.pin_btn);
		// The expected alert text is resolved from the string resource so the comparison follows
		// the app's own wording.
		String message = tw.getString(expected);
		waitFor(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	@Test
	public void twitterPostsWithThePinOfTheAuthorisationPage() throws Exception {
		TwitterActivity tw = openTwitter();
		// The user reads the PIN on the page shown in the web view.
		String page = new String(new URL(shadowOf(tw.<android.webkit.WebView>findViewById(R.id.wb)).getLastLoadedUrl()).openStream().readAllBytes());
		// The regex keeps only the digits inside the element with id pin; the rest of the page is
		// discarded.
		tweetWithPin(tw, page.replaceAll("(?s).*id=\"pin\">(\\d+)<.*", "$1"), R.string.tweet_sent);
		// Exactly one status proves the tweet was sent once.
		assertEquals(1, twitter.statuses.size());
		assertTrue(twitter.statuses.get(0).contains("invite/JANE1?via=twitter"));
	}

	@Test
	public void twitterRefusesAWrongPin() {
		// A seven-digit PIN the server does not accept must produce the failure alert and leave
		// the statuses list empty.
		tweetWithPin(openTwitter(), "1111111", R.string.tweet_failed);
		assertTrue(twitter.statuses.isEmpty());
	}

	@Test
	public void smsAndEmailOpenTheComposerWithTheLink() {
		openShare();
		click(main, R.id.linearLayout_text_msg);
		assertTrue(started(Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT).endsWith("invite/JANE1?via=sms"));
		click(main, R.id.linearLayout_email);
		// Email goes through a chooser, so the composer intent is the one wrapped in EXTRA_INTENT,
		// not the started intent itself.
		Intent mail = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("JANE1"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("invite/JANE1?via=email"));
	}

	private Dialog show(android.app.DialogFragment f) {
		// The latest dialog is recorded first so the wait below only accepts a dialog that
		// appeared after show was called.
		Dialog before = ShadowDialog.getLatestDialog();
		f.show(main.getFragmentManager(), null);
		waitFor("dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void dialogsWithoutCallerOpenAndClose() {
		main = loginAs("jane@example.com", "secret123");
		Dialog d = show(new ThankYouDialog(main));
		d.findViewById(R.id.button_close).performClick();
		waitFor("thank-you closed", () -> !d.isShowing());
		Dialog invite = show(new BillSplitSendInviteDialog(main, null));
		invite.findViewById(R.id.btnClose).performClick();
		assertFalse(invite.isShowing());
		// The image URL names a file the server does not serve, so this checks the post button
		// still becomes usable after a failed image load.
		Dialog fb = show(new FBShareDialog(main, "Harbor Lights Grill", "Free dessert", server.baseUrl + "none.png", true));
		waitFor("image tried", () -> fb.findViewById(R.id.post_button).isEnabled());
		fb.findViewById(R.id.post_button).performClick();
		waitFor("share", () -> "Share Success".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(fb.isShowing());
	}

	@Test
	public void shareErrorIsShown() throws Exception {
		main = loginAs("jane@example.com", "secret123");
		waitFor("profile", () -> "$12.50".equals(((TextView) main.findViewById(R.id.menu_tv_cashback)).getText().toString()));
		// Jane's account is closed from another device.
		Field f = server.getClass().getDeclaredField("customers");
		f.setAccessible(true);
		((JsonArray) f.get(server)).remove(0);
		click(main, R.id.menu_button);
		ListView menu = main.findViewById(R.id.lv_menu);
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		// Progress dialogs are also alert dialogs, so they are skipped until the real error alert
		// appears.
		waitFor("alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("Customer not found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The error path must also dismiss the loading spinner.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}
}
