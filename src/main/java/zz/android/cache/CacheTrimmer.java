package zz.android.cache;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Method class called to clean a cache directory.
 */
final class CacheTrimmer implements Runnable {

	/**
	 * Parent class reference
	 */
	final CachePurger purger;

	/**
	 * Cache directory.
	 */
	private final File directory;

	/**
	 * Registry.
	 */
	private final CacheRegistry registry;

	/**
	 * Constructor.
	 *
	 * @param purger
	 * @param directory
	 * @param registry
	 */
	public CacheTrimmer(CachePurger purger, File directory, CacheRegistry registry) {
		this.purger     = purger;
		this.directory  = directory;
		this.registry   = registry;
	}

	/**
	 * {@inheritDoc}
	 *
	 * This implementation removes expired or outdated files from
	 * a cache directory. Files past the maximum age are removed first.
	 */
	@Override
	public final void run() {

		long current_timestamp = System.currentTimeMillis();
		long current_bytes = 0;

		// clean up old files first
		File[] files = this.directory.listFiles();
		if (files != null) {

			for (File file : files) {

				// file younger than the maximum age?
				if (file.lastModified() + this.purger.maxAgeMillis > current_timestamp) {
					// total up the file size
					current_bytes += file.length();
				} else {
					// remove the file
					file.delete();
					this.registry.remove(file.getAbsolutePath());
				}
			}

		}

		// do we have too many files still?
		files = this.directory.listFiles();
		if (files != null && files.length > this.purger.maxFileCount) {

			int maxFileCountToKeep = (int) (this.purger.maxFileCount * 0.7d); // keep 70%

			// sort the files in date order, newest first
			Arrays.sort(files, new Comparator() {
				public final int compare(Object a, Object b) {
					File one = (File) a;
					File two = (File) b;
					long aRank = one.lastModified();
					long bRank = two.lastModified();
					if (aRank == bRank) {
						return 0;
					} else if (aRank > bRank) {
						return -1;
					}
					return 1;
				}
			});

			// remove the oldest files from the end of the sorted list till reach the required count
			for (int i = files.length - 1; i > maxFileCountToKeep; i --) {
				current_bytes -= files[i].length();
				files[i].delete();
				this.registry.remove(files[i].getAbsolutePath());
				files[i] = null;
			}

		}

		// is the total size still too large?
		int maxBytesToKeep = (int) (this.purger.maxSizeBytes * 0.7d); // keep 70%

		// remove files from the end of the list till we reach the required size
		for (int i = (files != null) ? files.length - 1 : -1; current_bytes > maxBytesToKeep && i >= 0; i --) {
			if (files[i] != null) {
				current_bytes -= files[i].length();
				files[i].delete();
				this.registry.remove(files[i].getAbsolutePath());
			}
		}
	}
}
