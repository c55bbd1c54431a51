/*
 * Uploads a profile photo in one blocking HTTP call. The bitmap is encoded as a JPEG, then base64,
 * and wrapped in JSON. The JSON is posted to master. A status of 400 or more becomes an Exception
 * carrying the server's error message, or a generic one with the status.
 */
package com.prinovia.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.prinovia.classes.App;

import org.json.JSONObject;
import org.json.JSONStringer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Uploads the profile photo to master. It blocks, so it must run off the main thread; a failure is
 * thrown with the server's error message.
 */
public class MyProfileService {
	Context context;

	public MyProfileService(Context context) {
		this.context = context;
	}

	/**
	 * POST customers/{id}/profileimage with {"image": base64 JPEG}.
	 */
	public void uploadFile(Bitmap bitmap, String customerId) throws Exception {
		// Rejected before any network work is done.
		if (bitmap == null) {
			throw new Exception("No image selected");
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Quality 90 of 100, a trade-off between file size and detail.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		// NO_WRAP keeps the base64 text on a single line with no newline characters.
		String body = new JSONStringer().object()
				.key("image").value(Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP))
				.endObject().toString();

		HttpURLConnection connection = (HttpURLConnection) new URL(App.serviceUrl + "customers/"
				+ customerId + "/profileimage").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		// Sends the app name and build, then the platform's default agent string.
		connection.setRequestProperty("User-Agent", App.APPNAME + "/" + App.BuildNumber + " " + System.getProperty("http.agent"));
		OutputStream os = connection.getOutputStream();
		os.write(body.getBytes("UTF-8"));
		os.close();

		// Sends the request and waits for the reply status.
		int status = connection.getResponseCode();
		if (status >= 400) {
			String message = "Image upload failed (" + status + ")";
			InputStream es = connection.getErrorStream();
			if (es != null) {
				try {
					// The "\A" delimiter makes Scanner return the whole error body as one token.
					String reply = new Scanner(es, "UTF-8").useDelimiter("\\A").next();
					// Expects {"error":{"message":...}}. Any other shape is caught, and the
					// generic status message is kept.
					message = new JSONObject(reply).getJSONObject("error").getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			throw new Exception(message);
		}
		// The success body is not read, only closed.
		connection.getInputStream().close();
	}
}
