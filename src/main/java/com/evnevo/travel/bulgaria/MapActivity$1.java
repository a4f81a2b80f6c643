/*
 * Close button of dialog 3004. It cancels the dialog and then finishes the activity passed in as
 * the context; the first constructor argument is not kept.
 */
package com.evnevo.travel.bulgaria;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

final class MapActivity$1 implements DialogInterface.OnClickListener {
	private final Context context;

	MapActivity$1(MapActivity activity, Context localContext) {
		this.context = localContext;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		((Activity) this.context).finish();
	}
}
