/*
 * Stores a CacheRecord as an encrypted file and reads it back; the string helpers use type 100.
 * save wraps the content in a CacheRecord, seals it into a SealedObject with an AES/CBC cipher,
 * and writes that object through a CipherOutputStream using the same cipher, so the bytes on disk
 * are encrypted twice. load undoes the two layers in reverse order. Both methods build the cipher
 * from the same key seed and IV, and both derive the file path from the cache name.
 */
package com.netease.snailread.storage;

import com.netease.http.cache.CacheManager;
import com.netease.snailread.util.CryptoUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class EncryptedCacheStore {
    // One 16-byte IV, the AES block size, shared by save and load; files written with one IV
    // cannot be read back with another.
    private static final byte[] ivBytes = new byte[] {0x08, 0, 0x06, 0x08, 0x05, 0,  0, 0x07, 0x07, 0x08, 0x09, 0x09, 0x09, 0x03, 0x02, 0x01};

    public static boolean saveString(String cacheName, String value, boolean cacheInUser){
        return save(100, cacheName, value, cacheInUser);
    }

    public static String loadString(String cacheName, boolean cacheInUser){
        CacheRecord record = load(100, cacheName, cacheInUser);
        // Returns null when the file is missing or unreadable, and when the stored content is
        // null.
        if (record != null && record.getContent() != null) {
            return (String) record.getContent();
        }
        return null;
    }

	public static boolean save(int type, String cacheName, Serializable content, boolean cacheInUser){
		boolean result = true;

		CacheRecord record = new CacheRecord(type, content);
		// The type is stored inside the record but not in the path, so saving the same name under
		// another type replaces the same file.
		String path = buildCachePath(type, cacheName, cacheInUser);

        ObjectOutputStream oos = null;
		CipherOutputStream cos = null;

		try {
			File file = new File(path);
			if(!file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
			// Any old file is deleted first; if createNewFile still fails, save returns false
			// without writing.
			if(file.exists()){
				file.delete();
			}
			
			if(file.createNewFile()){
				Cipher mCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				SecretKey mKey = EncryptedCacheStore.createKey("CACHE_AES_KEY_PLACEHOLDER");
				IvParameterSpec IvPara = new IvParameterSpec(ivBytes);
//				用密钥和一组算法参数初始化此 cipher
				mCipher.init(Cipher.ENCRYPT_MODE, mKey, IvPara);
//				加密
				SealedObject sealedobject = new SealedObject(record, mCipher);
				// The cipher can be reused after sealing, because SealedObject completes its own
				// pass and Cipher then returns to its initialized state, ready to encrypt the
				// stream.
				cos = new CipherOutputStream(new BufferedOutputStream(new FileOutputStream(path)), mCipher);
				oos = new ObjectOutputStream(cos);
				oos.writeObject(sealedobject);
			}else{
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
            // Closing oos also closes cos beneath it; the second close and all close errors are
            // ignored.
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                }
            }
            if (cos != null) {
                try {
                    cos.close();
                } catch (IOException e) {
                }
            }
		}
		return result;
	}

	public static CacheRecord load(int type, String cacheName, boolean cacheInUser){
		CacheRecord record = null;
		String path = buildCachePath(type, cacheName, cacheInUser);

		ObjectInputStream in = null;
		CipherInputStream cis = null;
		try {
			File file = new File(path);
			// A missing file, or any exception from decryption or deserialization, leaves record
			// null, so callers get null rather than an exception.
			if(file.exists()){
				Cipher mCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				SecretKey mKey = EncryptedCacheStore.createKey("CACHE_AES_KEY_PLACEHOLDER");
				IvParameterSpec IvPara = new IvParameterSpec(ivBytes);
				//				用密钥和一组算法参数初始化此 cipher
				mCipher.init(Cipher.DECRYPT_MODE, mKey, IvPara);
				cis = new CipherInputStream(new BufferedInputStream(new FileInputStream(path)), mCipher);
				in = new ObjectInputStream(cis);
				SealedObject sealedObject = (SealedObject) in.readObject();
				record = (CacheRecord) sealedObject.getObject(mCipher);
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
				}
			}
            if (cis != null) {
                try {
                    cis.close();
                } catch (IOException e) {
                }
            }
		}

		return record;
	}

	private static String buildCachePath(int type, String cacheName, boolean cacheInUser){
		// The file name is the hash of cacheName plus ".pca", placed in the per-user or shared
		// cache folder that CacheManager returns.
		return (cacheInUser ? CacheManager.getUserCachePath() : CacheManager.getCacheFolderPath()) + CryptoUtils2.hash(cacheName) + ".pca";
	}

    // Copies the seed's ASCII bytes into the start of a 32-byte array to form a 256-bit AES key,
    // leaving the later bytes zero. A seed longer than 32 bytes makes arraycopy throw.
    public static SecretKey createKey(String seed) {
        byte[] rawKey = new byte[32];
        byte[] seedBytes = new byte[0];
        try {
            seedBytes = seed.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.arraycopy(seedBytes, 0, rawKey, 0, seedBytes.length);
        return new SecretKeySpec(rawKey, "AES");
    }
}
