// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A group tip: who did what (opUser, with the profile and the group membership they had then)
 * to which members (the changed maps, keyed by user) or to the group's details.
 */
public class TIMGroupTipsElem extends TIMElem {
    final TIMGroupTipsType tipsType;
    final String groupId;
    final String groupName;
    final String opUser;
    final TIMUserProfile opUserInfo;
    final TIMGroupMemberInfo opGroupMemberInfo;
    final Map<String, TIMGroupMemberInfo> changedGroupMemberInfo = new LinkedHashMap<>();
    final Map<String, TIMUserProfile> changedUserInfo = new LinkedHashMap<>();
    final List<TIMGroupTipsElemGroupInfo> groupInfoList = new ArrayList<>();

    TIMGroupTipsElem(TIMGroupTipsType tipsType, String groupId, String groupName, TIMUserProfile op, TIMGroupMemberInfo opMember) {
        this.tipsType = tipsType;
        this.groupId = groupId;
        this.groupName = groupName;
        opUser = op.getIdentifier();
        opUserInfo = op;
        opGroupMemberInfo = opMember;
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public String getOpUser() {
        return opUser;
    }

    public TIMUserProfile getOpUserInfo() {
        return opUserInfo;
    }

    public TIMGroupMemberInfo getOpGroupMemberInfo() {
        return opGroupMemberInfo;
    }

    public Map<String, TIMGroupMemberInfo> getChangedGroupMemberInfo() {
        return changedGroupMemberInfo;
    }

    public Map<String, TIMUserProfile> getChangedUserInfo() {
        return changedUserInfo;
    }

    public List<TIMGroupTipsElemGroupInfo> getGroupInfoList() {
        return groupInfoList;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupTips;
    }
}
