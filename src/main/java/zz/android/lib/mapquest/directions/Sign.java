package zz.android.lib.mapquest.directions;

/**
 * Created only when text, extraText, direction, type and url are all present.
 */
public final class Sign {

	/**
	 * Text on sign.
	 */
	public String text;
	/**
	 * Extra text on sign.
	 */
	public String extraText;
	/**
	 * An integer indicating the direction of route.
	 */
	public int direction;
	/**
	 * An integer indicating the sign type.
	 */
	public int type;
	/**
	 * URL of the related sign graphic.
	 */
	public String url;
}
