/*
 * getDid calls cacheDeviceId before it reads "did", so the first call stores an id and then
 * returns it. getOaid delegates to the OaidHelper singleton.
 */
package com.obvavo.sdk.android.base.utils;

import android.content.Context;

import com.obvavo.sdk.android.base.oaid.OaidHelper;
import com.obvavo.sdk.android.base.tools.SpTool;

public class CommonUtils {

    public static String getDid(Context context) {
        DeviceUtils.cacheDeviceId(context);
        return SpTool.getString(context, "did", "");
    }

    public static String getOaid(Context context) {
        return OaidHelper.getInstance().getOaid(context);
    }
}
