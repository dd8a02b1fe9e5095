/*
 * Stores a Java-serialized object in SharedPreferences as an uppercase hex string and reads it
 * back. putObject serializes the object, hex-encodes it with bytesToHex and commits it under the
 * key. getObject reverses this with hexToBytes and deserialization. A non-serializable object
 * makes writeObject throw an IOException, which is logged, and nothing is stored.
 */
package com.netease.snailread.util;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SerializeUtil{

	/**
	 * 保存一个对象
	 */
	public static void putObject(SharedPreferences prefs, String key, Object obj) {

		SharedPreferences.Editor editor = prefs.edit();

		try {
			// 先将序列化结果写到byte缓存中，其实就分配一个内存空间
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream os = new ObjectOutputStream(bos);
			// 将对象序列化写入byte缓存
			os.writeObject(obj);
			// 将序列化的数据转为16进制保存
			String bytesToHexString = bytesToHex(bos.toByteArray());
			// 保存该16进制数组
			editor.putString(key, bytesToHexString);
			// commit writes synchronously before returning.
			editor.commit();

		} catch (IOException e) {
			e.printStackTrace();
			Log.e("", "保存obj失败");
		}
	}

	/**
	 * 将获取的byte数组数据转为16进制
	 */
	public static String bytesToHex(byte[] bytes) {
		if (bytes == null) {
			return null;
		} else if (bytes.length == 0) {
			return "";
		} else {
			// The initial capacity is one character per byte, but the buffer grows as needed to
			// two characters per byte.
			StringBuffer result = new StringBuffer(bytes.length);
			for (int i = 0; i < bytes.length; i++) {
				// Masking with 0xFF makes negative bytes positive: -1 becomes "ff", then "FF". A
				// single digit is padded, so 10 becomes "0A".
				String hexString = Integer.toHexString(bytes[i] & 0xFF);
				if (hexString.length() < 2) {
					result.append(0);
				}
				result.append(hexString.toUpperCase());
			}
			return result.toString();
		}
	}
	
	/**
	 * 取出一个对象
	 */
	public static Object getObject(SharedPreferences prefs, String key) {
		try {
			// Returns null for a missing key, an empty string, corrupt data or an unknown class.
			if (prefs.contains(key)) {
				String string = prefs.getString(key, "");
				if (!TextUtils.isEmpty(string)) {
					// 将16进制的数据转为数组，准备反序列化
					byte[] stringToBytes = hexToBytes(string);

					ByteArrayInputStream bis = new ByteArrayInputStream(stringToBytes);
					ObjectInputStream is = new ObjectInputStream(bis);
					// 返回反序列化得到的对象
					return is.readObject();
				}
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] hexToBytes(String src) {
		// Trimming and upper-casing let lowercase and padded input decode.
		src = src.toUpperCase().trim();
		// Odd length returns null, because each byte needs two hex digits.
		if (src.length() % 2 != 0) {
			return null;
		}
		byte[] ret = new byte[src.length() / 2];
		int i = 0, pos = -1;
		while (i < src.length()) {
			int b = 0;
			char nextChar = src.charAt(i);
			if (nextChar >= '0' && nextChar <= '9') {
				// The first digit is the high nibble and the second is the low nibble. "0A" gives
				// 0*16+10=10, and "FF" gives 255, stored as byte -1.
				b += (nextChar - '0') * 16;
			} else if (nextChar >= 'A' && nextChar <= 'F') {
				b += (nextChar - 'A' + 10) * 16;
			} else {
				// Any character outside 0-9 or A-F returns null, discarding bytes already decoded.
				return null;
			}
			nextChar = src.charAt(i + 1);
			if (nextChar >= '0' && nextChar <= '9') {
				b += (nextChar - '0');
			} else if (nextChar >= 'A' && nextChar <= 'F') {
				b += (nextChar - 'A' + 10);
			} else {
				return null;
			}
			i += 2;
			pos++;
			ret[pos] = (byte) b;
		}
		return ret;
	}

}
