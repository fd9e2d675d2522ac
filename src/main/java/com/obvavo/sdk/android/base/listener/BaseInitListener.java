/*
 * Receives the raw response of a module init request, or its failure code and message.
 */
package com.obvavo.sdk.android.base.listener;

public interface BaseInitListener {

    void successed(String response);

    void failed(int code, String msg);
}
