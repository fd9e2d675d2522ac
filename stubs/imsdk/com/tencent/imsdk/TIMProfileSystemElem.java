// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk;

/** A profile notice: subtype 1, a friend (fromUser) changed their profile. */
public class TIMProfileSystemElem extends TIMElem {
    public static final int FRIEND_PROFILE_CHANGE = 1;

    private final int subType;
    private final String fromUser;

    TIMProfileSystemElem(int subType, String fromUser) {
        this.subType = subType;
        this.fromUser = fromUser;
    }

    public int getSubType() {
        return subType;
    }

    public String getFromUser() {
        return fromUser;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.ProfileTips;
    }
}
