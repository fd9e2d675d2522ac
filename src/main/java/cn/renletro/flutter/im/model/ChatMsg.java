/*
 * Mutable chat-message record with public fields; the full constructor fills the core fields and
 * derives a few defaults, and the no-argument one leaves every field at its default.
 */
package cn.renletro.flutter.im.model;

public class ChatMsg {
    public long timestamp;
    public long rand;
    public long sendTime;
    public long msgUniqueId;
    public long msgReq;
    public String senderId;
    public String peer;
    public String nonceStr;
    public String text;
    public int msgState;
    public int msgType;
    public int isGroup;
    public int isSelf;
    public long successTime;
    /**
     * Starts at 0 with either constructor.
     */
    public long remindMsgId = 0;
    public int isDelete;
    public int readDelete;
    public long nextMsgReq;
    public int videoWidth;
    public int videoHeight;
    public String imagePath1;
    public String imagePath2;
    public String imagePath3;
    public String sendNickname;
    public String sendPortrait;

    public ChatMsg(){}
    public ChatMsg(long msgUniqueId, long msgReq, String senderId, String peer, String text, long sendTime, int msgType, int isGroup, int isSelf) {
        this.msgUniqueId = msgUniqueId;
        this.msgReq = msgReq;
        this.senderId = senderId;
        this.peer = peer;
        this.text = text;
        this.sendTime = sendTime;
        // A constructed message starts with state 0 and is marked not deleted.
        this.msgState = 0;
        this.msgType = msgType;
        this.isGroup = isGroup;
        this.isSelf = isSelf;

        // successTime starts equal to sendTime.
        this.successTime = sendTime;
        this.isDelete = 0;
        // Next sequence is derived, e.g. msgReq 41 gives nextMsgReq 42.
        this.nextMsgReq = msgReq + 1;
    }

}
