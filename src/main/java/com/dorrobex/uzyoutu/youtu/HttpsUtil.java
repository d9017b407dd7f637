/*
 * Sends one HTTPS POST and returns the raw response body as bytes. The caller supplies the request
 * text, the charset used to encode it and a ready-made value for the Authorization header. Each
 * call builds a new SSL context for the connection's socket factory.
 */
package com.dorrobex.uzyoutu.youtu;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Posts sendData, encoded with charset, as the HTTPS request body, signed with the Authorization
 * header sign, and returns the full response body as bytes.
 */
public class HttpsUtil {
    public static byte[] post(String requestUrl, String sendData,
                              String charset, String sign) throws NoSuchAlgorithmException,
            KeyManagementException, IOException {

        SSLContext sslContext = SSLContext.getInstance("SSL");
        // Default trust managers: server certificates are verified
        sslContext.init(null, null,
                new SecureRandom());

        URL url = new URL(requestUrl);
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        conn.setSSLSocketFactory(sslContext.getSocketFactory());
        // Output must be enabled before connecting, or getOutputStream below cannot be used to
        // send the body.
        conn.setDoOutput(true);
        conn.setRequestProperty("Authorization", sign);
        conn.setRequestProperty("Content-Type", "text/json");
        // Headers and the socket factory have to be set before this call, because they cannot be
        // changed once the connection is open.
        conn.connect();

        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        out.write(sendData.getBytes(charset));
        out.flush();
        out.close();

        // For an HTTP error status, HttpURLConnection throws an IOException here rather than
        // returning a stream, so the caller sees an exception instead of an error body.
        InputStream is = conn.getInputStream();
        if (is != null) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            // The body is copied in 1024-byte chunks until read returns -1, so bodies of any
            // length are collected whole.
            while ((len = is.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            is.close();
            return outStream.toByteArray();
        }
        return null;
    }

}
