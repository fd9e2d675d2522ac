// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk.friendship;

/** A friend request, as an SNS tip carries it. */
public class TIMFriendPendencyInfo {
    public String fromUser;
    public String toUser;
    public String addWording;
    public long addTime;

    public TIMFriendPendencyInfo(String fromUser, String toUser, String addWording, long addTime) {
        this.fromUser = fromUser;
        this.toUser = toUser;
        this.addWording = addWording;
        this.addTime = addTime;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getAddWording() {
        return addWording;
    }
}
