/*
 * Close button of dialog 3004. It cancels the dialog and then finishes the activity passed in as
 * the context; the first constructor argument is not kept.
 */
package com.evnevo.travel.bulgaria;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

final class CloseMapListener implements DialogInterface.OnClickListener {
	private final Context context;

	CloseMapListener(MapActivity activity, Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		((Activity) this.context).finish();
	}
}
