/*
 * Posts a tweet through twitter4j using PIN-based OAuth, with the status text from the "message"
 * intent extra and an optional image from the "file" extra. onCreate starts a worker thread that
 * fetches a request token, loads its authorization page in the WebView on the UI thread, then
 * wires the PIN button. Each button click reads the PIN, exchanges it on another worker thread for
 * an access token and posts the status. It then reports success, failure or an empty PIN in
 * dialogs built on the UI thread. Confirming the success dialog saves the PIN, token, token secret
 * and user id to the "twitter" preferences and closes the activity.
 */
package com.prinovia.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.prinovia.consumer.R;
import com.prinovia.consumer.baseActivity;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterActivity extends baseActivity {

	WebView webview;
	Button authButton;
	EditText pinEdit;
	File mediaFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_main);
		webview = (WebView) findViewById(R.id.wb);
		// Returning false keeps every navigation, including links on the authorization page,
		// inside this WebView instead of handing it to another app.
		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		// getExtras must not be null here, so the starting intent has to carry extras.
		final String status = getIntent().getExtras().getString("message");

		// new File(null) throws NullPointerException, so a missing "file" extra lands in the
		// catch, and the text-only overload is used.
		try {
			mediaFile = new File(getIntent().getExtras().getString("file"));
		} catch (Exception e) {
			mediaFile = null;
		}

		// The OAuth and status calls are network requests, which Android does not allow on the
		// main thread, so they run on a separate thread.
		new Thread(new Runnable() {
			public void run() {
				if (mediaFile == null) {
					postUpdate(status);
				} else {
					postUpdate(status, mediaFile);
				}

			}
		}).start();
	}

	/**
	 * Runs on the worker thread started in onCreate. tw and reqToken are captured by the button
	 * listener, so each click continues the same OAuth session.
	 */
	public void postUpdate(final String stat, final File file) {
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
		cb.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
		final TwitterFactory tf = new TwitterFactory(cb.build());
		final Twitter tw = tf.getInstance();
		try {
			// Network call that needs the consumer key and secret configured above; a
			// TwitterException here goes to the outer catch.
			final RequestToken reqToken = tw.getOAuthRequestToken();

			// WebView methods have to be called on the UI thread, hence the hop.
			runOnUiThread(new Runnable() {
				public void run() {
					webview.loadUrl(reqToken.getAuthorizationURL());
				}
			});

			// The PIN button gets its listener only after a request token was obtained. If
			// getOAuthRequestToken throws, an error is shown and the button stays inert.
			pinEdit = (EditText) findViewById(R.id.pin_edit);
			authButton = (Button) findViewById(R.id.pin_btn);
			authButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The PIN is read on the UI thread and captured, so the worker never touches
					// the EditText.
					final String str = pinEdit.getText().toString();

					// Each of the three outcomes below dismisses this progress dialog on the UI
					// thread.
					ProgressDialogShow();
					new Thread(new Runnable() {
						public void run() {
							// An empty PIN skips the network calls and shows a validation message
							// instead.
							if (str.length() > 0) {
								try {
									// Exchanges the typed PIN for an access token bound to the
									// same request token. A wrong PIN and a failed tweet both end
									// in the TwitterException catch.
									final AccessToken accessToken = tw
											.getOAuthAccessToken(reqToken, str);

									StatusUpdate status = new StatusUpdate(stat);
									// Attaches the file passed in the "file" extra to the status.
									status.setMedia(file);

									tw.updateStatus(status);

									// Dialogs are built on the UI thread, and the access token is
									// captured for saving once the user confirms.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {

											ProgressDialogDismiss();
											AlertDialog dlg = new AlertDialog.Builder(
													TwitterActivity.this)
													.setTitle(R.string.success)
													.setMessage(
															R.string.tweet_sent)
													.setPositiveButton(
															R.string.ok,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// Saving happens only after the user taps OK on the
																	// success dialog; commit writes synchronously before
																	// finish closes the activity.
																	SharedPreferences settings = getApplication()
																			.getSharedPreferences(
																					"twitter",
																					Context.MODE_PRIVATE);
																	SharedPreferences.Editor editor = settings
																			.edit();

																	editor.putString(
																			"pin",
																			str);
																	editor.putString(
																			"token",
																			accessToken
																					.getToken());
																	editor.putString(
																			"tokensecret",
																			accessToken
																					.getTokenSecret());
																	editor.putString(
																			"userid",
																			String.valueOf(accessToken
																					.getUserId()));
																	editor.commit();
																	finish();
																}
															}).setCancelable(
															false).create();
											dlg.show();
										}
									});

								} catch (final TwitterException te) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											ProgressDialogDismiss();
											AlertDialog dlg1 = new AlertDialog.Builder(
													TwitterActivity.this)
													.setTitle(R.string.error)
													.setMessage(
															R.string.tweet_failed)
													.setPositiveButton(
															R.string.yes,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																}
															}).setNegativeButton(
															R.string.no,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																	finish();
																}
															}).setCancelable(
															false).create();
											dlg1.show();
										}
									});
									te.printStackTrace();
								}
							} else {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										ProgressDialogDismiss();
										AlertDialog dlg2 = new AlertDialog.Builder(
												TwitterActivity.this)
												.setTitle(
														R.string.validation_error)
												.setMessage(
														R.string.pin_box_not_empty)
												.setPositiveButton(
														R.string.ok,
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														}).setCancelable(false)
												.create();
										dlg2.show();

									}
								});
							}
						}
					}).start();
				}
			});
		} catch (TwitterException e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(TwitterActivity.this).setTitle(R.string.error).setMessage(R.string.MSG_WENT_WRONG_H).setPositiveButton(R.string.ok, null).show();
				}
			});
		}
	}

	/**
	 * Text-only variant of the overload above, chosen by onCreate when no file path was given. The
	 * request token step, PIN check, dialogs and saved preference keys are the same.
	 */
	public void postUpdate(final String stat) {
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
		cb.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
		final TwitterFactory tf = new TwitterFactory(cb.build());
		final Twitter tw = tf.getInstance();
		try {
			final RequestToken reqToken = tw.getOAuthRequestToken();
			runOnUiThread(new Runnable() {
				public void run() {
					webview.loadUrl(reqToken.getAuthorizationURL());
				}
			});

			pinEdit = (EditText) findViewById(R.id.pin_edit);
			authButton = (Button) findViewById(R.id.pin_btn);
			authButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String str = pinEdit.getText().toString();
					ProgressDialogShow();
					new Thread(new Runnable() {
						public void run() {
							if (str.length() > 0) {
								try {
									final AccessToken accessToken = tw
											.getOAuthAccessToken(reqToken, str);
									// No setMedia call, so only the text in stat is posted.
									StatusUpdate status = new StatusUpdate(
											stat);

									tw.updateStatus(status);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ProgressDialogDismiss();
											AlertDialog dlg = new AlertDialog.Builder(
													TwitterActivity.this)
													.setTitle(R.string.success)
													.setMessage(
															R.string.tweet_sent)
													.setPositiveButton(
															R.string.ok,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// Same four keys as the media path, so both
																	// overloads leave the same entries in the "twitter"
																	// preferences.
																	SharedPreferences settings = getApplication()
																			.getSharedPreferences(
																					"twitter",
																					Context.MODE_PRIVATE);
																	SharedPreferences.Editor editor = settings
																			.edit();

																	editor.putString(
																			"pin",
																			str);
																	editor.putString(
																			"token",
																			accessToken
																					.getToken());
																	editor.putString(
																			"tokensecret",
																			accessToken
																					.getTokenSecret());
																	editor.putString(
																			"userid",
																			String.valueOf(accessToken
																					.getUserId()));
																	editor.commit();
																	finish();
																}
															}).setCancelable(
															false).create();
											dlg.show();
										}
									});

								} catch (final TwitterException te) {
									// Mirrors the media path: the positive button keeps the
									// activity open for another PIN attempt, and the negative
									// button finishes it.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ProgressDialogDismiss();
											AlertDialog dlg1 = new AlertDialog.Builder(
													TwitterActivity.this)
													.setTitle(R.string.error)
													.setMessage(
															R.string.tweet_failed)
													.setPositiveButton(
															R.string.yes,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																}
															}).setNegativeButton(
															R.string.no,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																	finish();
																}
															}).setCancelable(
															false).create();
											dlg1.show();
										}
									});

									te.printStackTrace();
								}
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ProgressDialogDismiss();
										AlertDialog dlg2 = new AlertDialog.Builder(
												TwitterActivity.this)
												.setTitle(
														R.string.validation_error)
												.setMessage(
														R.string.pin_box_not_empty)
												.setPositiveButton(
														R.string.ok,
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														}).setCancelable(false)
												.create();
										dlg2.show();
									}
								});
							}
						}
					}).start();
				}
			});
		} catch (TwitterException e) {
			// Request token failure: only an error dialog is shown, and this call never attaches a
			// listener to the PIN button.
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(TwitterActivity.this).setTitle(R.string.error).setMessage(R.string.MSG_WENT_WRONG_H).setPositiveButton(R.string.ok, null).show();
				}
			});
		}
	}

}
