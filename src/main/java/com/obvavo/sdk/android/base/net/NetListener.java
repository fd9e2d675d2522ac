package com.obvavo.sdk.android.base.net;

/**
 * onSuccess gets the body of an HTTP 200 answer; onFailure gets any other status with its body,
 * or -1 with the error when no answer came.
 */
public interface NetListener {

    void onSuccess(String response);

    void onFailure(int code, String response);
}
