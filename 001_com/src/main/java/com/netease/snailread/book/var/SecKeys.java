/*
 * Decrypts chapter text that arrives as a hex string. The static block loads the NEToken native
 * library before any method runs, since the AES initialisation vector comes from the native
 * getAesDefaultIv. decrypt uses the bookId bytes as the AES key and the encryptKey bytes as an XOR
 * mask, returning the UTF-8 text or null on failure.
 */
package com.netease.snailread.book.var;

import com.netease.common.AppContext;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecKeys {

    static {
        AppContext.loadLibrary("NEToken");
    }

    /**
     * bookId and encryptKey must be non-null; bookId's UTF-8 bytes must be 16, 24 or 32 long to
     * form an AES key, otherwise decryptAes returns null.
     */
    public static String decrypt(String bookId, String encryptedData, String encryptKey) {
        String result = null;
        try {
            byte[] keyBytes = encryptKey.getBytes("UTF-8");
            byte[] defaultIvBytes = getAesDefaultIv();

            result = decryptAes(encryptedData, keyBytes, bookId.getBytes("UTF-8"), defaultIvBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String decryptAes(String data, byte[] key, byte[] keyOffset, byte[] aesiv, String charset) {
        String decodeStr = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(keyOffset, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(aesiv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            // AES-CBC with PKCS5 padding is undone first, then the XOR mask is removed in place
            // before decoding as text.
            byte[] aesd = cipher.doFinal(hexToBytes(data));
            xorBytes(aesd, key);
            decodeStr = new String(aesd, charset);
        } catch (Exception e) {
        }

        return decodeStr;
    }

    /**
     * Expects an even-length hex string; "0aff" gives bytes 0x0A, 0xFF, and an odd length throws
     * on charAt(i + 1).
     */
    private static byte[] hexToBytes(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Works in place and cycles the key: byte i uses key[i % keyLen].
     */
    private static void xorBytes(byte[] value, byte[] key) {
        int keyLen = key.length;
        for (int i = 0; i < value.length; i++) {
            value[i] = (byte) (value[i] ^ key[i % keyLen]);
        }
    }

    public static native byte[] getAesDefaultIv();
}
