// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk;

import com.tencent.imsdk.friendship.TIMFriendPendencyInfo;

import java.util.ArrayList;
import java.util.List;

/** A friendship notice: subtype 1 became friends (with the users), 2 friend deleted, 3 friend request. */
public class TIMSNSSystemElem extends TIMElem {
    public static final int ADD_FRIEND = 1;
    public static final int DEL_FRIEND = 2;
    public static final int ADD_FRIEND_REQ = 3;

    private final int subType;
    private final List<String> requestAddFriendUserList = new ArrayList<>();
    private final List<TIMFriendPendencyInfo> friendAddPendencyList = new ArrayList<>();

    TIMSNSSystemElem(int subType) {
        this.subType = subType;
    }

    public int getSubType() {
        return subType;
    }

    public List<String> getRequestAddFriendUserList() {
        return requestAddFriendUserList;
    }

    public List<TIMFriendPendencyInfo> getFriendAddPendencyList() {
        return friendAddPendencyList;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.SNSTips;
    }
}
