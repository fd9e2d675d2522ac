package com.obvavo.sdk.android.alive.utils;

import java.util.UUID;

/**
 * 标识工具
 */
public class IdentifierUtils {

    /**
     * @return 32 位十六进制随机串 (去掉横线的 UUID), 前后各 16 位用作 AES 密钥和向量
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
