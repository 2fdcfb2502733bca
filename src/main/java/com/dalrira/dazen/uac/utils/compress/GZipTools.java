/*
 * Static helpers gzip and gunzip files, strings and byte arrays, and read every entry of a zip
 * archive as UTF-8 text lines. Each method is self-contained: it builds its own streams, copies
 * through a 1024-byte buffer where it loops, and shares no state with the others. String
 * compression pairs with string decompression through ISO-8859-1, which maps each byte to one char
 * and back, so compressed bytes survive being held in a String.
 */
package com.dalrira.dazen.uac.utils.compress;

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
	//GZip compress File
	public static String GZIPCompressFile(String filename) throws Exception {
		String rtnMsg = "";
		FileInputStream in = null;
		FileOutputStream out = null;
		// Writes beside the source, so a.txt becomes a.txt.gz; an existing file of that name is
		// overwritten.
		String newfilename = filename + ".gz";
		in = new FileInputStream(filename);
    	out = new FileOutputStream(newfilename);
    	GZIPOutputStream gzipout = new GZIPOutputStream(out);
    	byte [] buff = new byte[1024];
    	int readbytes = 0;
    	while(-1 != (readbytes = in.read(buff))) {
    		gzipout.write(buff, 0, readbytes);
    	}
    	// finish writes the gzip trailer before the streams are closed, so the output is a
    	// complete gzip file.
    	gzipout.finish();
    	gzipout.flush();
    	gzipout.close();
    	out.close();
    	in.close();
    	rtnMsg = newfilename;
		return rtnMsg;
	}
	
	//GZip uncompress File
	public static String GZIPUncompressFile(String filename) throws Exception {
		String rtnMsg = "";
		GZIPInputStream in = null;
		FileOutputStream out = null;
		// Drops the last extension, so logs/a.txt.gz is written as logs/a.txt.
		String newfilename = filename.substring(0, filename.lastIndexOf("."));
		in = new GZIPInputStream(new FileInputStream(filename));
		out = new FileOutputStream(newfilename);
		byte [] buff = new byte[1024];
    	int readbytes = 0;
    	while(-1 != (readbytes = in.read(buff))) {
    		out.write(buff, 0, readbytes);
    	}
    	out.close();
    	in.close();
    	rtnMsg = newfilename;
		return rtnMsg;
	}
	
	//GZip compress String
	public static String GZIPCompressStr(String text) throws Exception {
		String rtnMsg = "";
		// Null and empty input both give an empty string, not a gzip stream of zero bytes.
		if(null == text || 0 == text.length()) {
			return rtnMsg;
		}
    	
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	GZIPOutputStream gzipout = new GZIPOutputStream(out);
    	gzipout.write(text.getBytes(Charset.forName("UTF-8")));
    	// close finishes the gzip stream, so out holds the complete data only after this call.
    	gzipout.close();
    	// ISO-8859-1 turns each compressed byte into one char from 0 to 255, and GZIPUncompressStr
    	// reverses this exactly; UTF-8 here would alter byte sequences that aren't valid UTF-8.
    	rtnMsg = new String(out.toByteArray(), Charset.forName("ISO-8859-1"));
    	out.close();
    	return rtnMsg;
	}
	
	//GZip uncompress String
	public static String GZIPUncompressStr(String text) throws Exception {
		String rtnMsg = "";
		GZIPInputStream zipin = null;
		if(null == text || 0 == text.length()) {
			return rtnMsg;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = null;
		
		in = new ByteArrayInputStream(text.getBytes("ISO-8859-1"));
		zipin = new GZIPInputStream(in);
		byte [] buff = new byte[1024];
    	int readbytes = 0;
    	while(-1 != (readbytes = zipin.read(buff))) {
    		out.write(buff, 0, readbytes);
    	}
    	zipin.close();
    	// Reads the output as UTF-8, the encoding GZIPCompressStr applies before compressing.
    	rtnMsg = new String(out.toByteArray(), Charset.forName("UTF-8"));
    	out.close();
    	in.close();
    	return rtnMsg;
	}
	
	//GZip uncompress byte array
	public static String GZIPUncompressByte(byte[] bytes, String charsetName) throws Exception {
		String rtnMsg = "";
		GZIPInputStream zipin = null;
		if(null == bytes || 0 == bytes.length) {
			return rtnMsg;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = null;
		
		in = new ByteArrayInputStream(bytes);
		zipin = new GZIPInputStream(in);
		byte [] buff = new byte[1024];
    	int readbytes = 0;
    	while(-1 != (readbytes = zipin.read(buff))) {
    		out.write(buff, 0, readbytes);
    	}
    	zipin.close();
    	// charsetName picks how the decompressed bytes become text; an unknown name makes
    	// Charset.forName throw.
    	rtnMsg = new String(out.toByteArray(), Charset.forName(charsetName));
    	out.close();
    	in.close();
    	return rtnMsg;
	}
	
	//GZip compress byte array
	public static byte[] GZIPCompressByte(byte[] bytes) throws Exception {
		byte[] rtnByte = null;
		// Null or empty input returns null, unlike the String methods, which return an empty
		// string.
		if(null == bytes || 0 == bytes.length) {
			return rtnByte;
		}
    	
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	GZIPOutputStream gzipout = new GZIPOutputStream(out);
    	try {
        	gzipout.write(bytes);
        	// finish writes the trailer, so toByteArray on the next line sees the whole gzip
        	// stream before close runs.
        	gzipout.finish();
        	rtnByte = out.toByteArray();
    	}catch(Exception e) {
    		throw e;
    	}finally {
	    	gzipout.close();
	    	out.close();	
    	}
    	return rtnByte;
	}
	
	//GZip uncompress byte array
	public static byte[] GZIPUncompressByte(byte[] bytes) throws Exception {
		byte[] rtnByte = null;
		GZIPInputStream zipin = null;
		if(null == bytes || 0 == bytes.length) {
			return rtnByte;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = null;
		try {
			in = new ByteArrayInputStream(bytes);
			zipin = new GZIPInputStream(in);
			byte [] buff = new byte[1024];
	    	int readbytes = 0;
	    	while(-1 != (readbytes = zipin.read(buff))) {
	    		out.write(buff, 0, readbytes);
	    	}
	    	rtnByte = out.toByteArray();
		}catch(Exception e) {
			throw e;
		}finally {
			// zipin stays null if the GZIPInputStream constructor throws on a bad header, so it is
			// closed only when built.
			if(null != zipin) {
				zipin.close();
			}
	    	out.close();
	    	if(null != in) {
	    		in.close();
	    	}
		}
		return rtnByte;
	}
 
    /**
     * Lines of every entry go, in the archive's entry order, into one flat list; line breaks are
     * dropped and nothing marks where one entry ends.
     */
    public static List<String> UncompressZIPFile (String filename) throws Exception {
    	List<String> lst = new ArrayList<String>();
    	ZipFile zipFile = null;
		zipFile = new ZipFile(filename);
		
	    Enumeration<? extends ZipEntry> en = zipFile.entries();
	    ZipEntry entry = null;
	    while(en.hasMoreElements())  
	    {
	        entry = en.nextElement();
	   
	        InputStream is = null;
	        
	        is = zipFile.getInputStream(entry);
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));  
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
