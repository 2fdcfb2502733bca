/*
 * Computes MD5, SHA and HMAC digests, CRC32 checksums and URL-safe Base64 text for strings, byte
 * arrays and files, all through static methods with no shared mutable state. String inputs are
 * first turned into UTF-8 bytes and passed to a byte-array method. Digest and MAC bytes then go
 * through toHexString to become lowercase hex. File methods stream through a 256 KB buffer, except
 * the sampled MD5 variants, which digest only four 10 KB slices once the input exceeds 60 KB.
 * Methods that catch failures log them through log4j and return null instead of throwing.
 */
package com.dalrira.dazen.uac.utils.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * 摘要实用类，提供MessageDigest、MessageAuthenticationCode、Base64、CRC32相关算法
 */
public class MyMessageDigest {

    /**
     * 用于建立十六进制字符的输出的小写字符数组
     */
    private static final char[] hexChar = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    
    /**
     * 可上传文件的最大块大小
     * 当文件大于60K时，为了获得文件正确的MD5值，仅取40K数据：开头、3/10处、7/10处及末尾各10K
     */
    private static final int MAX_UPLOAD_SLICE_SIZE = 1024 * 60;
            
    /**
     * 文件最大块大小
     * 切片块大小为10K，正确的文件MD5值将取共4个10K，即整个块大小40K
     */
    private static final int MAX_SLICE_SIZE = 1024 * 40;
            
    /**
     * 文件切片块大小
     */
    private static final int PART_SLICE_SIZE = 1024 * 10;

    /**
     * 日志记录
     */
    private static final Logger logger = Logger.getLogger(MyMessageDigest.class);
    
    /**
     * Charset for every String-to-bytes conversion here, so the same text gives the same digest,
     * MAC or Base64 output whatever the platform's default encoding is; UTF-8 is always supported
     * by the JVM.
     */
    private static final String charset = "UTF-8";
    
    
    
    /**
     * JCA digest names passed to MessageDigest.getInstance through the private getByteSHA; "SHA"
     * is the standard provider name for SHA-1.
     */
    private static final String KEY_SHA = "SHA";
    private static final String KEY_SHA_256 = "SHA-256";
    private static final String KEY_SHA_512 = "SHA-512";

    private static final String KEY_MD5 = "MD5";
    /**
     * JCA MAC names; getByteHMAC uses the chosen one both as the SecretKeySpec algorithm and,
     * through getAlgorithm, as the Mac.getInstance name.
     */
    private static final String KEY_MAC_MD5 = "HmacMD5";
    private static final String KEY_MAC_SHA1 = "HmacSHA1";
    private static final String KEY_MAC_SHA256 = "HmacSHA256";
    private static final String KEY_MAC_SHA384 = "HmacSHA384";
    private static final String KEY_MAC_SHA512 = "HmacSHA512";

    /**
     * Base64加密字符串
     * 转换为符合URL安全的字符串，去掉了“=”字符，把“+”和“/”分别替换成“-”和“_”
     * @param input 需要加密的字符串
     * @return 加密出来的字符串
     */
    public static String Base64_Encode(String input) {

        try {
            // A null input throws inside the try, so the caller gets null after the error is
            // logged.
            byte[] tmp = input.getBytes(charset);
            return Base64_Encode(tmp);
        } catch(Exception ex) {
            logger.error("Base64_Encode error: " + ex.getLocalizedMessage(), ex.fillInStackTrace());
            return null;
        }
    }

    /**
     * Base64加密字节数组
     * 转换为符合URL安全的字符串，去掉了“=”字符，把“+”和“/”分别替换成“-”和“_”
     * @param data 需要加密的字节数组
     * @return 加密出来的字符串
     */
    public static String Base64_Encode(byte [] data) {

        // Uses the URL-safe alphabet with no padding and no line breaks: "hi" (0x68 0x69) gives
        // "aGk", where standard Base64 would give "aGk=".
        return Base64.encodeBase64URLSafeString(data);
    }

    /**
     * Base64解密字符串
     * 也可解析符合URL安全格式的字符串
     * @param input 需要解密的字符串
     * @return 解密出来的字节数组
     */
    public static byte[] Base64_Decode(String input) {

        // The Commons Codec decoder reads both the standard and the URL-safe alphabets, so text
        // from Base64_Encode decodes back to the original bytes.
        return Base64.decodeBase64(input);
    }

