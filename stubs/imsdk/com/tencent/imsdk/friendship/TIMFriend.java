// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk.friendship;

import com.tencent.imsdk.TIMUserProfile;

/** An entry of a friend list or black list. */
public class TIMFriend {
    public String identifier;
    public String remark = "";
    public String addWording;
    public long addTime;
    public TIMUserProfile timUserProfile;

    public TIMFriend(TIMUserProfile profile, String addWording, long addTime) {
        identifier = profile.getIdentifier();
        timUserProfile = profile;
        this.addWording = addWording;
        this.addTime = addTime;
    }

    public TIMUserProfile getTimUserProfile() {
        return timUserProfile;
    }
}
