package com.netease.snailread.backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's content server, packing side: a chapter file as the app's EpubParser
 * reads it (a password-protected ZIP archive, PKWARE traditional encryption, holding one
 * chapter.html), and the "cipher" that /book/cipher.json hands out for it: the archive password
 * XOR the nonce, AES/CBC/PKCS5 with the user's security key (from /extra/key.json) as the key,
 * hex-encoded, the form SecKeys.decrypt reads back.
 */
final class ChapterPack {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ALNUM = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

    private ChapterPack() {
    }

    static String randomText(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
        }
        return sb.toString();
    }

    /** hex(AES/CBC/PKCS5(key, iv, password XOR nonce)). */
    static String cipher(String securityKey, byte[] iv, String password, String nonce) {
        try {
            byte[] plain = password.getBytes(StandardCharsets.UTF_8);
            byte[] xor = nonce.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < plain.length; i++) {
                plain[i] = (byte) (plain[i] ^ xor[i % xor.length]);
            }
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(securityKey.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
            byte[] out = c.doFinal(plain);
            StringBuilder sb = new StringBuilder();
            for (byte b : out) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException("cipher", e);
        }
    }

    /** A ZIP archive with the given entries, each deflated and encrypted with the password. */
    static byte[] zip(String password, String[] names, byte[][] contents) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream central = new ByteArrayOutputStream();
        int count = names.length;
        for (int i = 0; i < count; i++) {
            byte[] name = names[i].getBytes(StandardCharsets.UTF_8);
            byte[] data = contents[i];
            CRC32 crc = new CRC32();
            crc.update(data);
            long crcValue = crc.getValue();
            byte[] deflated = deflate(data);
            byte[] encrypted = encrypt(password, deflated, (int) (crcValue >>> 24) & 0xff);
            int offset = out.size();
            int flags = password == null ? 0 : 1;
            // local file header
            le32(out, 0x04034b50);
            le16(out, 20);
            le16(out, flags);
            le16(out, 8);
            le16(out, 0);
            le16(out, 0x21);
            le32(out, (int) crcValue);
            le32(out, encrypted.length);
            le32(out, data.length);
            le16(out, name.length);
            le16(out, 0);
            out.write(name, 0, name.length);
            out.write(encrypted, 0, encrypted.length);
            // central directory entry
            le32(central, 0x02014b50);
            le16(central, 20);
            le16(central, 20);
            le16(central, flags);
            le16(central, 8);
            le16(central, 0);
            le16(central, 0x21);
            le32(central, (int) crcValue);
            le32(central, encrypted.length);
            le32(central, data.length);
            le16(central, name.length);
            le16(central, 0);
            le16(central, 0);
            le16(central, 0);
            le16(central, 0);
            le32(central, 0);
            le32(central, offset);
            central.write(name, 0, name.length);
        }
        int centralOffset = out.size();
        byte[] cd = central.toByteArray();
        out.write(cd, 0, cd.length);
        le32(out, 0x06054b50);
        le16(out, 0);
        le16(out, 0);
        le16(out, count);
        le16(out, count);
        le32(out, cd.length);
        le32(out, centralOffset);
        le16(out, 0);
        return out.toByteArray();
    }

    private static byte[] deflate(byte[] data) {
        Deflater d = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        d.setInput(data);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            int n = d.deflate(buf);
            out.write(buf, 0, n);
        }
        d.end();
        return out.toByteArray();
    }

    /** PKWARE traditional encryption: a 12-byte header whose last byte is the CRC's high byte. */
    private static byte[] encrypt(String password, byte[] data, int check) {
        if (password == null) {
            return data;
        }
        int[] keys = {0x12345678, 0x23456789, 0x34567890};
        for (byte b : password.getBytes(StandardCharsets.UTF_8)) {
            update(keys, b & 0xff);
        }
        byte[] header = new byte[12];
        RANDOM.nextBytes(header);
        header[11] = (byte) check;
        byte[] out = new byte[12 + data.length];
        for (int i = 0; i < 12; i++) {
            out[i] = encryptByte(keys, header[i] & 0xff);
        }
        for (int i = 0; i < data.length; i++) {
            out[12 + i] = encryptByte(keys, data[i] & 0xff);
        }
        return out;
    }

    private static byte encryptByte(int[] keys, int plain) {
        int temp = (keys[2] | 2) & 0xffff;
        int k = ((temp * (temp ^ 1)) >>> 8) & 0xff;
        update(keys, plain);
        return (byte) (plain ^ k);
    }

    private static void update(int[] keys, int b) {
        keys[0] = crc(keys[0], b);
        keys[1] = keys[1] + (keys[0] & 0xff);
        keys[1] = keys[1] * 134775813 + 1;
        keys[2] = crc(keys[2], keys[1] >>> 24);
    }

    private static final int[] CRC_TABLE = new int[256];

    static {
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
            }
            CRC_TABLE[n] = c;
        }
    }

    private static int crc(int crc, int b) {
        return CRC_TABLE[(crc ^ b) & 0xff] ^ (crc >>> 8);
    }

    private static void le16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >>> 8) & 0xff);
    }

    private static void le32(ByteArrayOutputStream out, int v) {
        le16(out, v & 0xffff);
        le16(out, (v >>> 16) & 0xffff);
    }
}
