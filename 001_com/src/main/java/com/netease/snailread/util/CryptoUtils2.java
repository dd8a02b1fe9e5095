/*
 * Static hashing, cipher and signature helpers. md5 and sha1 produce hex strings and back the
 * aliases hash, hashKey, encode, digest and sign(String), so every cache key or stored digest
 * built through them follows the same normalization. aesEncrypt/aesDecrypt and
 * desEncrypt/desDecrypt are pairs that round-trip only when given the same key string, and encrypt
 * Base64-wraps aesEncrypt. Most methods swallow failures and return null or an empty string, while
 * verifySignature turns failures into a RuntimeException.
 */
package com.netease.snailread.util;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils2 {

    /**
     * Normalizes a url before hashing so variants of one resource share a key, then returns the
     * MD5 as 32 lower-case hex digits, or null if MD5 is unavailable; str must not be null.
     */
    public static String md5(String str) {
        String result = null;
        try {
            String key;
            // The length check runs first, so charAt(15) and the substring ending at index 35
            // never run past the end; when the marker text sits at index 15, only the text from
            // index 39 on is hashed.
            if (str.length() > 40 && str.charAt(15) == '.' &&
                    ".ydstatic.com/image?".equals(str.substring(15, 15 + ".ydstatic.com/image?".length()))) {
                // ydstatic图片地址只取固定前缀之后的部分
                key = str.substring(39);
            } else {
                key = str;
            }
            // https urls are hashed as http, so both schemes of one address give the same key.
            if (key.startsWith("https://")) {
                key = "http://" + key.substring("https://".length());
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            byte[] output = digest.digest(key.getBytes());
            // Signum 1 keeps the digest positive; toString(16) drops leading zeros, so a digest
            // whose first byte is 0x0a gives 31 digits and the loop pads it back to 32.
            result = (new BigInteger(1, output)).toString(16);
            while (result.length() < 32) {
                result = "0" + result;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Hex of the SHA-1 digest of str in the platform default charset; any exception, including one
     * from a null str, yields the empty string.
     */
    public static String sha1(String str) {
        String out = "";
        try {
            MessageDigest sh = MessageDigest.getInstance("SHA1");
            byte[] digest = sh.digest(str.getBytes());
            out = (new BigInteger(1, digest)).toString(16);
            while (out.length() < 32) {
                out = "0" + out;
            }
            return out;
        } catch (Exception ex) {
        }
        return out;
    }

    /**
     * Uses the bytes of the key string directly as the AES key in CBC mode with PKCS5 padding and
     * the same fixed IV as aesEncrypt, so those bytes must be 16, 24 or 32 long; a wrong length, a
     * wrong key or bad padding ends in null, and the plaintext is decoded with the platform
     * default charset.
     */
    public static String aesDecrypt(String key, byte[] encrypted) {
        String originalString = null;
        try {
            IvParameterSpec iv = new IvParameterSpec(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            byte[] decryptedText = cipher.doFinal(encrypted);
            originalString = new String(decryptedText);
        } catch (Exception e) {
        }
        return originalString;
    }

    /**
     * Counterpart of aesDecrypt with the same mode, IV and key rule; any failure, for example a
     * 10-byte key, returns null.
     */
    public static byte[] aesEncrypt(String key, String pureText) {
        byte[] encryptedText = null;
        try {
            IvParameterSpec iv = new IvParameterSpec(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            byte[] text = pureText.getBytes();
            encryptedText = cipher.doFinal(text);
        } catch (Exception e) {
        }
        return encryptedText;
    }

    /**
     * DES in CBC mode with PKCS5 padding and a fixed IV; the text is encoded with the named
     * charset and the key comes from the bytes of charset_for_pw, and failures are printed and
     * give null.
     */
    public static byte[] desEncrypt(String pureText, String encoding, String charset_for_pw) {
        byte[] encryptedText = null;
        try {
            IvParameterSpec iv = new IvParameterSpec(new byte[] { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 });
            SecretKeySpec skeySpec = new SecretKeySpec(charset_for_pw.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            byte[] text = pureText.getBytes(encoding);
            encryptedText = cipher.doFinal(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedText;
    }

    /**
     * Reverses desEncrypt when given the same charset_for_pw; failures are printed and give null.
     */
    public static String desDecrypt(byte[] cryptograph, String encoding, String charset_for_pw) {
        String originalString = null;
        try {
            IvParameterSpec iv = new IvParameterSpec(new byte[] { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 });
            SecretKeySpec skeySpec = new SecretKeySpec(charset_for_pw.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            byte[] decryptedText = cipher.doFinal(cryptograph);
            originalString = new String(decryptedText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return originalString;
    }
    
	/**
	 * 验证签名
	 * @param data 用于验证签名的源数据
	 * @param signature 需要验证的签名
	 * @param publicKey 公钥
	 * @return 签名验证是否通过
	 */
	public static boolean verifySignature(byte[] data, byte[] signature, byte[] publicKey) {	
		// A well-formed signature that does not match returns false, while a bad key, an unknown
		// algorithm or a malformed signature is rethrown wrapped in a RuntimeException.
		try {
			Signature signatureToVerify = Signature.getInstance("SHA1WithRSA");
			signatureToVerify.initVerify(loadPublicKey(publicKey));
			signatureToVerify.update(data);
			return signatureToVerify.verify(signature);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 从byte[]数据加载公钥
	 */
	public static PublicKey loadPublicKey(byte[] publicKeyData) throws Exception {
		// publicKeyData must be a DER-encoded X.509 SubjectPublicKeyInfo holding an RSA key; other
		// input makes generatePublic throw.
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyData);
		PublicKey publicKey = keyFactory.generatePublic(keySpec);
		return publicKey;
	}


    /** Cache keys and other hashes: the MD5 of the text, as md5 makes it. */
    public static String hash(String str) {
        return md5(str);
    }

    /**
     * Same result as hash and encode: the md5 of the url, so md5's https and prefix rules apply.
     */
    public static String hashKey(String url) {
        return md5(url);
    }

    /** The SHA-1 of the text; the local record of a book's exchange state is kept this way. */
    public static String digest(String str) {
        return sha1(str);
    }

    /** Signs a value for a local check: the same as digest, so a stored digest can be compared. */
    public static String sign(String str) {
        return digest(str);
    }

    /** HMAC-SHA1 of data under key, as lower-case hex; null on failure. */
    public static String sign(String data, String key) {
        // Null data or key returns null before any Mac is created; both strings are encoded as
        // UTF-8 here, unlike the default charset used by md5 and sha1.
        if (data == null || key == null) {
            return null;
        }
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return SerializeUtil.bytesToHex(mac.doFinal(data.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    /** aesEncrypt under key, Base64 without line breaks; null when the key does not fit. */
    public static String encrypt(String pureText, String key) {
        if (pureText == null || key == null) {
            return null;
        }
        byte[] bytes = aesEncrypt(key, pureText);
        return bytes == null ? null : android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }

    /** Cache keys of urls; the same as hash. */
    public static String encode(String str) {
        return hash(str);
    }
}
