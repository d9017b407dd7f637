/*
 * Computes MD5 digests of a string, a file or a stream and returns them as lowercase hex text. All
 * three entry points share toHexString, and each returns null instead of throwing when hashing or
 * reading fails.
 */
package com.dorrobex.uzyoutu.youtu.sign;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {

    public static String stringToMD5(String plainText) {

        try {
            byte[] secretBytes = null;

            // The platform default charset decides the bytes that are hashed, so non-ASCII text
            // can hash differently on another platform.
            secretBytes = plainText.getBytes();

            // 生成一个MD5加密计算摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 计算md5函数
            md.update(secretBytes);
            // 一个byte是八位二进制，也就是2位十六进制字符（2的8次方等于16的2次方）

            return toHexString(md.digest());
        } catch (Exception e) {
            return null;
        }
    }

    public static String fileNameToMD5(String fileName) {
        InputStream inputStream = null;
        try {
            // The file is always closed in finally, even when hashing fails; a failed close is
            // only printed.
            inputStream = new FileInputStream(fileName);
            return streamToMD5(inputStream);
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String streamToMD5(InputStream inputStream) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The stream is read in 1024-byte chunks and is not closed here, so the caller keeps
            // ownership of it.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            return toHexString(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }

    private static String toHexString(byte[] bytes) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};

        // 表示转换结果中对应的字符位置
        int k = 0;
        // Two hex characters per byte, so a 16-byte MD5 digest gives 32 characters.
        char chars[] = new char[bytes.length * 2];
        for (byte b : bytes) {
            // The byte is sign-extended, so the masks keep each index within 0..15. For example,
            // byte -1 gives j = -1, and both (j >>> 4) & 0xf and j & 0xf equal 15, which produces
            // "ff".
            int j = b;
            // 取字节中高4位的数字，并转换为对应的16进制字符
            chars[k++] = hexDigits[j >>> 4 & 0xf];
            // 取字节中低4位的数字，并转换为对应的16进制字符
            chars[k++] = hexDigits[j & 0xf];
        }
        return new String(chars);
    }

}
