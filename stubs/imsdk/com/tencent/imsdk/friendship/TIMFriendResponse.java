// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk.friendship;

/** The answer to a friend request: 0 agree, 1 agree and add back, 2 reject. */
public class TIMFriendResponse {
    public static final int AGREE = 0;
    public static final int AGREE_AND_ADD = 1;
    public static final int REJECT = 2;

    private String identifier;
    private int responseType;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setResponseType(int responseType) {
        this.responseType = responseType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getResponseType() {
        return responseType;
    }
}
