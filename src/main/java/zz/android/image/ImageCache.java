package zz.android.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

import zz.android.lib.utils.BitmapDownloader;

/**
 * Loads images from URLs into image views, keeping the scaled bitmaps in a memory cache that is
 * limited in bytes. Downloads run off the main thread; views are only touched on the main thread.
 * Call {@link #setCacheSize(int)} before the first {@link #load(String, ImageView, int, int)}.
 */
public enum ImageCache {
	INSTANCE;

	/** Scaled bitmaps by URL and size. */
	private volatile LruCache<String, Bitmap> memory;

	/** The listener of each registered view. */
	private final Map<ImageView, ImageListener> listeners = new WeakHashMap<ImageView, ImageListener>();

	/** The key each view was last asked to show; main thread only. */
	private final Map<ImageView, String> bound = new WeakHashMap<ImageView, String>();

	/**
	 * Sets the memory cache size in bytes. A new size starts an empty cache; the same size keeps
	 * the cached bitmaps.
	 */
	public void setCacheSize(final int bytes) {
		if (memory == null || memory.maxSize() != bytes) {
			memory = new LruCache<String, Bitmap>(bytes) {
				@Override
				protected int sizeOf(final String key, final Bitmap bitmap) {
					return bitmap.getByteCount();
				}
			};
		}
	}

	/**
	 * Registers the listener told about the loads into the view.
	 */
	public void register(final ImageView view, final ImageListener listener) {
		listeners.put(view, listener);
	}

	/**
	 * Shows the image at the URL in the view, scaled to width x height. A cached image is set at
	 * once; otherwise the view is cleared and the image is downloaded in the background. The
	 * downloaded image is set only if the view has not been asked to show another one since.
	 * Call on the main thread.
	 */
	public void load(final String url, final ImageView view, final int width, final int height) {
		final String key = url + "@" + width + "x" + height;
		final ImageListener listener = listeners.get(view);
		bound.put(view, key);
		if (listener != null) {
			listener.onLoadStarted();
		}

		final Bitmap cached = memory.get(key);
		if (cached != null) {
			show(view, cached, listener);
			return;
		}

		view.setImageBitmap(null);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = BitmapDownloader.download(url);
				if (bitmap != null) {
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
					memory.put(key, bitmap);
				}
				final Bitmap result = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(bound.get(view))) {
							show(view, result, listener);
						}
					}
				});
			}
		});
	}

	private void show(final ImageView view, final Bitmap bitmap, final ImageListener listener) {
		view.setImageBitmap(bitmap);
		if (listener != null) {
			listener.onLoadFinished();
		}
	}
}
