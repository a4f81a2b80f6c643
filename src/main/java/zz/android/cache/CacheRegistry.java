package zz.android.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Map;

/**
 * Provides functionality to store expiry times for cached files and
 * items.
 */
public final class CacheRegistry {

	/**
	 * Context.
	 */
	private final Context context;

	/**
	 * Constructor.
	 *
	 * @param context
	 */
	public CacheRegistry(Context context) {
		this.context = context;
	}

	/**
	 * Sets the expiry date for a cache item.
	 *
	 * @param path
	 * @param expiry expressed as Unix timestamp
	 */
	public final void setExpiry(String path, long expiry) {
		// update the registry
		SharedPreferences registry = this.context.getSharedPreferences("CACHE_REGISTRY", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = registry.edit();
		editor.putLong(path, expiry);
		editor.commit();
	}

	/**
	 * Get the expiry date for the named cache file/item.
	 *
	 * Returns -1 if the item is not in the cache.
	 *
	 * @param path
	 * @return -1 or expiry time
	 */
	public final long getExpiry(String path) {
		final SharedPreferences registry = this.context.getSharedPreferences("CACHE_REGISTRY", Context.MODE_PRIVATE);
		return registry.getLong(path, -1);
	}

	/**
	 * Removes an entry from the registry.
	 *
	 * @param path
	 */
	public final void remove(String path) {
		// update the registry
		SharedPreferences registry = this.context.getSharedPreferences("CACHE_REGISTRY", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = registry.edit();
		editor.remove(path);
		editor.commit();
	}

	/**
	 * Purge expired items when called.
	 */
	public final void purgeExpired() {

		// iterate registry and check for outdated items
		SharedPreferences registry  = this.context.getSharedPreferences("CACHE_REGISTRY", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = registry.edit();
		Map<String, ?> mapping  = registry.getAll();

		for (Map.Entry<String, ?> entry : mapping.entrySet()) {

			// current time (unix timestamp) > expiry time?
			if ((Long) entry.getValue() < System.currentTimeMillis()) {
				String key = entry.getKey();
				editor.remove(key);
				new File(key).delete();
			}
		}

		// commit any changes to the registry
		editor.commit();
	}
}
