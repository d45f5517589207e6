package com.adventnet.ncm.client.util;

import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM encryption of files and strings. The key is made once and kept in the server home
 * (conf/ncm/ncm_security.key); an encrypted text is the random 12-byte IV followed by the cipher
 * text (Base64 for strings).
 */
public class NCMFileSecurityUtil {

	private static final Logger LOGGER = Logger.getLogger(NCMFileSecurityUtil.class.getName());
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static final File KEY_FILE = new File(PureUtils.rootDir + "conf" + File.separator + "ncm" + File.separator + "ncm_security.key");
	private static SecretKey key = null;

	/**
	 * Read or made once per process and cached; losing the key file leaves everything encrypted
	 * with it unreadable.
	 */
	private static synchronized SecretKey getKey() throws Exception {
		if (key == null) {
			if (KEY_FILE.isFile()) {
				key = new SecretKeySpec(Base64.getDecoder().decode(Files.readAllBytes(KEY_FILE.toPath())), "AES");
			} else {
				KeyGenerator generator = KeyGenerator.getInstance("AES");
				// A 256-bit AES key; a key file is written only when none exists.
				generator.init(256);
				key = generator.generateKey();
				KEY_FILE.getParentFile().mkdirs();
				Files.write(KEY_FILE.toPath(), Base64.getEncoder().encode(key.getEncoded()));
			}
		}
		return key;
	}

	private static byte[] doCrypto(int cipherMode, byte[] input) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		if (cipherMode == Cipher.ENCRYPT_MODE) {
			byte[] iv = new byte[IV_LENGTH];
			// GCM needs a new IV for every encryption under the same key.
			new SecureRandom().nextBytes(iv);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
			byte[] encrypted = cipher.doFinal(input);
			// IV, then cipher text with its 16-byte tag, e.g. 10 input bytes give 12 + 10 + 16 =
			// 38 bytes.
			byte[] output = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, output, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, output, IV_LENGTH, encrypted.length);
			return output;
		}
		// The first 12 bytes are the IV; input shorter than that, or a failed tag check, throws.
		cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, input, 0, IV_LENGTH));
		return cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH);
	}

	/**
	 * Encrypts or decrypts (Cipher.ENCRYPT_MODE / DECRYPT_MODE) inputFile into outputFile; false
	 * when the file cannot be read or was not encrypted with this server's key.
	 */
	public static boolean crypto(int cipherMode, File inputFile, File outputFile) {
		try {
			// Output is written only after the whole input is processed, so a failed decryption
			// leaves it untouched.
			Files.write(outputFile.toPath(), doCrypto(cipherMode, Files.readAllBytes(inputFile.toPath())));
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to " + (cipherMode == Cipher.ENCRYPT_MODE ? "encrypt " : "decrypt ") + inputFile, e);
			return false;
		}
	}

	public static String decrypt(String encryptedData) {
		return encryptString(Cipher.DECRYPT_MODE, encryptedData);
	}

	/**
	 * ENCRYPT_MODE gives the Base64 text of the encrypted string, DECRYPT_MODE the string back;
	 * null when the text cannot be decrypted.
	 */
	public static String encryptString(int cipherMode, String str) {
		try {
			if (cipherMode == Cipher.ENCRYPT_MODE) {
				return Base64.getEncoder().encodeToString(doCrypto(cipherMode, str.getBytes(StandardCharsets.UTF_8)));
			}
			// Whitespace around the Base64 text is ignored; a null string is caught and gives
			// null.
			return new String(doCrypto(cipherMode, Base64.getDecoder().decode(str.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to process the encrypted string", e);
			return null;
		}
	}
}
