/*
 * Hashes text into the lowercase hex MD5 used for request signatures and, through PasswordUtil,
 * for passwords.
 */
package com.alrerix.xiaomi.activation;

import java.security.MessageDigest;

/**
 * Request signature: the lowercase hex MD5 of the UTF-8 text.
 */
public class SignUtil {

    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes a negative byte print as two hex digits, so -1 gives
                // "ff" and the 16-byte digest gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
