// A small stand-in for xUtils 2's MD5FileNameGenerator, written for this project.
package com.lidroid.xutils.cache;

import java.security.MessageDigest;

public class MD5FileNameGenerator {

	public String generate(String key) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : md5) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
