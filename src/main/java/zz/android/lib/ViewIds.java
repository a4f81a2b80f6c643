package zz.android.lib;

import com.evnevo.travel.bulgaria.R;

/**
 * View ids in the layout of the location screen ({@link ResourceIds#locationLayoutId}).
 */
public final class ViewIds {
	public final static int latitudeViewId = R.id.latitude;
	public final static int longitudeViewId = R.id.longitude;
	public final static int accuracyViewId = R.id.accuracy;
	public final static int timeViewId = R.id.time;
	public final static int actionButtonId = R.id.proceed;
}
