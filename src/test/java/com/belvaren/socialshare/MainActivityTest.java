/*
 * Launches MainActivity under Robolectric and checks three things: the first child of its content
 * root is a FrameLayout, it has an action bar, and onCreateOptionsMenu returns true for an empty
 * RoboMenu.
 */
package com.belvaren.socialshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void showsActivityMainAndCreatesItsMenu() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Comparing classes exactly fails for any subclass of FrameLayout.
		assertEquals(FrameLayout.class, content.getChildAt(0).getClass());
		assertNotNull(activity.getActionBar());
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
	}
}
