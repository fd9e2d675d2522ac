package com.obvavo.sdk.android.alive.interfaces;

/**
 * Maps one input of type T to a result of type R.
 */
public interface  Converter<T, R> {
    R convert(T input);
}
