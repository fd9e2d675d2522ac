// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /** True stops the listeners added after this one from getting the messages. */
    boolean onNewMessages(List<TIMMessage> msgs);
}
