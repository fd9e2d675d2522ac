/*
 * Builds pre-sized hash maps and the two-entry header map for a video upload, whose random string
 * goes through EncryptUtils.
 */
package com.obvavo.sdk.android.alive.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数和请求头
 */
public class MapUtils {

    /**
     * 放入 expectedSize 个元素也不扩容的 HashMap
     */
    public static <K, V> HashMap<K, V> newHashMapWithExpectedSize(int expectedSize) {
        // Divides by the default 0.75 load factor: for 2 entries, 2 / 0.75 = 2.67, cast to 2, plus
        // 1 gives 3, which HashMap rounds up to capacity 4 with a threshold of 3.
        return new HashMap<>((int) (expectedSize / 0.75f) + 1);
    }

    /**
     * 上传视频的请求头
     *
     * @param randoms 加密视频所用的随机串, 加密后放入请求头
     */
    public static Map<String, Object> getHeaderMap(String randoms) {
        Map<String, Object> header = newHashMapWithExpectedSize(2);
        header.put("Content-Type", "application/json");
        // If encryption fails, the header carries an empty string rather than an error.
        header.put("randoms", EncryptUtils.encrypt(randoms));
        return header;
    }
}
