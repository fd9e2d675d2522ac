/*
 * Module contract: take a context and app key, initialize from a failure count and update data,
 * and name the module type.
 */
package com.obvavo.sdk.android.base.listener;

import android.content.Context;

import org.json.JSONObject;

public interface BaseInterface {

    void setContext(Context context, String appKey);

    void init(int failedTimes, JSONObject updateInfos);

    String getSdkType();
}