    /**
     * 读取文件全部内容，返回字符串
     * 使用MD5摘要算法，输出十六进制字符
     */
    public static String getFileMD5(File file) {
    	
        // 十六进制摘要字符串
        String result = null;
        // Declared outside the try so the finally block can close the stream even when reading or
        // digesting fails partway through.
        FileInputStream fileInputStream = null;

        try
        {
            // 用于读取信息的块缓冲区
            byte []buffer = new byte[1024 * 256];
            fileInputStream = new FileInputStream(file);

            // MD5
            MessageDigest messageDigest = MessageDigest.getInstance(KEY_MD5);
            int count = 0;

            // Only the count bytes actually read are fed to the digest, so a short final read adds
            // no stale buffer bytes; FileInputStream returns -1 at end of file, which ends the
            // loop.
            while ((count = fileInputStream.read(buffer)) > 0)
            {
                messageDigest.update(buffer, 0, count);
            }

            // digest() also resets the MessageDigest; MD5 yields 16 bytes, so the hex string is 32
            // characters. If any exception is caught, result stays null.
            result = toHexString(messageDigest.digest());

        }
        catch(FileNotFoundException fnfe)
        {
            logger.error("getFileMD5 error: " + fnfe.getMessage(), fnfe.fillInStackTrace());
        }
        catch(NoSuchAlgorithmException nsae)
        {
            logger.error("getFileMD5 error: " + nsae.getMessage(), nsae.fillInStackTrace());
        }
        catch(IOException ioe)
        {
            logger.error("getFileMD5 error: " + ioe.getMessage(), ioe.fillInStackTrace());
        }
        finally
        {
            // MD5获取完成后，关闭文件
            if(fileInputStream != null)
            {
                // A failure while closing is only printed, so it never replaces a digest that was
                // already computed.
                try
                {
                    fileInputStream.close();
                }
                catch(IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 获取字符串MD5的16进制表示
     * 返回符合RFC1321标准的字符串的字节表示，使用MD5摘要算法，输出十六进制字符
     * @param input 需要计算摘要的字符串
     * @return MD5算法计算出来的摘要结果
     */
    public static String getStringMD5(String input) {

        try {

            byte[] tmp = input.getBytes(charset);
            // Shares the MD5 path with getByteMD5, so getStringMD5(s) equals getByteMD5 of the
            // UTF-8 bytes of s.
            return getByteMD5(tmp);

        } catch (Exception ex) {

            logger.error("getStringMD5 error: " + ex.getLocalizedMessage(), ex.fillInStackTrace());
            return null;
        }
    }

    /**
     * 获取字节数组MD5摘要算法的16进制表示
     * 返回字节数据的MD5摘要结果，使用MD5摘要算法，输出十六进制字符
     * @param data 需要加密的数据
     * @return MD5算法计算出来的摘要结果
     */
    public static String getByteMD5(byte[] data) {

        String result = null;

        try {

            // A fresh MessageDigest per call keeps digest state from leaking between calls or
            // threads; only NoSuchAlgorithmException is caught, so other exceptions reach the
            // caller.
            MessageDigest messageDigest = MessageDigest.getInstance(KEY_MD5);
            messageDigest.update(data);
            result = toHexString(messageDigest.digest());

        } catch (NoSuchAlgorithmException nsae) {
            logger.error("getByteMD5 error: " + nsae.getMessage(), nsae.fillInStackTrace());
        }

        return result;
    }

    /**
     * 读取文件部分内容
     * 取文件不满60K时读取全部内容；文件在大于60K时，只取开头、3/10处、7/10处及末尾各一块，即共40K内容
     * 使用MD5摘要算法，输出十六进制字符
     * @param file 文件对象实例
     * @return 文件MD5摘要结果
     */
    public static String getFileCorrectMD5(File file)
    {
        String result = null;
        // Random access lets the method seek straight to each sample offset instead of reading the
        // bytes in between.
        RandomAccessFile randomAccessFile = null;
        
        try
        {
            // 使用随机访问文件的方式读取文件，以便定位到指定位置
            randomAccessFile = new RandomAccessFile(file, "r");

            // 文件大小
            long fileSize = randomAccessFile.length();
            // Holds either the whole file or the four samples and is the only input to getByteMD5,
            // so files that differ only outside the sampled regions give the same result.
            byte []data = null;
            
            /* 当文件大于60K时，
             * 分别读取开头、3/10处、7/10处和末尾各10K的内容
             */
            if(fileSize > MAX_UPLOAD_SLICE_SIZE)
            {
                // The threshold is strict: a file of exactly 61440 bytes is still read whole, and
                // one byte more switches to sampling into a 40960-byte buffer.
                data = new byte[MAX_SLICE_SIZE];
                
                //第二块10K开始位置为3/10
                long middlePos = (long) Math.floor(fileSize * 3L / 10L);
                //第三块10K开始位置为7/10
                long afterPos = (long) Math.floor(fileSize * 7L / 10L);
                //最后10K开始位置为文件大小减去一块大小的位置
                long endPos = fileSize - PART_SLICE_SIZE;
                
                // The first slice needs no seek because a newly opened file is positioned at
                // offset 0. For 100000 bytes, middlePos is 30000, afterPos is 70000 and endPos is
                // 100000 - 10240 = 89760, and the four reads fill data at 0, 10240, 20480 and
                // 30720.
                randomAccessFile.read(data, 0, PART_SLICE_SIZE);
                randomAccessFile.seek(middlePos);
                randomAccessFile.read(data, PART_SLICE_SIZE, PART_SLICE_SIZE);
                randomAccessFile.seek(afterPos);
                randomAccessFile.read(data, PART_SLICE_SIZE * 2, PART_SLICE_SIZE);
                randomAccessFile.seek(endPos);
                // Just above the threshold the slices can overlap: for 61441 bytes, afterPos is
                // 43008 and endPos is 51201, so bytes 51201 to 53247 go into the digest twice.
                randomAccessFile.read(data, PART_SLICE_SIZE * 3, PART_SLICE_SIZE);
            }
            else
            {
                // 如果文件时在60K以内，读取全部内容
                data = new byte[(int)fileSize];
                // The int cast stays in range because this branch only runs for at most 61440
                // bytes; an empty file gives a zero-length array and the MD5 of empty input.
                randomAccessFile.read(data, 0, (int)fileSize);
            }

            // 计算MD5摘要
            result = getByteMD5(data);

        }
        catch(FileNotFoundException fnfe)
        {
            logger.error("getFileCorrectMD5 error: " + fnfe.getMessage(), fnfe.fillInStackTrace());
        }
        catch(IOException ioe)
        {
            logger.error("getFileCorrectMD5 error: " + ioe.getMessage(), ioe.fillInStackTrace());
        }
        finally
        {
            // MD5获取完成后，关闭文件
            if(randomAccessFile != null)
            {
                try
                {
                    randomAccessFile.close();
                }
                catch(IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 获取字节数组MD5摘要算法的16进制表示
     * 返回字节数据的MD5摘要结果，使用MD5摘要算法，输出十六进制字符
     * @param data
     *        需要加密的数据
     * @return String
     *         MD5算法计算出来的摘要结果
     */
    public static String getByteCorrectMD5(byte[] data) {

        String result = null;

        try {
            // 数据大小
            int fileSize = data.length;
            byte []tmpData = null;
            
            /* 当数据大于60K时，
             * 分别取开头、3/10处、7/10处和末尾各10K的内容
             */
            if(fileSize > MAX_UPLOAD_SLICE_SIZE)
            {
                // Uses the same threshold, slice size and slice positions as getFileCorrectMD5, so
                // an array is sampled the same way as a file with that content.
                tmpData = new byte[MAX_SLICE_SIZE];
                
                //第二块10K开始位置为3/10
                int middlePos = (int) Math.floor(fileSize * 3 / 10);
                //第三块10K开始位置为7/10
                int afterPos = (int) Math.floor(fileSize * 7 / 10);
                //最后10K开始位置为数据大小减去一块大小的位置
                int endPos = fileSize - PART_SLICE_SIZE;
                
                // For a 70000-byte array, slices are copied from 0, 21000, 49000 and 59760 into
                // tmpData at 0, 10240, 20480 and 30720.
                System.arraycopy(data, 0, tmpData, 0, PART_SLICE_SIZE);
                System.arraycopy(data, middlePos, tmpData, PART_SLICE_SIZE, PART_SLICE_SIZE);
                System.arraycopy(data, afterPos, tmpData, PART_SLICE_SIZE * 2, PART_SLICE_SIZE);
                System.arraycopy(data, endPos, tmpData, PART_SLICE_SIZE * 3, PART_SLICE_SIZE);
            }
            else
            {
                // 如果数据在60K以内，取全部内容
                tmpData = new byte[data.length];
                // Inputs of 61440 bytes or fewer are copied whole; a null array already fails on
                // data.length above, and the catch returns null.
                System.arraycopy(data, 0, tmpData, 0, data.length);
            }

            // 计算MD5摘要
            result = getByteMD5(tmpData);

        } catch (Exception e) {
            logger.error("getByteCorrectMD5 error: " + e.getMessage(), e.fillInStackTrace());
        }

        return result;
    }

    /**
     * 获取文件的循环冗余校验码（CRC32）
     * CRC32校验
     * @param file 文件实例
     * @return 十进制的CRC32校验码
     */
    public static String getFileCRC32(File file) {

        // result stays null unless the whole file has been read, because the value is only
        // converted after the loop ends.
        String result = null;
        FileInputStream fileInputStream = null;
        CRC32 crc32 = null;
        
        try {

            // CRC32
            crc32 = new CRC32();
            // 用于读取信息的块缓冲区
            byte[] buffer = new byte[1024 * 256];
            fileInputStream = new FileInputStream(file);
            
            int count = 0;

            // Only count bytes are added per read, so each byte of the file enters the checksum
            // exactly once.
            while ((count = fileInputStream.read(buffer)) != -1) {
                crc32.update(buffer, 0, count);
            }
            // 返回十进制的无符号值[0~4294967295]
            result = String.valueOf(crc32.getValue());

        } catch (Exception e) {

            logger.error("getFileCRC32 error: " + e.getMessage(), e.fillInStackTrace());
        } finally {
            if(fileInputStream != null) {
                
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 获取字节数组的循环冗余校验码（CRC32）
     * @param data 需要加密的字节数组
     * @return CRC32算法计算出来的循环冗余校验码
     */
    public static String getByteCRC32(byte[] data) {

        String result = null;
        CRC32 crc32 = null;

        try {

            // CRC32
            crc32 = new CRC32();
            // The result is the unsigned 32-bit value as a decimal string, not hex, unlike the
            // digest methods; a null array throws and ends as a logged null.
            crc32.update(data);
            // 返回十进制的无符号值[0~4294967295]
            result = String.valueOf(crc32.getValue());

        } catch (Exception e) {

            logger.error("getByteCRC32 error: " + e.getMessage(), e.fillInStackTrace());
        }

        return result;
    }

    /**
     * 转换成十六进制字符串
     * 根据指定字节数组返回其十六进制字符串
     * @param data 字节数组
     * @return 十六进制字符摘要
     */
    private static String toHexString(byte[] data) {

        // Two characters per byte make the capacity exact: 16 MD5 bytes become 32 characters, and
        // 32 SHA-256 bytes become 64.
        StringBuilder builder = new StringBuilder(data.length * 2);

        for (int i = 0; i < data.length; i++) {
            // Masking before the unsigned shift keeps the index in 0..15 even though Java bytes
            // are signed. For 0xAB (-85), (0xAB & 0xF0) >>> 4 is 10 and 0xAB & 0x0F is 11, giving
            // "ab".
            builder.append(hexChar[(data[i] & 0xf0) >>> 4]);
            builder.append(hexChar[data[i] & 0x0f]);
        }

        return builder.toString();
    }


    /**
     * 获取字符串SHA摘要算法的16进制表示
     * 返回字节数据的SHA摘要结果，使用SHA摘要算法，输出十六进制字符
     *
     * @param input 需要加密的数据
     * @return String
     * SHA算法计算出来的摘要结果
     */
    public static String getStringSHA(String input) {

        try {

            byte[] tmp = input.getBytes(charset);
            // Non-null input always reaches getByteSHA as UTF-8 bytes; the broad catch also turns
            // runtime failures there into a logged null.
            return getByteSHA(tmp);

        } catch (Exception ex) {

            logger.error("getStringSHA error: " + ex.getLocalizedMessage(), ex.fillInStackTrace());
            return null;
        }
    }

    /**
     * 获取字符串SHA-256摘要算法的16进制表示
     * 返回字节数据的SHA-256摘要结果，使用SHA-256摘要算法，输出十六进制字符
     *
     * @param input 需要加密的数据
     * @return String
     * SHA-256算法计算出来的摘要结果
     */
    public static String getStringSHA256(String input) {

        try {

            byte[] tmp = input.getBytes(charset);
            return getByteSHA256(tmp);

        } catch (Exception ex) {

            logger.error("getStringSHA256 error: " + ex.getLocalizedMessage(), ex.fillInStackTrace());
            return null;
        }
    }

    /**
     * 获取字符串SHA-512摘要算法的16进制表示
     * 返回字节数据的SHA-512摘要结果，使用SHA-512摘要算法，输出十六进制字符
     *
     * @param input 需要加密的数据
     * @return String
     * SHA-512算法计算出来的摘要结果
     */
    public static String getStringSHA512(String input) {

        try {

            byte[] tmp = input.getBytes(charset);
            return getByteSHA512(tmp);

        } catch (Exception ex) {

            logger.error("getStringSHA512 error: " + ex.getLocalizedMessage(), ex.fillInStackTrace());
            return null;
        }
    }

    /**
     * 获取字节数组SHA摘要算法的16进制表示
     * 返回字节数据的SHA摘要结果，使用SHA摘要算法，输出十六进制字符
     *
     * @param data 需要加密的数据
     * @return String
     * SHA算法计算出来的摘要结果
     */
    public static String getByteSHA(byte[] data) {

        // All three public SHA byte methods lead into the two-argument getByteSHA and differ only
        // in the algorithm name they pass.
        return getByteSHA(data, KEY_SHA);
    }

    /**
     * 获取字节数组SHA-256摘要算法的16进制表示
     * 返回字节数据的SHA-256摘要结果，使用SHA-256摘要算法，输出十六进制字符
     *
     * @param data 需要加密的数据
     * @return String
     * SHA-256算法计算出来的摘要结果
     */
    public static String getByteSHA256(byte[] data) {

        return getByteSHA(data, KEY_SHA_256);
    }

    /**
     * 获取字节数组SHA-512摘要算法的16进制表示
     * 返回字节数据的SHA-512摘要结果，使用SHA-512摘要算法，输出十六进制字符
     *
     * @param data 需要加密的数据
     * @return String
     * SHA-512算法计算出来的摘要结果
     */
    public static String getByteSHA512(byte[] data) {

        return getByteSHA(data, KEY_SHA_512);
    }

    /**
     * 获取字节数组SHA摘要算法的16进制表示
     * 返回字节数据的SHA摘要结果，使用指定的SHA摘要算法，输出十六进制字符
     *
     * @param data 需要加密的数据
     * @param key  摘要算法名称
     * @return String
     * SHA算法计算出来的摘要结果
     */
    private static String getByteSHA(byte[] data, String key) {

        String result = null;
        try {

            // An unknown name raises NoSuchAlgorithmException, which is logged together with the
            // name and gives null; other exceptions are not caught here.
            MessageDigest messageDigest = MessageDigest.getInstance(key);
            messageDigest.update(data);
            result = toHexString(messageDigest.digest());

        } catch (NoSuchAlgorithmException e) {
            logger.error("getByteSHA[" + key + "] error: " + e.getMessage(), e.fillInStackTrace());
        }
        return result;
    }


    /**
     * 生成HMAC_MD5签名
     *
     * @param data     需要加密的数据
     * @param hmacKey 密钥
     * @return 生成的十六进制表示的MAC
     */
    public static String getStringHMAC_MD5(String data, String hmacKey) {

        try {

            byte[] tmp = data.getBytes(charset);
            // The String overloads of the HMAC methods encode data as UTF-8 and catch every
            // exception, while the byte[] overloads rely only on getByteHMAC's own handling.
            return getByteHMAC(tmp, hmacKey, KEY_MAC_MD5);

        } catch (Exception ex) {

            logger.error("getStringHMAC_MD5 error: " + ex.getLocalizedMessage(), ex.fillInStackTrace());
            return null;
        }
    }

    /**
     * 生成HMAC_MD5签名
     *
     * @param data    需要加密的数据
     * @param hmacKey 密钥
     * @return 生成的十六进制表示的MAC
     */
    public static String getStringHMAC_MD5(byte[] data, String hmacKey) {

        // Gives the same MAC as the String overload when passed that string's UTF-8 bytes.
        return getByteHMAC(data, hmacKey, KEY_MAC_MD5);
    }

    /**
     * 生成HMAC_SHA1签名
     *
     * @param data     需要加密的数据
     * @param hmacKey 密钥
     * @return 生成的十六进制表示的MAC
     */
    public static String getStringHMAC_SHA1(String data, String hmacKey) {

        try {

            byte[] tmp = data.getBytes(charset);
            return getByteHMAC(tmp, hmacKey, KEY_MAC_SHA1);

        } catch (Exception ex) {

            logger.error("getStringHMAC_SHA1 error: " + ex.getLocalizedMessage(), ex.fillInStackTrace());
            return null;
        }
    }

    /**
     * 生成HMAC_SHA1签名
     *
     * @param data    需要加密的数据
     * @param hmacKey 密钥
     * @return 生成的十六进制表示的MAC
     */
    public static String getStringHMAC_SHA1(byte[] data, String hmacKey) {

        return getByteHMAC(data, hmacKey, KEY_MAC_SHA1);
    }

    /**
     * 生成HMAC_SHA256签名
     *
     * @param data     需要加密的数据
     * @param hmacKey 密钥
     * @return 生成的十六进制表示的MAC
     */
    public static String getStringHMAC_SHA256(String data, String hmacKey) {

        try {

            byte[] tmp = data.getBytes(charset);
            return getByteHMAC(tmp, hmacKey, KEY_MAC_SHA256);

        } catch (Exception ex) {

            logger.error("getStringHMAC_SHA256 error: " + ex.getLocalizedMessage(), ex.fillInStackTrace());
            return null;
        }
    }

    /**
     * 生成HMAC_SHA256签名
     *
     * @param data    需要加密的数据
     * @param hmacKey 密钥
     * @return 生成的十六进制表示的MAC
     */
    public static String getStringHMAC_SHA256(byte[] data, String hmacKey) {

        return getByteHMAC(data, hmacKey, KEY_MAC_SHA256);
    }

    /**
     * 生成HMAC_SHA384签名
     *
     * @param data     需要加密的数据
     * @param hmacKey 密钥
     * @return 生成的十六进制表示的MAC
     */
    public static String getStringHMAC_SHA384(String data, String hmacKey) {

        try {

            byte[] tmp = data.getBytes(charset);
            return getByteHMAC(tmp, hmacKey, KEY_MAC_SHA384);

        } catch (Exception ex) {

            logger.error("getStringHMAC_SHA384 error: " + ex.getLocalizedMessage(), ex.fillInStackTrace());
            return null;
        }
    }

    /**
     * 生成HMAC_SHA384签名
     *
     * @param data    需要加密的数据
     * @param hmacKey 密钥
     * @return 生成的十六进制表示的MAC
     */
    public static String getStringHMAC_SHA384(byte[] data, String hmacKey) {

        return getByteHMAC(data, hmacKey, KEY_MAC_SHA384);
    }

    /**
     * 生成HMAC_SHA512签名
     *
     * @param data     需要加密的数据
     * @param hmacKey 密钥
     * @return 生成的十六进制表示的MAC
     */
    public static String getStringHMAC_SHA512(String data, String hmacKey) {

        try {

            byte[] tmp = data.getBytes(charset);
            return getByteHMAC(tmp, hmacKey, KEY_MAC_SHA512);

        } catch (Exception ex) {

            logger.error("getStringHMAC_SHA512 error: " + ex.getLocalizedMessage(), ex.fillInStackTrace());
            return null;
        }
    }

    /**
     * 生成HMAC_SHA512签名
     *
     * @param data    需要加密的数据
     * @param hmacKey 密钥
     * @return 生成的十六进制表示的MAC
     */
    public static String getStringHMAC_SHA512(byte[] data, String hmacKey) {

        return getByteHMAC(data, hmacKey, KEY_MAC_SHA512);
    }

    /**
     * 生成HMAC签名
     *
     * @param data    需要加密的数据
     * @param hmacKey 密钥
     * @param key     MAC算法名称
     * @return 生成的十六进制表示的MAC
     */
    private static String getByteHMAC(byte[] data, String hmacKey, String key) {

        // The key text is also encoded as UTF-8, so a given key string produces the same MAC on
        // every platform.
        String result = null;

        try {
            // 还原密钥
            SecretKey secretKey = new SecretKeySpec(hmacKey.getBytes(charset), key);
            // 实例化MAC
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            // 初始化
            mac.init(secretKey);
            // 执行信息摘要
            byte[] hmacBytes = mac.doFinal(data);

            // The MAC length depends on the algorithm: HmacSHA256 gives 32 bytes, which become 64
            // hex characters, and HmacMD5 gives 16 bytes, which become 32.
            result = toHexString(hmacBytes);

        } catch (NoSuchAlgorithmException e) {
            logger.error("getByteHMAC[" + key + "] error: " + e.getMessage(), e.fillInStackTrace());
        } catch (InvalidKeyException e) {
            logger.error("getByteHMAC[" + key + "] error: " + e.getMessage(), e.fillInStackTrace());
        } catch (Exception e) {
            // This last catch also takes runtime failures such as a null key string or null data,
            // so every failure in this method ends as a logged null.
            logger.error("getByteHMAC[" + key + "] error: " + e.getMessage(), e.fillInStackTrace());
        }

        return result;
    }

}
