/*
 * Round-trips text, bytes and files through both GZipTools classes and reads lines out of a zip
 * built on the spot. Each test compresses, decompresses and compares with the original. The
 * root-package test also checks through the /proc file table that reading the zip leaves no
 * descriptor open on it.
 */
package com.dalrira.dazen.uac.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Covers both GZipTools classes: this package's and compress's.
 */
public class GZipToolsTest {

	/**
	 * Non-ASCII letters and a line break make a wrong charset or a lost newline show up as a
	 * mismatch.
	 */
	private static final String TEXT = "héllo, 世界\nsecond line";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void roundTripsStringsBytesFilesAndReadsZipLines() throws Exception {
		String packed = GZipTools.GZIPCompressStr(TEXT);
		assertEquals(TEXT, GZipTools.GZIPUncompressStr(packed));
		// Turning the packed string into ISO-8859-1 bytes maps each char to one byte, so the
		// string is expected to carry the gzip bytes unchanged.
		assertEquals(TEXT, GZipTools.GZIPUncompressByte(packed.getBytes(StandardCharsets.ISO_8859_1), "UTF-8"));
		assertEquals(TEXT, new String(roundTripFile(true), StandardCharsets.UTF_8));
		String zip = zip();
		assertEquals(Arrays.asList("a1", "a2", "b1"), GZipTools.UncompressZIPFile(zip));
		// A count above zero would mean the zip file was still open after its lines were read.
		assertEquals(0, openHandles(zip));
	}

	@Test
	public void compressPackageRoundTripsStringsBytesFilesAndReadsZipLines() throws Exception {
		byte[] data = TEXT.getBytes(StandardCharsets.UTF_8);
		byte[] packed = com.dalrira.dazen.uac.utils.compress.GZipTools.GZIPCompressByte(data);
		assertEquals(TEXT, new String(com.dalrira.dazen.uac.utils.compress.GZipTools.GZIPUncompressByte(packed), StandardCharsets.UTF_8));
		assertEquals(TEXT, com.dalrira.dazen.uac.utils.compress.GZipTools.GZIPUncompressByte(packed, "UTF-8"));
		assertEquals(TEXT, com.dalrira.dazen.uac.utils.compress.GZipTools.GZIPUncompressStr(com.dalrira.dazen.uac.utils.compress.GZipTools.GZIPCompressStr(TEXT)));
		assertEquals(TEXT, new String(roundTripFile(false), StandardCharsets.UTF_8));
		assertEquals(Arrays.asList("a1", "a2", "b1"), com.dalrira.dazen.uac.utils.compress.GZipTools.UncompressZIPFile(zip()));
	}

	/**
	 * Compressing must report the same path plus ".gz". The plain file is then deleted, so
	 * decompressing has to recreate it at its old path. rootClass picks which GZipTools class does
	 * the work.
	 */
	private byte[] roundTripFile(boolean rootClass) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), TEXT.getBytes(StandardCharsets.UTF_8));
		String gz = rootClass ? GZipTools.GZIPCompressFile(file.getPath()) : com.dalrira.dazen.uac.utils.compress.GZipTools.GZIPCompressFile(file.getPath());
		assertEquals(file.getPath() + ".gz", gz);
		file.delete();
		String out = rootClass ? GZipTools.GZIPUncompressFile(gz) : com.dalrira.dazen.uac.utils.compress.GZipTools.GZIPUncompressFile(gz);
		assertEquals(file.getPath(), out);
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * Counts this process's descriptors whose link in /proc/self/fd resolves to the file, which
	 * works only on Linux. The path is made canonical because the links hold resolved paths.
	 * Entries that cannot be read, such as descriptors closed while the listing runs, are skipped.
	 */
	private static int openHandles(String path) throws Exception {
		String target = new File(path).getCanonicalPath();
		int count = 0;
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					count += target.equals(Files.readSymbolicLink(fd).toString()) ? 1 : 0;
				} catch (Exception e) {
				}
			}
		}
		return count;
	}

	/**
	 * Builds two entries: "a.txt" with two lines and "b.txt" with one line and no final newline.
	 * The expected list a1, a2, b1 therefore shows that lines are joined across entries in order.
	 */
	private String zip() throws Exception {
		File file = tmp.newFile("lines.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("a.txt"));
			zip.write("a1\na2\n".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("b.txt"));
			zip.write("b1".getBytes(StandardCharsets.UTF_8));
		}
		return file.getPath();
	}
}
