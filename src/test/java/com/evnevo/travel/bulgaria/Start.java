/*
 * A runnable entry point that starts StubServer, launches LicenseCheck with the launcher intent
 * under Robolectric and drains the main looper. It then prints the screen's title, every visible
 * non-empty text in the view tree in depth-first order, and any alert dialog still showing, with
 * its visible buttons.
 */
package com.evnevo.travel.bulgaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Start command (not a test): mvn -q test -Dtest=Start
 * Starts the launcher activity in its host, Robolectric, with the stub server up, and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		stubserver.StubServer.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(LicenseCheck.class, launch).setup().get();
		// Idling runs the tasks posted during launch, so the screen and dialog that get printed
		// reflect their results.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
		print(activity.getWindow().getDecorView());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest alert dialog may already have been dismissed, so isShowing is checked as
		// well.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + "\n  " + shadowOf(dialog).getMessage());
			for (int b : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE }) {
				// getButton returns null for a button the dialog never set, and hidden buttons are
				// skipped.
				if (dialog.getButton(b) != null && dialog.getButton(b).getVisibility() == View.VISIBLE) {
					System.out.println("  [" + dialog.getButton(b).getText() + "]");
				}
			}
		}
	}

	private static void print(View view) {
		// A view that is not visible is skipped together with its whole subtree, so nothing inside
		// a hidden parent is printed.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
