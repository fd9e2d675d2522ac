// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMGroupAddOpt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A group's details as the service keeps them; resultCode is not 0 (and the rest empty) for a
 * group that could not be read.
 */
public class TIMGroupDetailInfoResult {
    public String groupId;
    public String groupType;
    public String groupName;
    public String groupOwner;
    public String introduction;
    public String notification;
    public String faceUrl = "";
    public long createTime;
    public long memberNum;
    public long maxMemberNum;
    public TIMGroupAddOpt addOption;
    public Map<String, byte[]> customInfo = new LinkedHashMap<>();
    public int resultCode;
    public String resultInfo = "";

    public TIMGroupDetailInfoResult(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
