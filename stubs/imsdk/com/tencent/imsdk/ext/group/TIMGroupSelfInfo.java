// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMGroupMemberInfo;

/** The logged-in user's own membership of a group. */
public class TIMGroupSelfInfo extends TIMGroupMemberInfo {
    public TIMGroupSelfInfo(TIMGroupMemberInfo member) {
        super(member);
    }
}
