/*
 * Provides the key used to encrypt stored preference values. An instance starts with a built-in
 * constant. init then either unwraps a previously stored key with a hex digest of the server RSA
 * key, or generates a fresh key, re-encrypts any already-stored encrypted values under it and
 * saves it wrapped. NEConfig gets the result through SdkCore.getSecret whenever it encrypts or
 * decrypts.
 */
package com.netease.loginapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.loginapi.expose.SDKInitException;
import com.netease.loginapi.util.CryptoUtil;
import com.netease.loginapi.util.NELoginJni;

import java.security.MessageDigest;

/**
 * Key management center.
 *
 */
class KeyManager {

    /**
     * Server RSA key store key
     */
    private static final String RSK_PREF_KEY = "URSRSK_0";

    private String secret;

    {
        // This is the initial value. NEConfig decrypts with it until init replaces it, which is
        // what lets storeKeys read the old values.
        secret = NELoginJni.getConsts(2);
    }

    KeyManager() throws SDKInitException {
    }

    /**
     * To hex digest
     *
     * @param src digest source
     * @return hex digest, null on failure
     */
    private String digestHex(String src) {
        try {
            MessageDigest digest = MessageDigest.getInstance(NELoginJni.getConsts(6));
            byte[] bytes = digest.digest(src.getBytes());
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Bytes are signed, so negatives are shifted into 0..255 and single digits are
                // zero-padded: byte -1 gives "ff" and byte 10 gives "0a".
                int value = bytes[i];
                if (value < 0) {
                    value += 256;
                }
                if (value < 16) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(value));
            }

            return buffer.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private boolean hasStoredKeys() {
        SharedPreferences prefs = NEConfig.getPreferences();

        boolean has = false;
        for (String key : NEConfig.ENCRYPTED_KEYS) {
            if (!TextUtils.isEmpty(prefs.getString(key, null))) {
                has = true;
                break;
            }
        }
        return has;
    }

    private boolean storeKeys(String key) {
        boolean success = true;
        // With nothing stored there is nothing to migrate, so the method reports success without
        // writing.
        if (hasStoredKeys()) {
            // keys stored, proceed to re-encrypt
            SharedPreferences prefs = NEConfig.getPreferences();
            SharedPreferences.Editor editor = prefs.edit();

            for (String encryptKey : NEConfig.ENCRYPTED_KEYS) {
                // readValue still decrypts with the current secret here. Because
                // ignoreDecryptError is true, a value that fails to decrypt is re-encrypted in its
                // stored form.
                String value = NEConfig.readValue(encryptKey, true);
                if (!TextUtils.isEmpty(value)) {
                    value = CryptoUtil.encrypt(value, key);
                    editor.putString(encryptKey, value);
                }
            }

            success = editor.commit();
        }

        return success;
    }

    String getSecret() {
        return secret;
    }

    void init(Context context, String serverRSAKey) throws SDKInitException {
        try {
            SharedPreferences prefs = NEConfig.getPreferences();

            String k0 = prefs.getString(RSK_PREF_KEY, null);
            String wrapKey = digestHex(serverRSAKey);
            String key;
            if (TextUtils.isEmpty(k0)) {
                // generate new
                key = CryptoUtil.generateKey();
                if (storeKeys(key)) {
                    k0 = CryptoUtil.encrypt(key, wrapKey);
                    prefs.edit().putString(RSK_PREF_KEY, k0).commit();
                } else {
                    // Stored values are still under the current secret, so keep using it.
                    key = secret;
                }
            } else {
                key = CryptoUtil.decrypt(k0, wrapKey);
            }

            // An empty key throws here, but the catch below rewraps it as "KM init failed" with
            // this exception as the cause.
            if (TextUtils.isEmpty(key)) {
                throw new SDKInitException("KM init failed(K0)");
            } else {
                secret = key;
            }
        } catch (Exception e) {
            throw new SDKInitException("KM init failed", e);
        }
    }
}
