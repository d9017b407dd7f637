/*
 * Checks the MD5 helpers on a string, a temporary file and a stream against one known digest of
 * "abc", checks that bad input gives null, and checks HMACSHA1.getSignature against a standard
 * HMAC-SHA1 vector.
 */
package com.dorrobex.uzyoutu.youtu.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;

public class SignTest {
    /**
     * MD5 of "abc" as 32 lower-case hex digits; all three MD5 entry points must return this exact
     * string.
     */
    private static final String ABC_MD5 = "900150983cd24fb0d6963f7d28e17f72";

    @Test
    public void md5OfStringFileAndStream() throws Exception {
        assertEquals(ABC_MD5, MD5.stringToMD5("abc"));
        // The file holds the same three bytes as the string, so the file and stream paths hash the
        // same input.
        File file = File.createTempFile("md5", ".txt");
        Files.write(file.toPath(), "abc".getBytes());
        assertEquals(ABC_MD5, MD5.fileNameToMD5(file.getPath()));
        assertEquals(ABC_MD5, MD5.streamToMD5(new ByteArrayInputStream("abc".getBytes())));
        // Digests whose bytes have the high bit set still give two hex digits a byte.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.stringToMD5(""));
    }

    @Test
    public void md5FailuresGiveNull() {
        // A null string and a missing file must both return null rather than throw.
        assertNull(MD5.stringToMD5(null));
        assertNull(MD5.fileNameToMD5("/no/such/file"));
    }

    @Test
    public void hmacSha1() throws Exception {
        // RFC 2202, test case 2.
        byte[] signature = HMACSHA1.getSignature("what do ya want for nothing?", "Jefe");
        // The data comes first and the key second. BigInteger(1, ...) reads the 20 bytes as
        // unsigned, and %040x pads the result to 40 digits, so a leading zero byte would not be
        // lost.
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", String.format("%040x", new BigInteger(1, signature)));
    }
}
