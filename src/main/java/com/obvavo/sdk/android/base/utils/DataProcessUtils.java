/*
 * Static helpers that prepare request data for sending: MD5 through Md5Utils, an RSA public key
 * read from Base64, RSA and AES encryption, an HMAC-SHA256 signature over sorted parameters, and
 * gzip compression. loadPublicKey and encryptData log the failure and return null. getSign,
 * compressForGzip and aesEncrypt wrap any failure in IllegalStateException, so callers must handle
 * both styles.
 */
package com.obvavo.sdk.android.base.utils;

import android.util.Base64;

import com.obvavo.sdk.android.base.constant.LogConstant;
import com.obvavo.sdk.android.base.tools.LogTool;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests, signs, compresses and encrypts request data.
 */
public class DataProcessUtils {

    public static String md5(String text) {
        return Md5Utils.md5(text);
    }

    /**
     * An RSA public key from its Base64 X.509 form; null if the text is no such key.
     */
    public static PublicKey loadPublicKey(String base64) {
        try {
            byte[] encoded = Base64.decode(base64, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (Exception e) {
            LogTool.w(LogConstant.EXCEPTION_LOGTAG, "loadPublicKey", e);
            return null;
        }
    }

    /**
     * RSA (PKCS#1 padding) encryption of the data, as Base64 without line breaks; null if it fails.
     */
    public static String encryptData(byte[] data, PublicKey publicKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // With PKCS#1 padding the input may be at most the key size in bytes minus 11, for
            // example 245 bytes under a 2048-bit key. Longer data, or a null key, makes the call
            // log and return null.
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            LogTool.w(LogConstant.EXCEPTION_LOGTAG, "encryptData", e);
            return null;
        }
    }

    /**
     * HMAC-SHA256 (lower-case hex) of the params sorted by name as "name=value" joined by "&".
     */
    public static String getSign(Map<String, Object> params, String key) {
        StringBuilder text = new StringBuilder();
        // Copying into a TreeMap orders the names in natural String order, so the signature does
        // not depend on the caller's map order. A null value is appended as the text "null". For
        // {b=2, a=1} the signed text is "a=1&b=2".
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(Integer.toHexString(0x100 + (b & 0xff)).substring(1));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] compressForGzip(byte[] data) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Closing the GZIPOutputStream through try-with-resources writes the gzip trailer
            // before out is read; reading out any earlier would give a truncated stream.
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(data);
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * AES/CBC/PKCS5Padding with the key and the IV given as 16-character texts.
     */
    public static byte[] aesEncrypt(byte[] data, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key's UTF-8 bytes must be 16, 24 or 32 long and the IV's exactly 16, otherwise
            // init throws and the call ends in IllegalStateException.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
