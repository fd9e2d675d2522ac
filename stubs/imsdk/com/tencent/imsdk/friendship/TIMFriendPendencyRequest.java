// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk.friendship;

/** A page of the pendency list: type 1 requests that came in, 2 that went out, 3 both. */
public class TIMFriendPendencyRequest {
    public static final int COME_IN = 1;
    public static final int SEND_OUT = 2;
    public static final int BOTH = 3;

    private int numPerPage = 100;
    private long timestamp;
    private int timPendencyGetType = BOTH;

    public void setNumPerPage(int numPerPage) {
        this.numPerPage = numPerPage;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimPendencyGetType(int type) {
        timPendencyGetType = type;
    }

    public int getNumPerPage() {
        return numPerPage;
    }

    /** Only requests made after this time (seconds); 0 for all. */
    public long getTimestamp() {
        return timestamp;
    }

    public int getTimPendencyGetType() {
        return timPendencyGetType;
    }
}
