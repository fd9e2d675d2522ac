// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk;

import java.io.File;

/** One part of a message. */
public abstract class TIMElem {
    public abstract TIMElemType getType();

    /** Whether a message can carry it (files must be there). */
    boolean valid() {
        return true;
    }

    /** Sending: the service keeps the element's files and gives them their URLs. */
    void upload(IMService service) {
    }

    static boolean exists(String path) {
        return path != null && new File(path).isFile();
    }
}
