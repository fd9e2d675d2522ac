// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk;

/** A member of a group: role 400 owner, 300 admin, 200 member. */
public class TIMGroupMemberInfo {
    public static final int OWNER = 400;
    public static final int ADMIN = 300;
    public static final int NORMAL = 200;

    String user;
    String nameCard = "";
    int role = NORMAL;
    long joinTime;
    transient TIMGroupReceiveMessageOpt receiveMessageOpt = TIMGroupReceiveMessageOpt.ReceiveAndNotify;

    public TIMGroupMemberInfo(String user) {
        this.user = user;
    }

    protected TIMGroupMemberInfo(TIMGroupMemberInfo other) {
        user = other.user;
        nameCard = other.nameCard;
        role = other.role;
        joinTime = other.joinTime;
        receiveMessageOpt = other.receiveMessageOpt;
    }

    public String getUser() {
        return user;
    }

    public String getNameCard() {
        return nameCard;
    }

    public int getRole() {
        return role;
    }

    public long getJoinTime() {
        return joinTime;
    }
}
