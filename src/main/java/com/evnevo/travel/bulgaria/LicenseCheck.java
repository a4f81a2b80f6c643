/*
 * Launcher activity. It starts the licence check at once; LicenseCallback reports the answer. An
 * allowed check (or a check error) goes on to the home screen; a refused one shows dialog 0, which
 * offers the store listing or quits.
 */
package com.evnevo.travel.bulgaria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.vending.licensing.LicenseChecker;

public class LicenseCheck extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new LicenseChecker(this).checkAccess(new LicenseCallback(this));
	}

	/**
	 * Ends the check: opens the home screen and closes this activity.
	 */
	static void finishCheck(final LicenseCheck licenseCheck) {
		licenseCheck.startActivity(new Intent(licenseCheck, MainActivity.class));
		licenseCheck.finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0: // Not licensed.
			// Not cancelable: the user either buys the app or quits.
			dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.unlicensed_dialog_title))
				.setMessage(getString(R.string.unlicensed_dialog_body))
				.setPositiveButton(getString(R.string.buy_button), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Open the app's listing in the store.
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + getPackageName())));
						finish();
					}
				})
				.setNegativeButton(getString(R.string.quit_button), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setCancelable(false)
				.create();
			break;
		}
		if (dialog == null) dialog = super.onCreateDialog(id);
		return dialog;
	}
}
