/*
 * Conversation-list entry summarising the latest message with a peer, with public fields.
 */
package cn.renletro.flutter.im.model;

public class Session {
    public String peer;
    public String sender;
    /**
     * nickname starts empty and msgId at 0; the constructor leaves both, plus isTop and msgReq, at
     * these defaults.
     */
    public String nickname = "";
    public long msgId = 0;
    public String text;
    public long time;
    public long msgCount;
    public int msgType;
    public int isGroup;
    public int isSelf;
    public int msgState;
    public int isTop;
    public long msgReq;

    public Session(String peer, String sender, String text, long time,
                   int msgType, int isGroup, int isSelf, long msgCount) {
        this.peer = peer;
        this.sender = sender;
        this.text = text;
        this.time = time;
        this.msgType = msgType;
        this.isGroup = isGroup;
        this.isSelf = isSelf;
        this.msgCount = msgCount;
        // New sessions start with message state 0.
        this.msgState = 0;
    }
}
