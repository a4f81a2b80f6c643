package zz.android.crypto;

import java.security.SecureRandom;

/**
 * Hides a key behind a random payload: combining XORs the key with the payload, and splitting
 * with the same payload gives the key back.
 */
public final class ByteMixer {

	/** Lowest byte value randomBytes returns ('!'). */
	private static final int FIRST_PRINTABLE = 0x21;
	/** Number of printable ASCII values from '!' to '~'. */
	private static final int PRINTABLE_COUNT = 0x7E - FIRST_PRINTABLE + 1;

	private ByteMixer() {
	}

	/**
	 * Random printable ASCII bytes, so that {@code new String(bytes).getBytes()} gives the same
	 * bytes back.
	 *
	 * @param length the number of bytes
	 * @return the random bytes
	 */
	public static byte[] randomBytes(final int length) {
		final SecureRandom random = new SecureRandom();
		final byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = (byte) (FIRST_PRINTABLE + random.nextInt(PRINTABLE_COUNT));
		}
		return bytes;
	}

	/**
	 * Mixes the key with the payload; the payload is repeated when it is shorter than the key.
	 *
	 * @return the combined bytes, as long as the key
	 */
	public static byte[] combine(final byte[] payload, final byte[] key) {
		return xor(payload, key);
	}

	/**
	 * Undoes {@link #combine(byte[], byte[])} made with the same payload.
	 *
	 * @return the key
	 */
	public static byte[] split(final byte[] payload, final byte[] combined) {
		return xor(payload, combined);
	}

	private static byte[] xor(final byte[] payload, final byte[] bytes) {
		final byte[] result = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			result[i] = (byte) (bytes[i] ^ payload[i % payload.length]);
		}
		return result;
	}
}
