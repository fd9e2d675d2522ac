// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk.friendship;

/** An entry of a pendency list: identifier is the other user, type 1 came in, 2 went out. */
public class TIMFriendPendencyItem {
    public String identifier;
    public String nickname;
    public String addWording;
    public long addTime;
    public int type;

    public TIMFriendPendencyItem(String identifier, String nickname, String addWording, long addTime, int type) {
        this.identifier = identifier;
        this.nickname = nickname;
        this.addWording = addWording;
        this.addTime = addTime;
        this.type = type;
    }
}
