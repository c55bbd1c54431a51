package com.prinovia.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

/**
 * Alerts, unit conversion, image and e-mail helpers.
 */
public class Utils {

	/**
	 * Shows the message in an alert on the given activity. Without a live activity (null or an
	 * application context) it falls back to a Toast. Calls from other threads are moved to the main thread.
	 * An empty message, as a request that got no answer hands its listeners, shows nothing.
	 */
	public static void showAlert(final Context context, final String message) {
		if (message == null || message.isEmpty()) return;
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showAlert(context, message);
				}
			});
			return;
		}
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
		} else {
			Toast.makeText(App.getContext(), message, Toast.LENGTH_LONG).show();
		}
	}

	public static void showAlert(Context context, int resId) {
		showAlert(context, App.getContext().getString(resId));
	}

	public static int dp2px(int dp) {
		return Math.round(dp * App.getContext().getResources().getDisplayMetrics().density);
	}

	/**
	 * Decodes the image and turns it upright by its EXIF orientation.
	 */
	public static Bitmap getCorrectlyOrientedImage(Context context, Uri uri) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		in = context.getContentResolver().openInputStream(uri);
		int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		in.close();
		int degrees = 0;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			degrees = 90;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			degrees = 180;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			degrees = 270;
		}
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * HTML body of the e-mail that shares a promo code and its link.
	 */
	public String getHTMLForMailPromoCode(String promoCode, String url) {
		return "<p>Use my promo code <b>" + Html.escapeHtml(promoCode) + "</b> to get cash back on your first payment.</p>"
				+ "<p><a href=\"" + url + "\">" + Html.escapeHtml(url) + "</a></p>";
	}

	public void sendEmail(Context context, String subject, String htmlBody) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlBody));
		intent.putExtra(Intent.EXTRA_HTML_TEXT, htmlBody);
		context.startActivity(Intent.createChooser(intent, subject));
	}
}
