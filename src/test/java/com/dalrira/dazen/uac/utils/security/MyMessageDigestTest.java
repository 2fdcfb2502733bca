/*
 * Checks MyMessageDigest against known digests, HMACs and a CRC32 of short strings, and checks its
 * URL-safe Base64. It also checks that the file digests of a 100 KiB file match those of the same
 * bytes held in memory.
 */
package com.dalrira.dazen.uac.utils.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MyMessageDigestTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void givesKnownDigestsMacsChecksumsAndUrlSafeBase64() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MyMessageDigest.getStringMD5("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", MyMessageDigest.getStringSHA("abc"));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", MyMessageDigest.getStringSHA256("abc"));
		String data = "what do ya want for nothing?";
		assertEquals("750c783e6ab0b503eaa86e310a5db738", MyMessageDigest.getStringHMAC_MD5(data, "Jefe"));
		assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", MyMessageDigest.getStringHMAC_SHA1(data, "Jefe"));
		assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843", MyMessageDigest.getStringHMAC_SHA256(data, "Jefe"));
		// The CRC32 comes back as a decimal string, not hex.
		assertEquals("891568578", MyMessageDigest.getByteCRC32("abc".getBytes()));

		byte[] raw = {(byte) 0xfb, (byte) 0xff};
		// 0xfb 0xff encode as "-_8", which uses the URL-safe alphabet and no "=" padding.
		assertEquals("-_8", MyMessageDigest.Base64_Encode(raw));
		assertArrayEquals(raw, MyMessageDigest.Base64_Decode("-_8"));
		// Decoding also accepts the standard alphabet with padding, "+/8=", for the same two
		// bytes.
		assertArrayEquals(raw, MyMessageDigest.Base64_Decode("+/8="));
		assertEquals("YQ", MyMessageDigest.Base64_Encode("a"));
	}

	@Test
	public void samplesFilesOver60kLikeTheirBytes() throws Exception {
		byte[] data = new byte[100 * 1024];
		// A fixed seed makes the 100 KiB of data the same on every run.
		new Random(7).nextBytes(data);
		File file = tmp.newFile();
		Files.write(file.toPath(), data);

		assertEquals(MyMessageDigest.getByteMD5(data), MyMessageDigest.getFileMD5(file));
		assertEquals(MyMessageDigest.getByteCRC32(data), MyMessageDigest.getFileCRC32(file));
		assertEquals(MyMessageDigest.getByteCorrectMD5(data), MyMessageDigest.getFileCorrectMD5(file));
		// The plain MD5 of data this size is expected to differ from the correct one. File and
		// byte-array results must still agree within each kind.
		assertNotEquals(MyMessageDigest.getByteMD5(data), MyMessageDigest.getFileCorrectMD5(file));
	}
}
