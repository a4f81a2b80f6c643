/*
 * Computes MD5 digests of a string's UTF-8 bytes or of a file's contents and writes them as
 * lower-case hex, two characters per byte, so every result is 32 characters long. Both public
 * methods get a fresh digest from newDigest and format its bytes with toHex.
 */
package zz.android.lib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 checksums as lower-case hex strings.
 */
public final class Md5Utils {

	private Md5Utils() {
	}

	/**
	 * The MD5 of the UTF-8 bytes of the string.
	 */
	public static String md5OfString(final String s) {
		// Fixing UTF-8 makes the checksum of a non-ASCII string the same whatever the platform's
		// default charset is.
		return toHex(newDigest().digest(s.getBytes(Charset.forName("UTF-8"))));
	}

	/**
	 * The MD5 of the file's contents.
	 */
	public static String md5OfFile(final File file) throws IOException {
		final MessageDigest digest = newDigest();
		final InputStream in = new FileInputStream(file);
		try {
			final byte[] buffer = new byte[8192];
			int read;
			// Only the count of each read is fed in, since the last chunk may fill the buffer only
			// partly; 8 KB at a time keeps large files out of memory.
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		return toHex(digest.digest());
	}

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (final NoSuchAlgorithmException e) {
			// Every Java platform has MD5.
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(final byte[] bytes) {
		final StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (final byte b : bytes) {
			// The mask drops the sign bits a negative byte brings: for 0xAB (-85), (b >> 4) & 0xF
			// is 0xA and b & 0xF is 0xB, giving "ab".
			hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return hex.toString();
	}
}
