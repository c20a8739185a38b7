package com.lanterel.mishufresh.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the text's UTF-8 bytes as key and IV, cipher text in Base64 (no line
 * breaks). The key must be 16, 24 or 32 bytes and the IV 16 bytes; anything else throws.
 */
public class AEScrypt {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encryptString(String data, String key, String iv) throws Exception {
        Cipher cipher = makeCipher(Cipher.ENCRYPT_MODE, key, iv);
        byte[] encrypted = cipher.doFinal(data.getBytes(UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decryptString(String data, String key, String iv) throws Exception {
        Cipher cipher = makeCipher(Cipher.DECRYPT_MODE, key, iv);
        byte[] decrypted = cipher.doFinal(Base64.decode(data.trim(), Base64.DEFAULT));
        return new String(decrypted, UTF_8);
    }

    private static Cipher makeCipher(int mode, String key, String iv) throws Exception {
        if (key == null || iv == null) {
            throw new IllegalArgumentException("AES key and iv are required");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key.getBytes(UTF_8), "AES"), new IvParameterSpec(iv.getBytes(UTF_8)));
        return cipher;
    }
}
