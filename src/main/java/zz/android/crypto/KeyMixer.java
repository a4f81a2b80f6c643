package zz.android.crypto;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Scrambles bytes by a seed: each byte is XORed with a byte of a stream drawn from the seed and
 * moved to a position of a permutation drawn from the same seed. The same seed undoes it.
 */
public final class KeyMixer {

	private KeyMixer() {
	}

	/**
	 * A new random seed.
	 */
	public static int nextSeed() {
		return new SecureRandom().nextInt();
	}

	/**
	 * Scrambles the bytes with the seed.
	 *
	 * @return the scrambled bytes, a new array
	 */
	public static byte[] apply(final int seed, final byte[] bytes) {
		return mix(seed, bytes, true);
	}

	/**
	 * Undoes {@link #apply(int, byte[])} made with the same seed.
	 *
	 * @return the original bytes, a new array
	 */
	public static byte[] revert(final int seed, final byte[] bytes) {
		return mix(seed, bytes, false);
	}

	/**
	 * Moves byte i to positions[i] XORed with mask[i] (forward), or takes it back from there.
	 */
	private static byte[] mix(final int seed, final byte[] bytes, final boolean forward) {
		final Random random = new Random(seed);
		final int[] positions = permutation(random, bytes.length);
		final byte[] mask = new byte[bytes.length];
		random.nextBytes(mask);
		final byte[] result = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			if (forward) {
				result[positions[i]] = (byte) (bytes[i] ^ mask[i]);
			} else {
				result[i] = (byte) (bytes[positions[i]] ^ mask[i]);
			}
		}
		return result;
	}

	/**
	 * A Fisher-Yates shuffle of the positions 0 to length - 1.
	 */
	private static int[] permutation(final Random random, final int length) {
		final int[] positions = new int[length];
		for (int i = 0; i < length; i++) {
			positions[i] = i;
		}
		for (int i = length - 1; i > 0; i--) {
			final int j = random.nextInt(i + 1);
			final int swap = positions[i];
			positions[i] = positions[j];
			positions[j] = swap;
		}
		return positions;
	}
}
