package zz.android.cache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provides an encrypted on-disk cache that expires entries after
 * a specific amount of time.
 *
 * The cache provides selective cleaning methods by using Android's
 * Alarm Manager to create single-use alarms that initiate automatic
 * cleaning of oudated items.
 *
 * On instantiation the class will automatically clear expired
 * entries.
 *
 * The class is currently hard-wired to use AES-256 encryption.
 */
public final class EncryptedCache extends Cache {

	/**
	 * Key array.
	 */
	protected byte[] key;

	/**
	 * Initialization vector.
	 */
	protected byte[] iv;

	/**
	 * Constructor.
	 *
	 * @param context
	 * @param directory directory for cache files
	 * @param key the 256-bit encryption key
	 */
	public EncryptedCache(Context context, File directory, byte[] key) {
		super(context, directory);
		this.key = key;
		this.iv  = new byte[16];
	}

	/**
	 * {@inheritDoc}
	 *
	 * After serialisation, the object is encrypted using AES-256 CBC.
	 */
	@Override
	public final boolean put(String name, Object object, long millisUntilExpiry)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		// serialize the object to an array of bytes
		byte[] serialized = serialize(object);
		if (serialized == null) {
			return false;
		}

		// generate initialization vector for encryption
		final SecureRandom prng = SecureRandom.getInstance("SHA1PRNG");
		prng.nextBytes(this.iv);

		// create the IV param and the AES key
		IvParameterSpec ivSpec   = new IvParameterSpec(this.iv);
		SecretKeySpec   keySpec  = new SecretKeySpec(this.key, "AES");

		// create and initialize the cipher
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		byte[] encrypted = cipher.doFinal(serialized);

		// prepend the IV bytes to the encrypted data
		byte[] data = new byte[this.iv.length + encrypted.length];
		System.arraycopy(this.iv, 0, data, 0, this.iv.length);
		System.arraycopy(encrypted, 0, data, this.iv.length, encrypted.length);

		// write the IV and ciphertext to disk
		File file = this.fileFor(name);
		if (!writeBytes(file, data)) {
			return false;
		}

		// shedule automatic expiry of the cached item
		this.scheduleExpiry(file.getAbsolutePath(), millisUntilExpiry);

		// success
		return true;
	}

	/**
	 * {@inheritDoc}
	 *
	 * Items are decrypted using AES-256 CBC and deserialized.
	 */
	@Override
	public final Object get(String name)
			throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		// construct the path to the stored file
		File file = this.fileFor(name);

		// does it exist?
		if (!this.isValid(file)) {
			return null;
		}

		// open a stream to the file
		FileInputStream fis = new FileInputStream(file);
		byte[] decrypted;
		try {
			// read the IV embedded into the front of the file
			fis.read(this.iv);

			// decrypt the remaining portion of the file
			decrypted = this.decrypt(fis);
		} finally {
			// close the stream, also when decryption fails
			fis.close();
		}

		// deserialize the item
		return deserialize(decrypted);
	}

	/**
	 * Decrypts an encrypted stored item.
	 *
	 * Note: currently uses AES-256 CBC.
	 *
	 * @param is
	 * @return byte array
	 * @throws IOException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	private byte[] decrypt(InputStream is)
			throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		// create the IV param and the AES key
		IvParameterSpec ivSpec  = new IvParameterSpec(this.iv);
		SecretKeySpec   keySpec = new SecretKeySpec(this.key, "AES");

		// create and initialize the cipher
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

		// buffer for the byte array
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buf = new byte[16]; // 128b buffer

		// write bytes to the array
		while (is.read(buf) != -1) {
			os.write(buf);
		}

		// decrypt the bytes and return
		byte[] bytes = os.toByteArray();
		os.close();
		return cipher.doFinal(bytes);
	}

	/**
	 * Static function to generate encryption keys of the required size (256 bits).
	 *
	 * @return 256 bit key
	 */
	public static byte[] generateKey() {

		Random rand = new SecureRandom();
		byte[] key = new byte[32]; // 256 bit key

		for (int i = 0; i < key.length; i++) {
			key[i] = (byte) (rand.nextInt(256) - 128);
		}

		return key;
	}
}
