/*
 * Checks the home screen's wiring. Each of the four buttons starts its own screen, and Nearby goes
 * to LocationActivity with NearbyPlacesActivity as the nested INTENT extra. The About menu item
 * opens InformationActivity, which shows the app name, version line and information text.
 */
package com.evnevo.travel.bulgaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void eachHomeButtonStartsItsScreen() {
		final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// buttons and screens are parallel arrays: entry i of one must match entry i of the other.
		final int[] buttons = { R.id.btnNearbyPlaces, R.id.btnCategories, R.id.btnSearch, R.id.btnInformation };
		final Class<?>[] screens = { LocationActivity.class, CategoryListActivity.class, QuickSearchBox.class,
				InformationActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			final View button = activity.findViewById(buttons[i]);
			assertEquals(View.VISIBLE, button.getVisibility());
			assertTrue(button.performClick());
			final Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Only the first button wraps its real destination: LocationActivity gets a fix first
			// and then starts the nested intent.
			if (i == 0) {
				final Intent target = started.getParcelableExtra("zz.android.mobilebulgaria.INTENT");
				assertEquals(NearbyPlacesActivity.class.getName(), target.getComponent().getClassName());
			}
		}
	}

	@Test
	public void aboutMenuItemOpensInformationWithNameVersionAndText() {
		final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// A PopupMenu supplies a real Menu to inflate into; onCreateOptionsMenu must return true
		// for the menu to be shown at all.
		final Menu menu = new PopupMenu(activity, null).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_about)));
		final Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(InformationActivity.class.getName(), started.getComponent().getClassName());

		// The information screen is built from the very intent the menu started, so any extras it
		// needs come from MainActivity.
		final InformationActivity info = Robolectric.buildActivity(InformationActivity.class, started).setup().get();
		assertEquals(info.getString(R.string.app_name), text(info, R.id.tvAppName));
		assertEquals("Version 1.0", text(info, R.id.tvVersion));
		assertEquals(info.getString(R.string.information_text), text(info, R.id.tvInformation));
	}

	private static String text(InformationActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
