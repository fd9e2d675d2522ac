/*
 * Encrypts a string with a key and IV that both come from the app id: the MD5 digest of its UTF-8
 * bytes is written as 32 lowercase hex characters, whose two halves are fed to AES/CBC. The same
 * app id always gives the same key and IV. Any exception is logged and turned into an empty result
 * rather than thrown.
 */
package com.obvavo.sdk.android.alive.utils;

import android.util.Base64;

import com.obvavo.sdk.android.alive.AliveDetectorApplication;
import com.obvavo.sdk.android.base.tools.LogTool;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 敏感字段加密: AES/CBC, 密钥和向量取 appId 的 MD5 (32 位十六进制) 的前后各 16 位, 结果 Base64
 */
public class EncryptUtils {

    /**
     * @param data 明文
     * @return 密文, 出错 (如未初始化 appId) 时为空串
     */
    public static String encrypt(String data) {
        try {
            // The app id is read on every call; if it is null, getBytes throws and the catch
            // returns an empty string.
            byte[] digest = MessageDigest.getInstance("MD5").digest(AliveDetectorApplication.getAppId().getBytes(StandardCharsets.UTF_8));
            StringBuilder key = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255 so each byte prints as exactly two
                // hex digits, e.g. -1 becomes ff rather than ffffffff.
                key.append(String.format("%02x", b & 0xff));
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // 16 ASCII hex characters give 16 bytes: a 128-bit AES key and the 16-byte IV that CBC
            // needs.
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(key.substring(16).getBytes(StandardCharsets.UTF_8)));
            // NO_WRAP keeps the Base64 text on one line with no line breaks, so it can go into a
            // header.
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            LogTool.e("EncryptUtils", "encrypt() -> Exception: " + e);
            return "";
        }
    }
}
