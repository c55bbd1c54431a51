/*
 * Checks that the first login on a device starts the tutorial, pages it back and forth and closes
 * it, and that a second start logs the same user in without it. started() drains recorded activity
 * starts until one of the given class turns up.
 */
package com.prinovia.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prinovia.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TutorialTest extends AppTestBase {
	/** The next activity of that class the app has started, or null. */
	Intent started(Class<?> type) {
		// Every intent it passes over is taken off the queue, so a later call sees only newer
		// starts; it returns null once the queue is empty.
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; )
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()))
				return i;
		return null;
	}

	@Test
	public void firstLoginOnThisDeviceShowsTheTutorialOnce() {
		loginAs("jane@example.com", "secret123");
		Intent shown = started(UserTutorialActivity.class);
		assertNotNull(shown);
		// The recorded intent is not run by Robolectric, so the tutorial is built from it.
		UserTutorialActivity t = Robolectric.buildActivity(UserTutorialActivity.class, shown).setup().get();
		TextView heading = t.findViewById(R.id.textView_tutorial_header_label);
		// The back arrow is hidden on the first page.
		assertEquals(View.GONE, t.findViewById(R.id.ImageView_left).getVisibility());
		// Five taps forward reach heading 6, where the forward arrow is hidden.
		for (int i = 0; i < 5; i++)
			click(t, R.id.ImageView_right);
		assertEquals(t.getString(R.string.tutorial_heading6), heading.getText().toString());
		assertEquals(View.GONE, t.findViewById(R.id.ImageView_right).getVisibility());
		click(t, R.id.ImageView_left);
		assertEquals(t.getString(R.string.tutorial_heading5), heading.getText().toString());
		click(t, R.id.textView_lets_gather);
		assertTrue(t.isFinishing());

		// The next start logs the same user in again, without the tutorial.
		launch(LoginActivity.class);
		next(MainActivity.class);
		assertNull(started(UserTutorialActivity.class));
	}
}
