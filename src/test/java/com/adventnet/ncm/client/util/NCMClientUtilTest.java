package com.adventnet.ncm.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;

import org.junit.Test;

/**
 * With the refusing licence there is no banner; NCMClientUtil's crypto reads back
 * what it wrote.
 */
public class NCMClientUtilTest {

	@Test
	public void noLicenceShowsNoBanner() {
		NCMClientUtil.doLVCheck();
		assertFalse(NCMClientUtil.isAnyMsgToDisplay());
		assertEquals("", NCMClientUtil.getMsgToDisplay());
		assertEquals("", NCMClientUtil.getAMSMsgToDisplay());
		assertFalse(NCMClientUtil.isCrackUser());
		assertEquals("", NCMClientUtil.getUserType());
	}

	@Test
	public void encryptedStringsAndFilesReadBack() throws Exception {
		String secret = "checksum-0123456789abcdef";
		String encrypted = NCMClientUtil.encryptString(Cipher.ENCRYPT_MODE, secret);
		assertNotEquals(secret, encrypted);
		// a fresh IV each time
		assertNotEquals(encrypted, NCMClientUtil.encryptString(Cipher.ENCRYPT_MODE, secret));
		assertEquals(secret, NCMClientUtil.decrypt(encrypted));
		assertEquals(secret, NCMClientUtil.encryptString(Cipher.DECRYPT_MODE, encrypted));

		File plain = File.createTempFile("eol", ".xml");
		File sealed = File.createTempFile("eol", ".enc");
		File back = File.createTempFile("eol", ".out");
		try {
			Files.write(plain.toPath(), "<Devices><Device id=\"1.3.6\"/></Devices>".getBytes(StandardCharsets.UTF_8));
			assertTrue(NCMClientUtil.crypto(Cipher.ENCRYPT_MODE, plain, sealed));
			assertFalse(new String(Files.readAllBytes(sealed.toPath()), StandardCharsets.ISO_8859_1).contains("Device"));
			assertTrue(NCMClientUtil.crypto(Cipher.DECRYPT_MODE, sealed, back));
			assertEquals("<Devices><Device id=\"1.3.6\"/></Devices>", new String(Files.readAllBytes(back.toPath()), StandardCharsets.UTF_8));
			// what was not written by this key does not decrypt
			assertFalse(NCMClientUtil.crypto(Cipher.DECRYPT_MODE, plain, back));
			assertNull(NCMClientUtil.decrypt("bm90IGVuY3J5cHRlZCB0ZXh0IGF0IGFsbA=="));
		} finally {
			plain.delete();
			sealed.delete();
			back.delete();
		}
	}
}
