// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.ArrayList;
import java.util.List;

/** The logged-in user's conversation with a user (C2C), in a group, or of system notices. */
public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer == null ? "" : peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public String getGroupName() {
        IMService.Group group = type == TIMConversationType.Group ? IMService.get().groups.get(peer) : null;
        return group == null ? "" : group.info.groupName;
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        // In this stub the message only goes to the in-process IMService, which stands in for the
        // IM servers that the Tencent IM SDK sends it to.
        IMService.request(callback, true, me -> IMService.get().send(me, type, peer, msg, true));
    }

    /** Up to count messages before last (from the newest when null), newest first. */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> callback) {
        IMService.request(callback, true, me -> {
            List<TIMMessage> all = IMService.get().visible(me, type, peer);
            List<TIMMessage> page = new ArrayList<>();
            for (int i = all.size() - 1; i >= 0 && page.size() < count; i--) {
                if (last == null || all.get(i).seq < last.seq) {
                    page.add(all.get(i));
                }
            }
            return page;
        });
    }

    /** Marks the messages up to msg (all of them when null) as read. */
    public void setReadMessage(TIMMessage msg, TIMCallBack callback) {
        IMService.request(callback, me -> IMService.get().read(me, type, peer, msg == null ? Long.MAX_VALUE : msg.seq));
    }

    public void revokeMessage(TIMMessage msg, TIMCallBack callback) {
        IMService.request(callback, me -> IMService.get().revoke(me, type, peer, msg));
    }

    public void findMessages(List<TIMMessageLocator> locators, TIMValueCallBack<List<TIMMessage>> callback) {
        IMService.request(callback, true, me -> {
            List<TIMMessage> found = new ArrayList<>();
            for (TIMMessageLocator locator : locators) {
                for (TIMMessage m : IMService.get().visible(me, type, peer)) {
                    if (m.seq == locator.getSeq() && m.rand == locator.getRand() && m.time == locator.getTimestamp() && m.isSelf() == locator.isSelf()) {
                        found.add(m);
                    }
                }
            }
            return found;
        });
    }

    public long getUnreadMessageNum() {
        String me = TIMManager.getInstance().getLoginUser();
        return me.isEmpty() ? 0 : IMService.get().unread(me, type, peer);
    }

    public TIMMessage getLastMsg() {
        String me = TIMManager.getInstance().getLoginUser();
        List<TIMMessage> all = me.isEmpty() ? new ArrayList<>() : IMService.get().visible(me, type, peer);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }
}
