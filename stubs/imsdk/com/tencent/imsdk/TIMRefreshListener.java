// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk;

import java.util.List;

public interface TIMRefreshListener {
    void onRefresh();

    /** Conversations that changed: all of them after a login, then the one that a new message touched. */
    void onRefreshConversation(List<TIMConversation> conversations);
}
