/*
 * Static helpers that gzip or gunzip whole files, strings and byte arrays, and that read the text
 * lines out of zip archives. The string pair works together: GZIPCompressStr maps each compressed
 * byte to one ISO-8859-1 character, and GZIPUncompressStr maps those characters back to the same
 * bytes before inflating. That text form should therefore only pass between these two methods.
 */
package com.dalrira.dazen.uac.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GZipTools {
	/**
	 * Streams the file in 1024-byte chunks into filename + ".gz", replacing any file of that name,
	 * and returns the new name. finish writes the gzip trailer before the streams are closed.
	 */
	public static String GZIPCompressFile(String filename) throws Exception {
		String rtnMsg = "";
		FileInputStream in = null;
		FileOutputStream out = null;
		String newfilename = filename + ".gz";
		in = new FileInputStream(filename);
		out = new FileOutputStream(newfilename);
		GZIPOutputStream gzipout = new GZIPOutputStream(out);
		byte[] buff = new byte[1024];
		int readbytes = 0;
		while (-1 != (readbytes = in.read(buff))) {
			gzipout.write(buff, 0, readbytes);
		}

		gzipout.finish();
		gzipout.flush();
		gzipout.close();
		out.close();
		in.close();
		rtnMsg = newfilename;
		return rtnMsg;
	}

	public static String GZIPUncompressFile(String filename) throws Exception {
		String rtnMsg = "";
		GZIPInputStream in = null;
		FileOutputStream out = null;
		// Drops the last extension: "logs/a.txt.gz" becomes "logs/a.txt". A name with no dot makes
		// lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
		String newfilename = filename.substring(0, filename.lastIndexOf("."));
		in = new GZIPInputStream(new FileInputStream(filename));
		out = new FileOutputStream(newfilename);
		byte[] buff = new byte[1024];
		int readbytes = 0;
		while (-1 != (readbytes = in.read(buff))) {
			out.write(buff, 0, readbytes);
		}

		out.close();
		in.close();
		rtnMsg = newfilename;
		return rtnMsg;
	}

	public static String GZIPCompressStr(String str) throws Exception {
		String rtnMsg = "";
		if (null == str || 0 == str.length()) {
			return rtnMsg;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzipout = new GZIPOutputStream(out);
		gzipout.write(str.getBytes(Charset.forName("UTF-8")));
		gzipout.close();
		// ISO-8859-1 maps every byte value 0–255 to one character and back unchanged, so the
		// binary gzip output survives as a String.
		rtnMsg = new String(out.toByteArray(),Charset.forName("ISO-8859-1"));
		out.close();
		return rtnMsg;
	}

	public static String GZIPUncompressStr(String str) throws Exception {
		String rtnMsg = "";
		GZIPInputStream zipin = null;
		if (null == str || 0 == str.length()) {
			return rtnMsg;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = null;
		in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
		zipin = new GZIPInputStream(in);
		byte[] buff = new byte[1024];
		int readbytes = 0;
		while (-1 != (readbytes = zipin.read(buff))) {
			out.write(buff, 0, readbytes);
		}
		zipin.close();

		rtnMsg = new String(out.toByteArray(), Charset.forName("UTF-8"));
		out.close();
		in.close();

		return rtnMsg;
	}

	/**
	 * Works like GZIPUncompressStr but takes raw gzip bytes and decodes the result with the
	 * caller's charset. An unknown charset name makes Charset.forName throw.
	 */
	public static String GZIPUncompressByte(byte[] bytes,String charsetName)
			throws Exception {
		String rtnMsg = "";
		GZIPInputStream zipin = null;
		if (null == bytes || 0 == bytes.length) {
			return rtnMsg;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = null;
		in = new ByteArrayInputStream(bytes);
		zipin = new GZIPInputStream(in);
		byte[] buff = new byte[1024];
		int readbytes = 0;
		while (-1 != (readbytes = zipin.read(buff))) {
			out.write(buff, 0, readbytes);
		}
		zipin.close();
		rtnMsg = new String(out.toByteArray(), Charset.forName(charsetName));
		out.close();
		in.close();

		return rtnMsg;
	}

	/**
	 * Reads every entry as UTF-8 text and appends all of their lines to one list in entry order,
	 * with no marker between entries.
	 */
	public static List<String> UncompressZIPFile(String filename)
			throws Exception {
		List<String> lst = new ArrayList<String>();
		ZipFile zipFile = null;
		zipFile = new ZipFile(filename);
		Enumeration<? extends ZipEntry> en = zipFile.entries();

		ZipEntry entry = null;
		while (en.hasMoreElements()) {
			entry = en.nextElement();
			InputStream is = null;

			is = zipFile.getInputStream(entry);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "utf-8"));
			String line = "";
			while ((line = reader.readLine()) != null) {
				lst.add(line);
			}

			reader.close();
		}
		zipFile.close();
		return lst;
	}
}
