/*
 * Encrypts and decrypts flag text with AES in ECB mode with PKCS5 padding, using one key built
 * into the class. encrypt returns Base64 without line breaks, and decrypt reverses it. Each method
 * creates a new Cipher on every call and returns "" on any exception.
 */
package com.alrerix.xiaomi.activation;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored flags: AES with a fixed key, as Base64 text. Anything that cannot be
 * decrypted gives "".
 */
public class FlagCipher {

    /**
     * The sixteen ASCII characters become sixteen bytes, which selects AES-128.
     */
    private static final byte[] KEY = "SwFlagCipherKey0".getBytes();

    public String encrypt(String text) {
        try {
            // In ECB mode equal text always gives equal output; for example, a 5-byte flag pads to
            // one 16-byte block, which becomes 24 Base64 characters.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("utf-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            // Bad Base64, a wrong key or broken padding each raise an exception that makes this
            // method return "".
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "utf-8");
        } catch (Exception e) {
            return "";
        }
    }
}
