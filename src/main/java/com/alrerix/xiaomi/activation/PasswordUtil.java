package com.alrerix.xiaomi.activation;

/**
 * Hashes passwords before they are sent: the lowercase hex MD5, with salt put between two copies
 * of the password by the caller.
 */
public class PasswordUtil {

    public static String salt = "YOUR_PASSWORD_SALT";

    public static String encrypt(String text) {
        return SignUtil.sign(text);
    }
}
