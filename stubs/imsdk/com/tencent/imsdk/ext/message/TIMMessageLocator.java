// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversationType;

/** Finds a message again: its conversation, seq, rand, time (seconds) and whether it is one's own. */
public class TIMMessageLocator {
    private TIMConversationType conversationType;
    private String conversationId;
    private long seq;
    private long rand;
    private long timestamp;
    private boolean self;
    private boolean revokedMsg;

    public TIMMessageLocator() {
    }

    public TIMMessageLocator(TIMConversationType type, String id, long seq, long rand, long timestamp, boolean self, boolean revoked) {
        conversationType = type;
        conversationId = id;
        this.seq = seq;
        this.rand = rand;
        this.timestamp = timestamp;
        this.self = self;
        revokedMsg = revoked;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public void setRand(long rand) {
        this.rand = rand;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public TIMConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationId() {
        return conversationId;
    }

    public long getSeq() {
        return seq;
    }

    public long getRand() {
        return rand;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isRevokedMsg() {
        return revokedMsg;
    }
}
