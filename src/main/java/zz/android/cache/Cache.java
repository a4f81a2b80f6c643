package zz.android.cache;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import zz.android.lib.utils.Md5Utils;

/**
 * Provides an on-disk cache that expires entries after
 * a specific amount of time.
 *
 * The cache provides selective cleaning methods by using Android's
 * Alarm Manager to create single-use alarms that initiate automatic
 * cleaning of oudated items.
 *
 * On instantiation the class will automatically clear expired
 * entries.
 */
public class Cache {

	/**
	 * Context.
	 */
	protected Context context;

	/**
	 * Cache directory.
	 */
	protected File directory;

	/**
	 * Expiry date registry.
	 */
	protected CacheRegistry registry;

	/**
	 * Current alarm request code.
	 */
	private static int alarmRequestCode = 0;

	/**
	 * Constructor.
	 *
	 * @param context
	 * @param directory directory for cache files
	 */
	public Cache(Context context, File directory) {

		this.context    = context;
		this.directory  = directory;
		this.registry   = new CacheRegistry(context);

		// ensure cache directory exists
		directory.mkdirs();

		// trigger a check to clear the cache
		Intent intent = new Intent(context, CachePurger.class);
		intent.setAction("zz.android.intent.action.PURGE_CACHE");
		intent.putExtra("cachePath", this.directory.getAbsolutePath());
		this.context.sendBroadcast(intent);

		// clean registry: purge expired items
		this.registry.purgeExpired();
	}

	/**
	 * Writes an object to disk.
	 *
	 * Optionally does encryption prior to storage in order
	 * to obfuscate the stored objects.
	 *
	 * Caches items for a specific time.
	 *
	 * @param name
	 * @param object
	 * @param millisUntilExpiry
	 * @return true if written, false if a write error occurred
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public boolean put(String name, Object object, long millisUntilExpiry)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		// serialize the object to a byte array
		byte[] serialized = serialize(object);
		if (serialized == null) {
			return false;
		}

		// write byte array to disk
		File file = this.fileFor(name);
		if (!writeBytes(file, serialized)) {
			return false;
		}

		// shedule automatic expiry of the cached item
		this.scheduleExpiry(file.getAbsolutePath(), millisUntilExpiry);

		// success
		return true;
	}

	/**
	 * Returns an object stored by the cache.
	 *
	 * @see #contains
	 * @param name
	 * @return null if not stored or the stored object
	 * @throws IOException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public Object get(String name)
			throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		// construct the path to the stored file
		File file = this.fileFor(name);

		// does it exist?
		if (!this.isValid(file)) {
			return null;
		}

		// read the contents; null if they could not be read
		byte[] bytes = readBytes(file);
		if (bytes == null) {
			return null;
		}

		// deserialize the item and return
		return deserialize(bytes);
	}

	/**
	 * Returns true if the cache currently contains an unexpired entry with the given name.
	 *
	 * @param name
	 * @return bool result
	 */
	public final boolean contains(String name) {
		return this.isValid(this.fileFor(name));
	}

	/**
	 * Calculates the filename for stored object.
	 *
	 * @param name
	 * @return
	 */
	protected final File fileFor(String name) {
		return new File(this.directory, String.format("%s.cache", Md5Utils.md5OfString(name)));
	}

	/**
	 * Checks if the given cache file is valid and hasn't expired
	 * or been removed.
	 *
	 * @see #contains
	 * @param file
	 * @return bool result
	 */
	protected final boolean isValid(File file) {

		// check if the file has expired (current time > expiry time)
		long expiry = this.registry.getExpiry(file.getAbsolutePath());

		// not registered in registry or expired?
		if (expiry == -1 || expiry < System.currentTimeMillis()) {
			this.registry.remove(file.getAbsolutePath());
			file.delete(); // attempt to remove this expired file
			return false;
		}

		// does the file exist?
		if (!file.exists()) {
			this.registry.remove(file.getAbsolutePath());
			return false;
		}

		// valid
		return true;
	}

	/**
	 * Reads a file's entire contents into a byte array.
	 * Returns null if an error occurred.
	 *
	 * @param file
	 * @return array of bytes
	 */
	private static byte[] readBytes(File file) {

		FileInputStream is = null;
		try {
			is = new FileInputStream(file);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buf = new byte[8];
			int bytesRead;

			// read till EOF
			while ((bytesRead = is.read(buf)) != -1) {
				os.write(buf, 0, bytesRead);
			}

			// done
			byte[] bytes = os.toByteArray();
			os.close();
			is.close();
			return bytes;

		} catch (IOException e) {
			// the stream is closed on the error path too
			try {
				if (is != null) is.close();
			} catch (IOException e2) {
			}
		}

		// error
		return null;
	}

	/**
	 * Writes an array of bytes to a file.
	 *
	 * Returns true on success.
	 *
	 * @param file
	 * @param bytes
	 */
	protected static boolean writeBytes(File file, byte[] bytes) {

		// attempt to write bytes to disk
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
			os.write(bytes);
			os.flush();
			os.close();
		} catch (IOException e) {
			// the stream is closed on the error path too
			try {
				if (os != null) os.close();
			} catch (IOException e2) {
			}
			return false;
		}

		// success
		return true;
	}

	/**
	 * Serialize an object into a byte array.
	 *
	 * Returns null if an error occurred while serializing the object.
	 *
	 * @param object
	 * @return array of bytes
	 */
	protected static byte[] serialize(Object object) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream ostream = new ObjectOutputStream(bos);
			ostream.writeObject(object);
			ostream.flush();
			ostream.close();
			return bos.toByteArray();
		} catch (IOException e) {
			// error
			return null;
		}
	}

	/**
	 * Deserializes an object array.
	 *
	 * Returns null if an error occurred while deserializing the object.
	 *
	 * @param bytes
	 * @return object
	 */
	protected static Object deserialize(byte[] bytes) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			ObjectInputStream istream = new ObjectInputStream(bis);
			Object object = istream.readObject();
			istream.close();
			return object;
		} catch (IOException e) {
			// error
		} catch (ClassNotFoundException e) {
			// error
		}
		return null;
	}

	/**
	 * Schedules an item to be purged from the cache.
	 *
	 * Registers an expiry date for an item and sets a single-use
	 * alarm to ensure the file is deleted at the appropriate time.
	 *
	 * @param path
	 * @param timeUntilExpiry
	 */
	protected final void scheduleExpiry(String path, long timeUntilExpiry) {
		// register file for deletion
		this.registry.setExpiry(path, System.currentTimeMillis() + timeUntilExpiry);

		// configure intent for purge of this entry
		Intent intent = new Intent(this.context, CachePurger.class);
		intent.setAction("zz.android.intent.action.PURGE_CACHE");
		intent.putExtra("cacheFile", path);

		// create a pending intent
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, ++Cache.alarmRequestCode, intent, PendingIntent.FLAG_ONE_SHOT);

		// set a job to clear the file once it's expired
		AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(
				AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + timeUntilExpiry,
				pendingIntent);
	}
}
