/*
 * Neutral button of the legal-notices dialog; it only dismisses the dialog.
 */
package com.evnevo.travel.bulgaria;

import android.content.DialogInterface;

final class LegalNoticesListener implements DialogInterface.OnClickListener {
	LegalNoticesListener(MapActivity activity) {}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
