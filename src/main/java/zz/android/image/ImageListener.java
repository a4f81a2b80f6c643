package zz.android.image;

/**
 * Told by {@link ImageCache} when a load for a view starts and when its image is set.
 */
public interface ImageListener {

	/**
	 * Called on the main thread before the image is looked up.
	 */
	void onLoadStarted();

	/**
	 * Called on the main thread after the image was set on the view.
	 */
	void onLoadFinished();
}
