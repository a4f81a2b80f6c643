package zz.android.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

/**
 * Broadcast receiver that accepts the following cleanup tasks:
 *
 * - Purge a specific file (cacheFile Intent extra)
 * - Purge an entire directory (cachePath Intent extra)
 *
 * Directory cleanup runs on a new thread.
 *
 * This class uses some default values for file age and total size limits as well as
 * file count limits for the directory. These values can be overriden by changing
 * the class variables.
 */
public class CachePurger extends BroadcastReceiver {

	/**
	 * Default max file age (300 days).
	 */
	protected static long  maxAgeMillis = 25920000000L;

	/**
	 * Default max total size of the cache directory (10 MB).
	 */
	protected static int maxSizeBytes = 10485760;

	/**
	 * Default file count limit (1000).
	 */
	protected static int maxFileCount = 1000;

	/**
	 * {@inheritDoc}
	 *
	 * This implementation listens for the purge cache intents and
	 * runs the cleaning operations.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// purge by pathname
		if ("zz.android.intent.action.PURGE_CACHE".equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			if (extras != null) {

				CacheRegistry registry = new CacheRegistry(context);

				// remove a file
				String filename = extras.getString("cacheFile");
				if (filename != null) {
					File file = new File(filename);
					file.delete();
					registry.remove(file.getAbsolutePath());
				}

				// refresh a cache directory
				String path = extras.getString("cachePath");
				if (path != null) {
					File directory = new File(path);
					if (directory.exists()) {
						CacheTrimmer cacheTrimmer = new CacheTrimmer(this, directory, registry);
						new Thread(cacheTrimmer).start();
					}
				}
			}
		}
	}
}
