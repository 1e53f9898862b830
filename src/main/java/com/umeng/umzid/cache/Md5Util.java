/*
 * Hashes bytes with MD5 into a 32-character lowercase hex string, and builds a signature from an
 * id, a timestamp and a video id.
 */
package com.umeng.umzid.cache;

import java.security.MessageDigest;

public class Md5Util {
	public static final String md5Hex(byte[] b) {
		char hexdigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		MessageDigest mdTemp;
		String resultString = null;
		try {
			mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(b);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is sign-extended to an int, but masking after the shift keeps only the
				// high nibble: 0xAB becomes 0xFFFFFFAB, >>> 4 gives 0x0FFFFFFA, and & 0xf gives
				// 0xA, written as 'a'.
				str[k++] = hexdigits[byte0 >>> 4 & 0xf];
				str[k++] = hexdigits[byte0 & 0xf];
			}
			resultString = new String(str);
		} catch (Exception e) {

		}
		return resultString;
	}

	public static byte[] buildSign(String anchorId, int timestamp,
			String videoId) {
		// chars 1..8 of the joined input plus salt, hashed with MD5
		StringBuffer sb = new StringBuffer();
		if (anchorId != null)
			sb.append(anchorId);
		// The timestamp is appended in decimal, and a null anchorId is left out.
		sb.append(timestamp).append(videoId).append("<SIGN_SALT>");
		String md5sum = Md5Util.md5Hex(sb.toString().substring(1, 9).getBytes());
		return md5sum.getBytes();
	}
}
