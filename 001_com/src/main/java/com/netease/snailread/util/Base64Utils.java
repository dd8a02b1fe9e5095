/*
 * Thin wrappers for URL percent-encoding and decoding and for Base64 decoding; the URL methods
 * hand back the input unchanged when the charset name is unsupported, and base64Decode expects
 * input without line breaks.
 */
package com.netease.snailread.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class Base64Utils {

	public static String encode(String s,String encoding){
		String encodeStr = s;
		try {
			encodeStr = URLEncoder.encode(s, encoding);
		} catch (UnsupportedEncodingException e) {
		}
		return encodeStr;
		
	}
	
	public static String decodeUtf8(String s){
		return decode(s, "UTF-8");
	}
	
	public static String decode(String s,String encoding){
		try {
			return URLDecoder.decode(s, encoding);
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
	
	public static byte[] base64Decode(String s){
		return Base64.decode(s, Base64.NO_WRAP);
	}

}
