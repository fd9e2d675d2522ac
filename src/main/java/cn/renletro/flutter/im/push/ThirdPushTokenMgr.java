package cn.renletro.flutter.im.push;

import android.os.Build;
import android.util.Log;

/**
 * Hands the phone maker's push token to the IM service once the user is logged in. The business
 * id comes from Constants by the phone's brand; the token comes from that maker's push SDK.
 */
public class ThirdPushTokenMgr {
    private static final String TAG = "ThirdPushTokenMgr";
    private static final ThirdPushTokenMgr INSTANCE = new ThirdPushTokenMgr();
    private boolean isLogin;

    public static ThirdPushTokenMgr getInstance() {
        return INSTANCE;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public void setPushTokenToTIM() {
        // The token would come from the maker's push SDK, which this build does not carry, so
        // there is none to hand over.
        Log.i(TAG, "setPushTokenToTIM: no token for business id " + businessId() + (isLogin ? "" : " (not logged in)"));
    }

    private static long businessId() {
        String brand = (Build.BRAND + " " + Build.MANUFACTURER).toLowerCase();
        if (brand.contains("xiaomi") || brand.contains("redmi")) {
            return Constants.XM_PUSH_BUZID;
        } else if (brand.contains("huawei") || brand.contains("honor")) {
            return Constants.HW_PUSH_BUZID;
        } else if (brand.contains("meizu")) {
            return Constants.MZ_PUSH_BUZID;
        } else if (brand.contains("oppo")) {
            return Constants.OPPO_PUSH_BUZID;
        } else if (brand.contains("vivo")) {
            return Constants.VIVO_PUSH_BUZID;
        }
        return 0;
    }
}
