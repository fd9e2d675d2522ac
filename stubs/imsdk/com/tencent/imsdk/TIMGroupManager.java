// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.ext.group.TIMGroupMemberResult;
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Groups, as the logged-in user; the service decides (see IMService for its error codes). */
public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    public static class CreateGroupParam {
        final String type;
        final String name;
        String groupId;
        String introduction = "";
        String notification = "";
        TIMGroupAddOpt addOption = TIMGroupAddOpt.TIM_GROUP_ADD_AUTH;
        long maxMemberNum = 200;
        List<TIMGroupMemberInfo> members = new ArrayList<>();

        public CreateGroupParam(String type, String name) {
            this.type = type;
            this.name = name;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public void setNotification(String notification) {
            this.notification = notification;
        }

        public void setAddOption(TIMGroupAddOpt addOption) {
            this.addOption = addOption;
        }

        public void setMaxMemberNum(long maxMemberNum) {
            this.maxMemberNum = maxMemberNum;
        }

        public void setMembers(List<TIMGroupMemberInfo> members) {
            this.members = members;
        }
    }

    /** The details to change; those left null stay as they are. */
    public static class ModifyGroupInfoParam {
        final String groupId;
        String groupName;
        String introduction;
        String notification;
        TIMGroupAddOpt addOption;
        Map<String, byte[]> customInfo;

        public ModifyGroupInfoParam(String groupId) {
            this.groupId = groupId;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public void setNotification(String notification) {
            this.notification = notification;
        }

        public void setAddOption(TIMGroupAddOpt addOption) {
            this.addOption = addOption;
        }

        public void setCustomInfo(Map<String, byte[]> customInfo) {
            this.customInfo = customInfo;
        }
    }

    /** A member's details to change; those left null stay as they are. */
    public static class ModifyMemberInfoParam {
        final String groupId;
        final String identifier;
        String nameCard;
        Integer roleType;
        TIMGroupReceiveMessageOpt receiveMessageOpt;

        public ModifyMemberInfoParam(String groupId, String identifier) {
            this.groupId = groupId;
            this.identifier = identifier;
        }

        public void setNameCard(String nameCard) {
            this.nameCard = nameCard;
        }

        /** TIMGroupMemberInfo.ADMIN or NORMAL; only the owner sets it. */
        public void setRoleType(int roleType) {
            this.roleType = roleType;
        }

        public void setReceiveMessageOpt(TIMGroupReceiveMessageOpt opt) {
            receiveMessageOpt = opt;
        }
    }

    public static class DeleteMemberParam {
        final String groupId;
        final List<String> members;

        public DeleteMemberParam(String groupId, List<String> members) {
            this.groupId = groupId;
            this.members = members;
        }
    }

    /** Answers the new group's id. */
    public void createGroup(CreateGroupParam param, TIMValueCallBack<String> callback) {
        // Every request in this class goes to the in-process IMService, not to Tencent's servers.
        // Its rules decide the result and the error code, and the first argument passed to each
        // lambda is the logged-in user.
        IMService.request(callback, true, me -> IMService.get().createGroup(me, param));
    }

    public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> callback) {
        IMService.request(callback, true, me -> IMService.get().groupList(me));
    }

    /** One result per id, in order; a group that can't be read has a resultCode. */
    public void getGroupInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfoResult>> callback) {
        IMService.request(callback, true, me -> IMService.get().groupInfo(groupIds));
    }

    public void getSelfInfo(String groupId, TIMValueCallBack<TIMGroupSelfInfo> callback) {
        IMService.request(callback, true, me -> new TIMGroupSelfInfo(IMService.get().member(me, groupId, me)));
    }

    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> callback) {
        IMService.request(callback, true, me -> IMService.get().members(me, groupId, null));
    }

    /** The members among identifiers; the others are left out. */
    public void getGroupMembersInfo(String groupId, List<String> identifiers, TIMValueCallBack<List<TIMGroupMemberInfo>> callback) {
        IMService.request(callback, true, me -> IMService.get().members(me, groupId, identifiers));
    }

    public void modifyGroupInfo(ModifyGroupInfoParam param, TIMCallBack callback) {
        IMService.request(callback, me -> IMService.get().modifyGroup(me, param));
    }

    public void modifyMemberInfo(ModifyMemberInfoParam param, TIMCallBack callback) {
        IMService.request(callback, me -> IMService.get().modifyMember(me, param));
    }

    public void modifyGroupOwner(String groupId, String identifier, TIMCallBack callback) {
        IMService.request(callback, me -> IMService.get().modifyOwner(me, groupId, identifier));
    }

    public void inviteGroupMember(String groupId, List<String> identifiers, TIMValueCallBack<List<TIMGroupMemberResult>> callback) {
        IMService.request(callback, true, me -> IMService.get().invite(me, groupId, identifiers));
    }

    public void quitGroup(String groupId, TIMCallBack callback) {
        IMService.request(callback, me -> IMService.get().quit(me, groupId));
    }

    public void deleteGroup(String groupId, TIMCallBack callback) {
        IMService.request(callback, me -> IMService.get().deleteGroup(me, groupId));
    }

    public void deleteGroupMember(DeleteMemberParam param, TIMValueCallBack<List<TIMGroupMemberResult>> callback) {
        IMService.request(callback, true, me -> IMService.get().deleteMembers(me, param.groupId, param.members));
    }
}
