// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk;

import java.util.LinkedHashMap;
import java.util.Map;

/** A user's profile as the service keeps it (Gson writes these fields for the Dart side). */
public class TIMUserProfile {
    public static final String ALLOW_ANY = "AllowType_Type_AllowAny";
    public static final String NEED_CONFIRM = "AllowType_Type_NeedConfirm";
    public static final String DENY_ANY = "AllowType_Type_DenyAny";

    String identifier;
    String nickName = "";
    String faceUrl = "";
    String allowType = NEED_CONFIRM;
    long level;
    /** Custom fields by their tag (Tag_Profile_Custom_...). */
    Map<String, byte[]> customInfo = new LinkedHashMap<>();

    TIMUserProfile(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getAllowType() {
        return allowType;
    }

    public long getLevel() {
        return level;
    }
}
