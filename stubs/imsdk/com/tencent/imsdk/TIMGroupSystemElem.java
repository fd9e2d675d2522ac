// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk;

/** A group notice to one user (created, invited, removed, group deleted, custom): who did it, in which group. */
public class TIMGroupSystemElem extends TIMElem {
    private final TIMGroupSystemElemType subtype;
    private final String groupId;
    private final String opUser;
    private final TIMUserProfile opUserInfo;
    private final TIMGroupMemberInfo opGroupMemberInfo;
    private final byte[] userData;

    TIMGroupSystemElem(TIMGroupSystemElemType subtype, String groupId, TIMUserProfile op, TIMGroupMemberInfo opMember, byte[] userData) {
        this.subtype = subtype;
        this.groupId = groupId;
        opUser = op.getIdentifier();
        opUserInfo = op;
        opGroupMemberInfo = opMember;
        this.userData = userData;
    }

    public TIMGroupSystemElemType getSubtype() {
        return subtype;
    }

    public String getGroupId() {
        return groupId;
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

    public byte[] getUserData() {
        return userData;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupSystem;
    }
}
