// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk.friendship;

/** One user's outcome of a friendship request; resultCode 0 is done. */
public class TIMFriendResult {
    public String identifier;
    public int resultCode;
    public String resultInfo = "";

    public TIMFriendResult(String identifier) {
        this.identifier = identifier;
    }

    public TIMFriendResult fail(int code, String info) {
        resultCode = code;
        resultInfo = info;
        return this;
    }
}
