/*
 * Signs a parameter map by hashing the secret, each key followed by its value in sorted key order,
 * and the secret again with MD5, written as uppercase hex.
 */
package com.valvivia.esb;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class ApiSignUtil {
	/**
	 * MD5签名：AppSecret + 按参数名排序的参数名与参数值 + AppSecret，取MD5，转为大写十六进制
	 * @param params 请求参数（已按参数名排序）
	 * @param appSecret AppSecret
	 */
	public static String md5Signature(TreeMap<String, String> params, String appSecret) throws Exception {
		StringBuilder sb = new StringBuilder(appSecret);
		for (Map.Entry<String, String> param : params.entrySet()) {
			sb.append(param.getKey()).append(param.getValue());
		}
		sb.append(appSecret);
		byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// %02X pads each byte to two digits, so the 16-byte digest becomes 32 characters; byte
			// 0x0A gives 0A.
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}
