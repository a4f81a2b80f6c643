package com.evnevo.travel.bulgaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void homeShowsFourButtonsAndCategoriesOpensTheCategoryList() {
		final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		for (int id : new int[] { R.id.btnNearbyPlaces, R.id.btnCategories, R.id.btnSearch, R.id.btnInformation }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertTrue(activity.findViewById(R.id.btnCategories).performClick());
		final Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(CategoryListActivity.class.getName(), started.getComponent().getClassName());
	}
}
