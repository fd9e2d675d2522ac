package cn.renletro.flutter.im.model;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;

/**
 * One group of the group list: its name and id, with the group's details.
 */
public class GroupInfo {
    public String groupName;
    public String groupId;
    public TIMGroupDetailInfoResult detailInfo;

    public GroupInfo(String groupName, String groupId, TIMGroupDetailInfoResult detailInfo) {
        this.groupName = groupName;
        this.groupId = groupId;
        this.detailInfo = detailInfo;
    }
}
