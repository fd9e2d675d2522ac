package com.obvavo.sdk.android.base.tools;

/**
 * A key and a value, filled in by an AsyncPool command and read by its complete.
 */
public class KVPair<K, V> {
    public K key;
    public V value;

    public void setValue(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
