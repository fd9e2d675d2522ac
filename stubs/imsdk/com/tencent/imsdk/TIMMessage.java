// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A message. Once sent, the service keeps this very object in its conversation: seq counts the
 * conversation's messages from 1, time is in seconds. Seen from the logged-in user.
 */
public class TIMMessage {
    final List<TIMElem> elems = new ArrayList<>();
    TIMMessageOfflinePushSettings offlinePushSettings;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    String sender;
    TIMConversationType conversationType;
    /** The receiver, the group, or for a system message the user or group that it is about. */
    String conversationId;
    long seq;
    long rand;
    long time;
    long msgUniqueId;
    /** Users who removed it from their own view. */
    final Set<String> removedBy = new HashSet<>();

    /** 0 when added; 1 for a missing element, one whose files are not there, or a message already sent. */
    public int addElement(TIMElem elem) {
        if (elem == null || seq != 0 || !elem.valid()) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public int getElementCount() {
        return elems.size();
    }

    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
        offlinePushSettings = settings;
    }

    public TIMConversation getConversation() {
        if (conversationType == null) {
            return null;
        }
        boolean received = conversationType == TIMConversationType.C2C && !isSelf();
        return new TIMConversation(conversationType, received ? sender : conversationId);
    }

    public String getSender() {
        return sender;
    }

    public boolean isSelf() {
        return sender != null && sender.equals(TIMManager.getInstance().getLoginUser());
    }

    public long getSeq() {
        return seq;
    }

    public long timestamp() {
        return time;
    }

    public long getMsgUniqueId() {
        return msgUniqueId;
    }

    public TIMMessageStatus status() {
        return status;
    }

    public TIMMessageLocator getMessageLocator() {
        TIMConversation conversation = getConversation();
        return new TIMMessageLocator(conversationType, conversation == null ? "" : conversation.getPeer(), seq, rand, time, isSelf(),
                status == TIMMessageStatus.HasRevoked);
    }

    /** The sender's membership of the group that the message went to; null elsewhere. */
    public TIMGroupMemberInfo getSenderGroupMemberProfile() {
        IMService.Group group = conversationType == TIMConversationType.Group ? IMService.get().groups.get(conversationId) : null;
        return group == null ? null : group.members.get(sender);
    }

    public String getSenderNickname() {
        TIMUserProfile profile = IMService.get().profile(sender);
        return profile == null ? "" : profile.getNickName();
    }

    /** Removes the message from the logged-in user's view of the conversation. */
    public boolean remove() {
        String me = TIMManager.getInstance().getLoginUser();
        if (me.isEmpty() || seq == 0) {
            return false;
        }
        return removedBy.add(me);
    }
}
