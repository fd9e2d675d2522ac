package cn.renletro.flutter.im.model;

/**
 * A member named in a group tip: name is the group name card or else the nickname, URL-encoded.
 */
public class MemberInfo {
    public String userId;
    public String name;
    public String faceUrl;

    public MemberInfo(String userId, String name, String faceUrl) {
        this.userId = userId;
        this.name = name;
        this.faceUrl = faceUrl;
    }
}
