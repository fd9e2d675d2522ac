package cn.renletro.flutter.im.model;

import com.tencent.imsdk.TIMUserProfile;

/**
 * A group member with the user's profile. role is 400 for the owner, 300 for an admin, 200
 * otherwise; joinTime is in seconds.
 */
public class GroupMemberInfo {
    public String user;
    public long joinTime;
    public int role;
    public String nameCard;
    public TIMUserProfile userProfile;

    public GroupMemberInfo(String user, long joinTime, int role, String nameCard) {
        this.user = user;
        this.joinTime = joinTime;
        this.role = role;
        this.nameCard = nameCard;
    }

    public void setUserProfile(TIMUserProfile userProfile) {
        this.userProfile = userProfile;
    }
}
