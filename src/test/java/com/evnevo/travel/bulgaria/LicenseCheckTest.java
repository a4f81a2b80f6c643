/*
 * Drives the launcher's license gate activity under Robolectric and checks each outcome it can
 * reach. On start it shows a not-licensed dialog that cannot be cancelled, and its buttons either
 * open this app's store page or just quit. A callback answer instead opens the home screen and
 * finishes, and a failed answer toasts the error name before doing the same. Each test builds its
 * own activity with start, so dialogs and started intents are read through that activity's
 * shadows. A last check reads the manifest entry of the search results screen.
 */
package com.evnevo.travel.bulgaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.licensing.k;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {

	/**
	 * setup runs create, start and resume with a launcher MAIN intent, as a tap on the launcher
	 * icon would, so the not-licensed dialog is already showing when this returns.
	 */
	private LicenseCheck start() {
		return Robolectric.buildActivity(LicenseCheck.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}

	/**
	 * Used by every path that ends at home: the next recorded intent must name MainActivity, and
	 * the gate must already be finishing so it drops out of the back stack.
	 */
	private void assertHomeStartedAndFinishing(LicenseCheck activity) {
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusedStartShowsNotLicensedDialogWhoseButtonsBuyOrQuit() {
		// The whole start-and-click scenario runs once per button with a fresh activity each pass,
		// because a clicked dialog and a finishing activity cannot be used again.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			final LicenseCheck activity = start();
			final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertFalse(shadowOf(dialog).isCancelable());
			assertEquals(activity.getString(R.string.unlicensed_dialog_title), shadowOf(dialog).getTitle());
			assertEquals(activity.getString(R.string.unlicensed_dialog_body), shadowOf(dialog).getMessage());
			assertEquals(activity.getString(R.string.buy_button), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
			assertEquals(activity.getString(R.string.quit_button), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
			assertFalse(activity.isFinishing());

			// performClick returns true only when a listener is attached, so this also proves the
			// button is wired; idling the main looper lets the posted click handling run before
			// the started intent is read.
			assertTrue(dialog.getButton(button).performClick());
			shadowOf(Looper.getMainLooper()).idle();
			final Intent started = shadowOf(activity).getNextStartedActivity();
			// Buy must start a VIEW intent for this package's store details page; quit starts
			// nothing. Either way the gate finishes.
			if (button == DialogInterface.BUTTON_POSITIVE) {
				assertEquals(Intent.ACTION_VIEW, started.getAction());
				assertEquals("market://details?id=com.evnevo.travel.bulgaria", started.getDataString());
			} else {
				assertNull(started);
			}
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void allowedCheckOpensHomeOnceAndFinishes() {
		final LicenseCheck activity = start();
		// The callback is built directly around the live activity, so answers can be delivered
		// synchronously without a real check.
		final LicenseCallback callback = new LicenseCallback(activity);
		callback.a();
		assertHomeStartedAndFinishing(activity);
		// Once finishing, late answers do nothing.
		callback.a();
		// The helper already consumed the first intent, so a null here shows that neither the
		// repeated answer nor this other one started a second screen once the activity was
		// finishing.
		callback.a(k.CHECK_IN_PROGRESS);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void failedCheckToastsTheErrorAndOpensHome() {
		final LicenseCheck activity = start();
		// The toast text is expected to be "ErrorActivity: " followed by the constant's name;
		// idling the main looper lets the posted toast appear before it is read.
		new LicenseCallback(activity).a(k.NOT_MARKET_MANAGED);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ErrorActivity: NOT_MARKET_MANAGED", ShadowToast.getTextOfLatestToast());
		assertHomeStartedAndFinishing(activity);
	}

	@Test
	public void searchResultsCannotBeOpenedByOtherAppsPastTheCheck() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		// exported false means other apps cannot start SearchPlacesActivity directly, so the only
		// way to reach it is through the app's own screens behind the gate.
		assertFalse(app.getPackageManager()
				.getActivityInfo(new ComponentName(app, SearchPlacesActivity.class), 0).exported);
	}
}
