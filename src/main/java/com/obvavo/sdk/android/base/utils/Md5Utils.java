/*
 * Hashes the UTF-8 bytes of text with MD5 and returns 32 lower-case hex digits, two for each byte
 * of the 16-byte digest. Null input and any failure give "" instead of throwing.
 */
package com.obvavo.sdk.android.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Utils {

    /**
     * Lower-case hex MD5 of the UTF-8 text; "" if the text is null.
     */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(Integer.toHexString(0x100 + (b & 0xff)).substring(1));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
