// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    /** Another device logged in as this user. */
    void onForceOffline();

    void onUserSigExpired();
}
