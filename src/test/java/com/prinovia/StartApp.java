/*
 * Drives the app from SplashActivity to whatever activity it starts first and builds that activity
 * from its intent. It then waits until the window has been laid out, walks the view tree for the
 * texts that are shown, and draws the decor view into a PNG.
 */
package com.prinovia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinovia.consumer.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the backend stand-in, launches the launcher activity, follows the app to
 * its first screen, prints the activity and its visible texts and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent[] started = new Intent[1];
		// Takes the first started intent of any class, unlike next(), which skips ahead to a given
		// class.
		waitFor("the first screen", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
		Activity screen = Robolectric.buildActivity(
				Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0])
				.setup().get();
		// A decor view of width zero cannot size the bitmap below; createBitmap rejects a zero
		// width or height.
		waitFor("layout", () -> screen.getWindow().getDecorView().getWidth() > 0);
		View root = screen.getWindow().getDecorView();
		System.out.println("Activity shown: " + screen.getClass().getName());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		// The target directory must already exist, or the stream cannot be opened.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private void printTexts(View v) {
		// isShown is false when this view or any ancestor is not visible, so hidden subtrees are
		// skipped whole.
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
