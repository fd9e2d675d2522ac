/*
 * Checks whether the device currently reports a connected active network, answering false when the
 * context or the connectivity service is missing.
 */
package com.obvavo.sdk.android.alive.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {

    /**
     * @return 当前有已连接的网络
     */
    public static boolean isNetWorkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, so the result is false; being connected does
        // not prove the network reaches the internet.
        return info != null && info.isConnected();
    }
}
