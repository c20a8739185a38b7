/*
 * Part of stubs/server, the stand-in for the app's backend: reads the session key out of the
 * user-param header. The app sends Base64(AES/CBC/PKCS5("crc,serverTime,sesskey")) or, when its
 * encryption fails, that plain text (UserCenterManager.getEncryptSesskey); both are accepted.
 */
package com.lanterel.mishufresh.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Session {
    /** Key and IV of UserCenterManager.getEncryptSesskey. */
    static final String AES_KEY = "YOUR_AES_KEY";
    static final String AES_IV = "0102030405060708";

    private Session() {
    }

    /** The sesskey of a user-param header: "abcd" (not logged in) when absent or unreadable. */
    static String sesskey(String header) {
        if (header == null || header.trim().isEmpty()) return "abcd";
        String plain = header.trim();
        if (plain.split(",", -1).length < 3) plain = decrypt(plain);
        if (plain == null) return "abcd";
        String[] parts = plain.split(",", -1);
        return parts.length >= 3 && !parts[2].trim().isEmpty() ? parts[2].trim() : "abcd";
    }

    private static String decrypt(String b64) {
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            return null;
        }
        for (byte[] key : keyCandidates()) {
            try {
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                        new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
                String s = new String(c.doFinal(data), StandardCharsets.UTF_8);
                if (s.matches("-?\\d*,\\d*,.+")) return s;
            } catch (Exception ignored) {
                // try the next way of making a key from the text
            }
        }
        return null;
    }

    /** The text key as raw bytes (when 16/24/32 long), zero-padded to 16, or hashed (MD5, SHA-256). */
    private static List<byte[]> keyCandidates() {
        byte[] raw = AES_KEY.getBytes(StandardCharsets.UTF_8);
        List<byte[]> keys = new ArrayList<>();
        if (raw.length == 16 || raw.length == 24 || raw.length == 32) keys.add(raw);
        keys.add(Arrays.copyOf(raw, 16));
        try {
            keys.add(MessageDigest.getInstance("MD5").digest(raw));
            keys.add(MessageDigest.getInstance("SHA-256").digest(raw));
        } catch (Exception ignored) {
            // both digests exist in every JDK
        }
        return keys;
    }

    /** Encrypts like the app would (for curl checks and tests): Base64 of AES/CBC/PKCS5, key zero-padded. */
    static String encrypt(String plain) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(AES_KEY.getBytes(StandardCharsets.UTF_8), 16), "AES"),
                new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }
}
