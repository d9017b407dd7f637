/*
 * Computes a raw HMAC-SHA1 signature of a string under a string key.
 */
package com.dorrobex.uzyoutu.youtu.sign;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMACSHA1 {
	private static final String HMAC_SHA1 = "HmacSHA1";

	/**
	 * 使用 HMAC-SHA1 签名方法对data进行签名
	 * 
	 * @param data
	 *            被签名的字符串
	 * @param key
	 *            密钥
	 * @return 签名字节
	 */
	public static byte[] getSignature(String data, String key) throws Exception {
		Mac mac = Mac.getInstance(HMAC_SHA1);

		SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(),
				mac.getAlgorithm());

		mac.init(secretKey);

		// Both the key and the data are turned into bytes with the platform default charset.
		byte[] text = data.getBytes();

		return mac.doFinal(text);
	}
}
