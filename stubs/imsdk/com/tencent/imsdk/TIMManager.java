// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk;

import android.content.Context;

import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's device: the one session with the service, and the listeners that it calls on the
 * main looper, as the network would answer.
 */
public class TIMManager {
    private static TIMManager instance = new TIMManager();

    Context context;
    TIMUserConfig userConfig = new TIMUserConfig();
    final List<TIMMessageListener> messageListeners = new ArrayList<>();
    String loginUser = "";
    String userSig = "";

    public static TIMManager getInstance() {
        return instance;
    }

    static void restart() {
        instance = new TIMManager();
    }

    public boolean init(Context context, TIMSdkConfig config) {
        this.context = context.getApplicationContext();
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    public void addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
    }

    /** The logged-in user; empty when none. */
    public String getLoginUser() {
        return loginUser;
    }

    /**
     * After the login, the refresh listener gets all of the user's conversations, then the message
     * listeners get what came while away, but for groups' messages (read from the conversation).
     */
    public void login(String identifier, String userSig, TIMCallBack callback) {
        IMService.request(callback, false, me -> {
            IMService.need(context != null, IMService.ERR_NOT_INIT, "init first");
            IMService.need(IMService.get().connected, IMService.ERR_NO_NET, "network unavailable");
            IMService.get().login(identifier, userSig);
            loginUser = identifier;
            this.userSig = userSig;
            List<TIMConversation> conversations = IMService.get().conversations(identifier);
            List<TIMMessage> offline = IMService.get().offlineMessages(identifier);
            IMService.post(() -> {
                if (identifier.equals(loginUser) && userConfig.refreshListener != null) {
                    userConfig.refreshListener.onRefresh();
                    userConfig.refreshListener.onRefreshConversation(conversations);
                }
            });
            if (!offline.isEmpty()) {
                IMService.post(() -> newMessages(identifier, offline));
            }
            return null;
        });
    }

    public void logout(TIMCallBack callback) {
        IMService.request(callback, false, me -> {
            loginUser = "";
            return null;
        });
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return !loginUser.isEmpty() && IMService.get().clear(loginUser, type, peer);
    }

    public void getOfflinePushSettings(TIMValueCallBack<TIMOfflinePushSettings> callback) {
        IMService.request(callback, true, me -> IMService.get().account(me).push.copy());
    }

    public void setOfflinePushSettings(TIMOfflinePushSettings settings) {
        IMService.request((TIMCallBack) null, me -> IMService.get().account(me).push = settings.copy());
    }

    // What the service sends to the device, delivered on the main looper.

    /** A new message: the refresh listener gets its conversation, then the message listeners get it. */
    void receive(TIMMessage msg) {
        String user = loginUser;
        IMService.post(() -> {
            if (user.equals(loginUser) && userConfig.refreshListener != null) {
                userConfig.refreshListener.onRefreshConversation(Collections.singletonList(msg.getConversation()));
            }
        });
        IMService.post(() -> newMessages(user, Collections.singletonList(msg)));
        if (msg.elems.get(0) instanceof TIMGroupTipsElem) {
            IMService.post(() -> {
                if (user.equals(loginUser) && userConfig.groupEventListener != null) {
                    userConfig.groupEventListener.onGroupTipsEvent((TIMGroupTipsElem) msg.elems.get(0));
                }
            });
        }
    }

    private void newMessages(String user, List<TIMMessage> msgs) {
        for (TIMMessageListener listener : new ArrayList<>(messageListeners)) {
            if (!user.equals(loginUser) || listener.onNewMessages(new ArrayList<>(msgs))) {
                break;
            }
        }
    }

    void revoked(TIMMessage msg) {
        TIMMessageLocator locator = msg.getMessageLocator();
        IMService.post(() -> {
            if (userConfig.messageRevokedListener != null) {
                userConfig.messageRevokedListener.onMessageRevoked(locator);
            }
        });
    }

    /** The service ended the session: another device logged in, or the signature expired. */
    void offline(boolean expired) {
        loginUser = "";
        IMService.post(() -> {
            TIMUserStatusListener listener = userConfig.userStatusListener;
            if (listener != null && expired) {
                listener.onUserSigExpired();
            } else if (listener != null) {
                listener.onForceOffline();
            }
        });
    }

    void connection(boolean connected) {
        IMService.post(() -> {
            TIMConnListener listener = userConfig.connectionListener;
            if (listener != null && connected) {
                listener.onConnected();
            } else if (listener != null) {
                listener.onDisconnected(IMService.ERR_NO_NET, "network unavailable");
            }
        });
    }
}
