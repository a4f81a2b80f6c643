package zz.android.lib.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Disk cache manager. Handles storage and retrieval of information. 
 * Responsible for searching the data in the provided cache directory.
 * This is a singleton class.
 */
public final class FileCache {
	protected static FileCache instance = null;
	
	protected Context context = null;
	
	/** The application cache directory. */
	protected File cacheDir = null;
	
	private FileCache(final Context aContext) {
		if (aContext == null) {
			throw new NullPointerException("Context shall not be null.");
		}
		this.context = aContext;
		
		this.cacheDir = this.context.getCacheDir();
		if (!this.cacheDir.exists()) {
			this.cacheDir.mkdirs();
		}
	}
	
	public static FileCache getInstance(final Context aContext) {
		if (instance == null) {
			instance = new FileCache(aContext);
		}
		return instance;
	}
	
	/**
	 * Retrieves a byte array from the cache.
	 * @param key the cache key
	 * @return byte array representation of the data in disc
	 */
	public byte[] get(final String key) {
		final String fileName = md5(key);
        return readFile(fileName);
	}
	
	/**
	 * Adds entry in the cache directory.
	 * @param key Name of the file
	 * @param value The data bytes
	 */
	public void put(final String key, final byte[] value) {
        final String fileName = md5(key);

        final File file = new File(this.cacheDir + File.separator + fileName);
        try {
            file.createNewFile();
            final FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(value);
            } finally {
                // Closed also when the write fails
                fos.close();
            }
         } catch (final FileNotFoundException e) {
         } catch (final IOException e) {
         }
	}
	
    private byte[] readFile(final String fileName) {
        byte[] byteArray = null;

        final File file = new File(this.cacheDir + File.separator +fileName);
        if (!file.exists()) {
           return byteArray;
        }

        byteArray = new byte[(int) file.length()];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            fis.read(byteArray);
            fis.close();
        } catch (final FileNotFoundException e) {
            byteArray = null;
        } catch (final IOException e) {
            // A failed read gives no data, and the stream is still closed
            byteArray = null;
            try {
                fis.close();
            } catch (final IOException e2) {
            }
        }

        return byteArray;
    }
    
    private static String md5(final String s) {
        final MessageDigest digest;
        
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (final NoSuchAlgorithmException e) {
            return null;
        }
        
        digest.reset();
        digest.update(s.getBytes());

        final byte[] messageDigest = digest.digest();

        // Create Hex String
        final StringBuffer hexString = new StringBuffer();

        for (int i = 0; i < messageDigest.length; i++) {
          final String h = Integer.toHexString(0xFF & messageDigest[i]);
          if (h.length() < 2) {
              hexString.append('0');
          }
          hexString.append(h);
        }
        return hexString.toString();
    }
}
