/*
 * Connects a Flutter plugin to the IM SDK. Public methods start SDK requests, and their results,
 * failures and pushed SDK events go back to Dart through TIMPlugin.mEventSink as JSON strings
 * keyed by event name. initTXIm initialises TIMManager, which every other method uses, and
 * registers this object as the status, connection, group, refresh, message and revoke listener.
 * Instance fields hold the login state, the current user id, recently sent messages and per-login
 * backlog bookkeeping, and request callbacks and listeners read and write them alike. Received,
 * sent and historical messages go through parseChatTIMMessage, and conversation previews through
 * parseSessionTIMMessage; both reduce the last element of a message to a numeric msgType, text and
 * up to three path fields, or hide it by returning null.
 */
package cn.renletro.flutter.im.plugin;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import cn.renletro.flutter.im.model.ChatMsg;
import cn.renletro.flutter.im.model.GroupInfo;
import cn.renletro.flutter.im.model.GroupMemberInfo;
import cn.renletro.flutter.im.model.MemberInfo;
import cn.renletro.flutter.im.model.Session;
import cn.renletro.flutter.im.push.ThirdPushTokenMgr;

import com.google.gson.Gson;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupAddOpt;
import com.tencent.imsdk.TIMGroupEventListener;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupSystemElemType;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMGroupTipsElemGroupInfo;
import com.tencent.imsdk.TIMGroupTipsGroupInfoType;
import com.tencent.imsdk.TIMGroupTipsType;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMOfflinePushSettings;
import com.tencent.imsdk.TIMProfileSystemElem;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSNSSystemElem;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMSnapshot;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.TIMVideo;
import com.tencent.imsdk.TIMVideoElem;
import com.tencent.imsdk.conversation.ProgressInfo;
import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.ext.group.TIMGroupMemberResult;
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.imsdk.ext.message.TIMMessageRevokedListener;
import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendPendencyInfo;
import com.tencent.imsdk.friendship.TIMFriendPendencyRequest;
import com.tencent.imsdk.friendship.TIMFriendPendencyResponse;
import com.tencent.imsdk.friendship.TIMFriendRequest;
import com.tencent.imsdk.friendship.TIMFriendResponse;
import com.tencent.imsdk.friendship.TIMFriendResult;

import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One instance is the target for all six SDK listener interfaces, so SDK callbacks and the request
 * methods share the fields below without any locking.
 */
public class TIMEntity implements TIMUserStatusListener, TIMConnListener, TIMGroupEventListener, TIMRefreshListener, TIMMessageListener, TIMMessageRevokedListener {
    final int APP_ID = 0; //SDKAppID
    public int loginStatus = 0; //0未登录,1正在登录,2登录成功,3登录失败
    /**
     * Messages whose send succeeded, appended by handleMsgList and searched by sequence number in
     * revokedMessage; a message can be recalled only while it is still in this list.
     */
    List<TIMMessage> sendMsgList = new ArrayList<TIMMessage>();
    /**
     * Set by doLogin before the SDK confirms the login. The parsers compare it with sender, member
     * and recipient ids to decide what this user may see, and setGroupOfflinePush and
     * setSelfInfoInGroup use it as the member to edit.
     */
    String loginUserId = "";
    /**
     * Supplies the Android context that initTXIm hands to TIMManager.
     */
    PluginRegistry.Registrar registrar;
    String tag = "TIMEntityTIMEntity";
    /**
     * Page counter for the queryMsg chain. The public getHistoryMsg resets it to 1, and because it
     * is a field every history chain in progress shares it.
     */
    int queryCount = 1;
    List<String> fetchedGroupIds = new ArrayList<>();
    /**
     * Keys of the form peer_seq, built from a group id and the sequence number of its last message
     * when its backlog is requested; for example group g1 whose last message has seq 57 gives
     * "g1_57".
     */
    List<String> pendingBacklogKeys = new ArrayList<>();
    TIMValueCallBack<ProgressInfo> soundDownloadProgress = new TIMValueCallBack<ProgressInfo>() {
        @Override
        public void onError(int code, String desc) {
            Log.e("info", "-------ProgressInfo-------" + code + ":" + desc);
        }

        @Override
        public void onSuccess(ProgressInfo o) {
        }
    };
    TIMCallBack soundDownloadCallback = new TIMCallBack() {
        @Override
        public void onError(int code, String desc) {
            Log.e("info", "-------soundDownloadCallback-------" + code + ":" + desc);
        }

        @Override
        public void onSuccess() {
        }
    };

    /**
     * Only stores the registrar; SDK setup waits until initTXIm is called.
     */
    public TIMEntity(PluginRegistry.Registrar r) {
        registrar = r;
    }

    public void initTXIm() {
        //初始化SDK基本配置
        TIMSdkConfig config = new TIMSdkConfig(APP_ID);
        config.enableLogPrint(false);
        //初始化IMSDK
        TIMManager.getInstance().init(registrar.context(), config);

        // The status, connection, group, refresh and revoke listeners have to go in through a user
        // config given to TIMManager, and read receipts are switched on in the same config.
        TIMUserConfig userConfig = new TIMUserConfig();
        userConfig.setUserStatusListener(this);
        userConfig.setConnectionListener(this);
        userConfig.setGroupEventListener(this);
        userConfig.setRefreshListener(this);
        userConfig.setMessageRevokedListener(this);
        userConfig.enableReadReceipt(true);
        TIMManager.getInstance().setUserConfig(userConfig);

        // New messages use a separate listener registration, which delivers them to onNewMessages.
        TIMManager.getInstance().addMessageListener(this);
        //创建缓存文件夹
        File soundDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cn.renletro.flutter.im/sound/");
        if (!soundDir.exists()) {
            soundDir.mkdirs();
        }
        File snapDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cn.renletro.flutter.im/snap/");
        if (!snapDir.exists()) {
            snapDir.mkdirs();
        }
        File videoDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cn.renletro.flutter.im/video/");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
    }

    /**
     * 登录
     *
     * @param userId
     * @param sign
     * @param forceLogin
     */
    public void login(String userId, String sign, int forceLogin) {
        // With forceLogin 1, any current session is logged out first, and login continues from
        // the logout success callback; without one it logs in at once. A failed logout sets
        // status 3.
        if (forceLogin == 1) {
            // An empty login user means the SDK has no session to end, so the forced path can go
            // straight to doLogin.
            if (!TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
                TIMManager.getInstance().logout(new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        loginStatus = 3;
                    }

                    @Override
                    public void onSuccess() {
                        doLogin(userId, sign);
                    }
                });
            } else {
                doLogin(userId, sign);
            }
        } else {
            // Only status 0 or 3 lets a non-forced call through. With status 1 or 2 the call
            // returns without any event.
            if (loginStatus != 1 && loginStatus != 2) {
                doLogin(userId, sign);
            }
        }
    }

    /**
     * 登录
     *
     * @param userId
     * @param sign
     */
    private void doLogin(String userId, String sign) {
        // Clearing fetchedGroupIds makes each group's unread backlog be fetched again in this
        // session. Status 1 is set before the asynchronous call, so a second non-forced login in
        // the meantime is ignored.
        loginUserId = userId;
        fetchedGroupIds.clear();
        loginStatus = 1;
        // Success sets status 2, sends the login event and then checks push settings; failure sets
        // status 3, logs the code and sends login fail.
        TIMManager.getInstance().login(
                userId,//用户帐号
                sign,//用户签名
                new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        loginStatus = 3;
                        Log.e("error", "login-onError" + code + ":" + desc);
                        TIMPlugin.mEventSink.success("{\"login\":\"fail\"}");
                    }

                    @Override
                    public void onSuccess() {
                        loginStatus = 2;
                        Log.e("error", "login-success");
                        TIMPlugin.mEventSink.success("{\"login\":\"loinSuccess\"}");
                        // The push-settings check is chained here so that it runs only after a
                        // login has succeeded.
                        getPushSetting();
                    }
                });
    }

    /**
     * 获取用户推送设置
     */
    private void getPushSetting() {
        // setPushSetting stores a marker URI in the video sound field, and this check compares
        // against it. If the marker is absent, the profile's add-friend rule is reset and offline
        // push is switched on. If it is present, the current enabled flag is reported as 1 or 0.
        // Read errors are ignored.
        TIMManager.getInstance().getOfflinePushSettings(new TIMValueCallBack<TIMOfflinePushSettings>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(TIMOfflinePushSettings timOfflinePushSettings) {
                if (!"http:fim".equals(String.valueOf(timOfflinePushSettings.getVideoSound()))) {
                    // With allowType 0 and every other argument empty or -1, setSelfProfile writes
                    // only the add-friend rule, set to need-confirmation.
                    setSelfProfile("", "", 0, -1, "");
                    setPushSetting(1);
                } else {
                    TIMPlugin.mEventSink.success("{\"offline_push_setting\":\"" + (timOfflinePushSettings.isEnabled() ? 1 : 0) + "\"}");
                }
            }
        });
    }

    /**
     * 设置用户推送开关
     *
     * @param state
     */
    public void setPushSetting(int state) {
        // state 1 enables offline push and any other value disables it. Both remind sounds are
        // cleared and the video sound is set to the marker that getPushSetting looks for on the
        // next login.
        TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
        settings.setEnabled(state == 1 ? true : false);
        settings.setC2cMsgRemindSound(null);
        settings.setGroupMsgRemindSound(null);
        settings.setVideoSound(Uri.parse("http:fim"));
        TIMManager.getInstance().setOfflinePushSettings(settings);
        // The token manager first gets setIsLogin(true) and then setPushTokenToTIM, in that order,
        // after the settings request has been issued.
        ThirdPushTokenMgr.getInstance().setIsLogin(true);
        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
    }

    /**
     * 群组离线能通知设置
     *
     * @param groupId
     * @param state
     */
    public void setGroupOfflinePush(String groupId, int state) {
        // The member edited is the logged-in user, so this changes only the caller's own option in
        // the group. state 0 selects receive-and-notify and every other value selects
        // receive-without-notify; the result is not reported.
        TIMGroupManager.ModifyMemberInfoParam param = new TIMGroupManager.ModifyMemberInfoParam(groupId, loginUserId);
        param.setReceiveMessageOpt(state == 0 ? TIMGroupReceiveMessageOpt.ReceiveAndNotify : TIMGroupReceiveMessageOpt.ReceiveNotNotify);
        TIMGroupManager.getInstance().modifyMemberInfo(param, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * 退出登录
     */
    public void logout() {
        // Only loginStatus changes and no event is sent. After either outcome status is 0 or 3,
        // and both let a later non-forced login run.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                loginStatus = 3;
            }

            @Override
            public void onSuccess() {
                loginStatus = 0;
            }
        });
    }


    /**
     * 获取群聊未读消息
     *
     * @param isGroup
     * @param peer
     * @param count
     */
    private void getOneConversation(int isGroup, String peer, long count) {
        TIMConversationType timType;
        // isGroup 1 selects a group conversation; any other value treats peer as a one-to-one chat
        // partner.
        if (isGroup == 1) {
            timType = TIMConversationType.Group;
        } else {
            timType = TIMConversationType.C2C;
        }
        TIMConversation con = TIMManager.getInstance().getConversation(timType, peer);

        //设置群消息已读
        con.setReadMessage(null, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess() {
            }
        });

        // A null anchor starts paging from the newest message, and count is the unread total from
        // onRefreshConversation.
        getHistoryMsg(con, null, count);
    }

    /**
     * 获取离线消息
     *
     * @param con
     * @param lastMsg
     * @param count
     */
    private void getHistoryMsg(TIMConversation con, TIMMessage lastMsg, long count) {
        //获取好友和群离线消息
        int realCount = (int) count;
        // Pages hold at most 20 messages. For count 45 the chain reads 20, then 20 with lessCount
        // 5, then the last 5 with lessCount 0.
        if (realCount > 20) {
            realCount = 20;
        }
        // lessCount is what remains after this page and becomes the next call's count.
        final long lessCount = count - realCount;
        con.getMessage(realCount, lastMsg, new TIMValueCallBack<List<TIMMessage>>() {//获取此会话的消息
            @Override
            public void onError(int code, String desc) {//获取消息失败
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {//获取消息成功
                // An empty page ends the chain quietly, without a first_history_msg event.
                if (timMessages.size() == 0) {
                    return;
                }
                List<ChatMsg> list = new ArrayList<>();
                for (TIMMessage t : timMessages) {
                    ChatMsg s = parseChatTIMMessage(t, false);
                    if (s != null) {
                        list.add(s);
                    }
                }
                // If every message on the page parses to null, the chain also stops here, even
                // when lessCount is still positive.
                if (list.size() != 0) {
                    String m = new Gson().toJson(list);
                    if (list.size() == 1) {
                        // A page that parses to a single message is forwarded only if its
                        // "peer_seq" key is still in pendingBacklogKeys. onNewMessages removes that
                        // key when the same message arrives live, so a backlog made only of an
                        // already delivered last message is dropped.
                        if (!pendingBacklogKeys.contains(list.get(0).peer + "_" + list.get(0).msgReq)) {
                            return;
                        }
                    }
                    TIMPlugin.mEventSink.success("{\"group_history\":" + m + "}");
                    if (lessCount > 0) {
                        // The last message of this page becomes the anchor, so the next page
                        // continues from where this one ended.
                        getHistoryMsg(con, timMessages.get(timMessages.size() - 1), lessCount);
                    } else {
                        // Only the final page emits this event. It carries the peer and sequence
                        // number of that page's first parsed message.
                        TIMPlugin.mEventSink.success("{\"first_history_msg\":{\"peer\":\"" + list.get(0).peer + "\",\"req\":" + list.get(0).msgReq + "}}");
                    }
                }
            }
        });
    }

    /**
     * 设置所有消息已读
     *
     * @param isGroup
     * @param peer
     */
    public void seAllMsgRead(int isGroup, String peer) {
        TIMConversationType timType;
        if (isGroup == 1) {
            timType = TIMConversationType.Group;
        } else {
            timType = TIMConversationType.C2C;
        }
        // onNewMessages calls this for every incoming group message, so an open group stays at
        // zero unread.
        TIMConversation con = TIMManager.getInstance().getConversation(timType, peer);

        //设置消息已读
        con.setReadMessage(null, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * 获取自己的资料
     */
    public void getSelfProfile() {
        TIMFriendshipManager.getInstance().getSelfProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(TIMUserProfile timUserProfile) {
                // Gson serializes the SDK profile object field by field, so the JSON shape of
                // self_profile follows that class.
                String m = new Gson().toJson(timUserProfile);
                TIMPlugin.mEventSink.success("{\"self_profile\":" + m + "}");
            }
        });
    }

    /**
     * 设置自己的资料
     *
     * @param nickname
     * @param portrait
     * @param allowType
     * @param level
     * @param account
     */
    public void setSelfProfile(String nickname, String portrait, int allowType, int level, String account) {
        // Only supplied values enter the map: empty strings and -1 mean leave the field unchanged.
        // allowType 0 maps to need-confirm, and any other value except -1 maps to allow-any. For
        // example ("", "", 1, 3, "") writes allow-any and level 3 and nothing else.
        HashMap<String, Object> profileMap = new HashMap<>();
        if (!TextUtils.isEmpty(nickname)) {
            profileMap.put("Tag_Profile_IM_Nick", nickname);
        }
        if (!TextUtils.isEmpty(portrait)) {
            profileMap.put("Tag_Profile_IM_Image", portrait);
        }
        if (allowType != -1) {
            profileMap.put("Tag_Profile_IM_AllowType", allowType == 0 ? "AllowType_Type_NeedConfirm" : "AllowType_Type_AllowAny");
        }
        if (level != -1) {
            profileMap.put("Tag_Profile_IM_Level", level);
        }
        if (!TextUtils.isEmpty(account)) {
            profileMap.put("Tag_Profile_Custom_account", account);
        }
        // The outcome of the profile change is not reported.
        TIMFriendshipManager.getInstance().modifySelfProfile(profileMap, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Receives the accumulated profile list once every requested id has been queried.
     */
    interface QueryUsersProfileCallback {
        void onCallback(List<TIMUserProfile> list);
    }

    /**
     * 获取用户基本资料
     *
     * @param sendId
     * @param action     事件类型
     * @param actionData 事件内容
     */
    public void getUserProfile(String sendId, int action, String actionData) {
        // sendId is a comma-separated id list, for example "u1,u2" gives two ids. action and
        // actionData are copied unchanged into the user_profile event next to the profiles.
        String[] arr = sendId.split(",");
        final List<String> list = new ArrayList<>();
        for (String id : arr) {
            list.add(id);
        }
        queryUserProfiles(list, new ArrayList<TIMUserProfile>(), new QueryUsersProfileCallback() {
            @Override
            public void onCallback(List<TIMUserProfile> timUserProfiles) {
                String m = new Gson().toJson(timUserProfiles);
                // JSONObject.quote turns actionData into an escaped JSON string literal, so quotes
                // or backslashes in it stay inside the value.
                TIMPlugin.mEventSink.success("{\"user_profile\":{\"action\":" + action + ",\"actionData\":" + JSONObject.quote(actionData) + ",\"data\":" + m + "}}");
            }
        });
    }

    /**
     * The size of results is the index of the next id still to query, so the two lists together
     * record progress across the chained calls.
     */
    private void queryUserProfiles(final List<String> list, final List<TIMUserProfile> results, final QueryUsersProfileCallback callback) {
        int realCount = list.size() - results.size();
        // At most 500 ids go in one request. For 1200 ids the calls cover indexes 0–499, 500–999
        // and 1000–1199, and the callback fires once results holds 1200 entries.
        if (realCount > 500) {
            realCount = 500;
        }
        List<String> queryList = list.subList(results.size(), results.size() + realCount);
        TIMFriendshipManager.getInstance().getUsersProfile(queryList, false, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                results.addAll(timUserProfiles);
                if (results.size() < list.size()) {
                    // Each success starts the next batch from inside the SDK callback, so the
                    // batches run one after another and never in parallel.
                    queryUserProfiles(list, results, callback);
                } else {
                    callback.onCallback(results);
                }
            }
        });
    }

    /**
     * 获取所有好友
     */
    public void getAllFriend() {
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMFriend>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMFriend> timFriends) {
                // Friends whose profile lacks a nickname or a face URL are left out of get_friend.
                List<TIMFriend> desList = new ArrayList<TIMFriend>();
                for (TIMFriend f : timFriends) {
                    if (TextUtils.isEmpty(f.getTimUserProfile().getNickName())) {
                        continue;
                    }
                    if (TextUtils.isEmpty(f.getTimUserProfile().getFaceUrl())) {
                        continue;
                    }
                    desList.add(f);
                }
                String m = new Gson().toJson(desList);
                TIMPlugin.mEventSink.success("{\"get_friend\":" + m + "}");
            }
        });
    }

    /**
     * Receives the accumulated group details once every requested id has been queried.
     */
    interface QueryGroupInfoCallback {
        void onCallback(List<TIMGroupDetailInfoResult> list);
    }

    /**
     * 获取所有在群
     */
    public void getAllGroup(int action) {
        // The joined-group list gives ids and names, queryGroupInfo then fetches details in
        // batches, and the two are joined by group id before one get_group event is sent.
        TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
            @Override
            public void onError(int code, String desc) {//错误码code和错误描述desc，可用于定位请求失败原因
            }

            @Override
            public void onSuccess(final List<TIMGroupBaseInfo> timGroupBaseInfos) {
                List<String> groupIdList = new ArrayList<String>();
                for (TIMGroupBaseInfo g : timGroupBaseInfos) {
                    groupIdList.add(g.getGroupId());
                }
                queryGroupInfo(groupIdList, new ArrayList<TIMGroupDetailInfoResult>(), new QueryGroupInfoCallback() {
                    @Override
                    public void onCallback(List<TIMGroupDetailInfoResult> results) {
                        List<GroupInfo> groupInfoList = new ArrayList<>();
                        // Output keeps the order of the joined-group list, and a group with no
                        // matching detail entry is left out.
                        for (TIMGroupBaseInfo g : timGroupBaseInfos) {
                            for (TIMGroupDetailInfoResult d : results) {
                                if (g.getGroupId().equals(d.getGroupId())) {
                                    groupInfoList.add(new GroupInfo(g.getGroupName(), g.getGroupId(), d));
                                    break;
                                }
                            }
                        }
                        String m = new Gson().toJson(groupInfoList);
                        // action is echoed unchanged so the reply carries the caller's request
                        // type.
                        TIMPlugin.mEventSink.success("{\"get_group\":{\"action\":" + action + ",\"data\":" + m + "}}");
                    }
                });
            }
        });
    }

    /**
     * 获取群信息
     */
    public void getGroupInfo(String groupId) {
        // Accepts comma-separated group ids; the detail results are sent as group_info in the
        // order the batches returned them.
        String[] arr = groupId.split(",");
        final List<String> list = new ArrayList<>();
        for (String id : arr) {
            list.add(id);
        }
        queryGroupInfo(list, new ArrayList<TIMGroupDetailInfoResult>(), new QueryGroupInfoCallback() {
            @Override
            public void onCallback(List<TIMGroupDetailInfoResult> results) {
                String m = new Gson().toJson(results);
                TIMPlugin.mEventSink.success("{\"group_info\":" + m + "}");
            }
        });
    }

    /**
     * Same batching as queryUserProfiles but with 50 ids per request; 120 ids run as 0–49, 50–99
     * and 100–119.
     */
    private void queryGroupInfo(final List<String> list, final List<TIMGroupDetailInfoResult> results, QueryGroupInfoCallback callback) {
        int realCount = list.size() - results.size();
        if (realCount > 50) {
            realCount = 50;
        }
        List<String> queryList = list.subList(results.size(), results.size() + realCount);
        TIMGroupManager.getInstance().getGroupInfo(queryList, new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {//获取群详细资料列表
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfoResult> timGroupDetailInfoResults) {
                results.addAll(timGroupDetailInfoResults);
                if (results.size() < list.size()) {
                    queryGroupInfo(list, results, callback);
                } else {
                    callback.onCallback(results);
                }
            }
        });
    }

    /**
     * 设置自己在群内的信息
     */
    public void setSelfInfoInGroup(final String groupId, final String nickname) {
        // The caller's name card in the group is read first.
        TIMGroupManager.getInstance().getSelfInfo(groupId, new TIMValueCallBack<TIMGroupSelfInfo>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(TIMGroupSelfInfo timGroupSelfInfo) {
                // A card is written only when the current one is null or empty, so an existing
                // name card is never replaced.
                if (timGroupSelfInfo.getNameCard() == null || timGroupSelfInfo.getNameCard().length() == 0) {
                    TIMGroupManager.ModifyMemberInfoParam param = new TIMGroupManager.ModifyMemberInfoParam(groupId, loginUserId);
                    param.setNameCard(nickname);
                    TIMGroupManager.getInstance().modifyMemberInfo(param, new TIMCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取群成员资料尤其是备注和群成绩等资料
     */
    public void getGroupMemberAndProfile(final String groupId, String userId) {
        // userId holds comma-separated ids. Group member data is read first, then the user
        // profiles, and the output has one entry for each returned profile.
        String[] arr = userId.split(",");
        final List<String> list = new ArrayList<>();
        for (String id : arr) {
            list.add(id);
        }
        TIMGroupManager.getInstance().getGroupMembersInfo(groupId, list, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {//获取群成员详细资料列表
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(final List<TIMGroupMemberInfo> timGroupMemberInfos) {
                TIMFriendshipManager.getInstance().getUsersProfile(list, true, new TIMValueCallBack<List<TIMUserProfile>>() {
                    @Override
                    public void onError(int code, String desc) {
                    }

                    @Override
                    public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                        List<GroupMemberInfo> memberInfoList = new ArrayList<GroupMemberInfo>();
                        for (TIMUserProfile userProfile : timUserProfiles) {
                            TIMGroupMemberInfo groupMemberInfo = null;
                            for (TIMGroupMemberInfo m : timGroupMemberInfos) {
                                // Profiles are matched to member data by user id.
                                if (userProfile.getIdentifier().equals(m.getUser())) {
                                    groupMemberInfo = m;
                                    break;
                                }
                            }
                            GroupMemberInfo cusInfo;
                            if (groupMemberInfo != null) {
                                cusInfo = new GroupMemberInfo(groupMemberInfo.getUser(),
                                        groupMemberInfo.getJoinTime(),
                                        groupMemberInfo.getRole(),
                                        groupMemberInfo.getNameCard());
                            } else {
                                // A profile with no member entry still appears, with join time 0,
                                // role 0 and an empty name card.
                                cusInfo = new GroupMemberInfo(userProfile.getIdentifier(),
                                        0L,
                                        0,
                                        "");
                            }

                            cusInfo.setUserProfile(userProfile);
                            memberInfoList.add(cusInfo);
                        }
                        String m = new Gson().toJson(memberInfoList);
                        // groupId is echoed so the reply names the group it belongs to.
                        TIMPlugin.mEventSink.success("{\"group_member_profile\":{\"groupId\":\"" + groupId + "\",\"data\":" + m + "}}");
                    }
                });
            }
        });
    }

    /**
     * 获取群成员
     */
    public void getGroupMembers(final String groupId) {
        TIMGroupManager.getInstance().getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(final List<TIMGroupMemberInfo> timGroupMemberInfos) {
                List<String> list = new ArrayList<String>();
                for (TIMGroupMemberInfo t : timGroupMemberInfos) {
                    list.add(t.getUser());
                }
                // The member list goes out exactly as the SDK returned it, tagged with the group
                // id.
                String m = new Gson().toJson(timGroupMemberInfos);
                TIMPlugin.mEventSink.success("{\"group_user_info\":{\"groupId\":\"" + groupId + "\",\"data\":" + m + "}}");
            }
        });
    }

    /**
     * 创建群组
     */
    public void createGroup(String userId, String groupName) {
        // Each comma-separated id becomes an initial member of the new group.
        String[] arr = userId.split(",");
        List<TIMGroupMemberInfo> memberList = new ArrayList<TIMGroupMemberInfo>();
        for (String u : arr) {
            memberList.add(new TIMGroupMemberInfo(u));
        }
        // The group id is g_ followed by the creator's id and the current time in seconds; for
        // user u1 at second 1000 it becomes "g_u1_1000".
        String name = loginUserId + "_" + (System.currentTimeMillis() / 1000);
        TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam("XQGroup", groupName);
        // New groups require approval to join and allow up to 2000 members; the introduction and
        // notice start as fixed strings.
        param.setAddOption(TIMGroupAddOpt.TIM_GROUP_ADD_AUTH);
        param.setGroupId("g_" + name);
        param.setMaxMemberNum(2000);
        param.setIntroduction("简介");//群组简介设置
        param.setNotification("公告");//群组公告设置
        param.setMembers(memberList);
        TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {
            @Override
            public void onError(int code, String desc) {
                Log.e("info", code + ":" + desc + ":" + groupName);
                // desc is inserted into the JSON without escaping, inside the create_group_fail
                // string.
                TIMPlugin.mEventSink.success("{\"create_group_fail\":\"" + desc + "\"}");
            }

            @Override
            public void onSuccess(String s) {
                // s is the id the SDK assigned to the new group.
                fetchedGroupIds.add(s);
                TIMPlugin.mEventSink.success("{\"create_group_success\":\"" + s + "\"}");
            }
        });
    }

    /**
     * 设置群聊加群无验证开关
     */
    public void updateJoinGroupOption(String groupId, int options) {
        TIMGroupManager.ModifyGroupInfoParam param = new TIMGroupManager.ModifyGroupInfoParam(groupId);
        // options 1 selects join-by-approval and 2 join-by-anyone, and the introduction is
        // replaced with a matching marker string. Any other value sends the request with no field
        // set.
        if (options == 1 || options == 2) {
            param.setAddOption(options == 1 ? TIMGroupAddOpt.TIM_GROUP_ADD_AUTH : TIMGroupAddOpt.TIM_GROUP_ADD_ANY);
            param.setIntroduction(options == 1 ? "ModifyAddOptionAuth" : "ModifyAddOptionAny");
        }
        doUpdateGroupInfo(param);
    }

    /**
     * 更新群截图开关
     */
    public void updateGroupScreenShot(String groupId, String options) {
        TIMGroupManager.ModifyGroupInfoParam param = new TIMGroupManager.ModifyGroupInfoParam(groupId);
        Map<String, byte[]> map = new HashMap<String, byte[]>();
        // options is stored as bytes under the custom key ss_notice, and the introduction is
        // overwritten with "12" in the same request.
        map.put("ss_notice", options.getBytes());
        param.setCustomInfo(map);
        param.setIntroduction("12");
        doUpdateGroupInfo(param);
    }

    /**
     * 更新群禁言
     */
    public void updateGroupSilence(String groupId, String options) {
        TIMGroupManager.ModifyGroupInfoParam param = new TIMGroupManager.ModifyGroupInfoParam(groupId);
        Map<String, byte[]> map = new HashMap<String, byte[]>();
        // options is stored under com_switch; "1" writes ModifySilenceOpen as introduction and any
        // other value writes ModifySilenceClose.
        map.put("com_switch", options.getBytes());
        param.setCustomInfo(map);
        param.setIntroduction("1".equals(options) ? "ModifySilenceOpen" : "ModifySilenceClose");
        doUpdateGroupInfo(param);
    }

    /**
     * 更新群资料
     */
    public void updateGroup(String groupId, String groupName, String notification, String addFriendType, String msgAutoDelete) {
        TIMGroupManager.ModifyGroupInfoParam param = new TIMGroupManager.ModifyGroupInfoParam(groupId);
        // Empty name or notification leaves those fields unchanged.
        if (!TextUtils.isEmpty(groupName)) {
            param.setGroupName(groupName);
        }
        if (!TextUtils.isEmpty(notification)) {
            param.setNotification(notification);
        }
        // Both custom keys share one map, so passing addFriendType and msgAutoDelete sends both in
        // a single request. Either one also sets the introduction to "12".
        Map<String, byte[]> map = new HashMap<String, byte[]>();
        if (!TextUtils.isEmpty(addFriendType)) {
            map.put("add_friend_type", addFriendType.getBytes());
            param.setCustomInfo(map);
            param.setIntroduction("12");
        }
        if (!TextUtils.isEmpty(msgAutoDelete)) {
            map.put("msg_auto_delete", msgAutoDelete.getBytes());
            param.setCustomInfo(map);
            param.setIntroduction("12");
        }
        doUpdateGroupInfo(param);
    }

    /**
     * 更新群资料
     */
    private void doUpdateGroupInfo(TIMGroupManager.ModifyGroupInfoParam param) {
        // Common sender for every group-info edit above; neither outcome is reported to Flutter.
        TIMGroupManager.getInstance().modifyGroupInfo(param, new TIMCallBack() {//回调通知
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * //转让群主
     */
    public void modifyGroupOwner(final String groupId, String userId) {
        // Both outcomes report only the group id.
        TIMGroupManager.getInstance().modifyGroupOwner(
                groupId,
                userId,
                new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        TIMPlugin.mEventSink.success("{\"modify_group_owner_fail\":\"" + groupId + "\"}");
                    }

                    @Override
                    public void onSuccess() {
                        TIMPlugin.mEventSink.success("{\"modify_group_owner_success\":\"" + groupId + "\"}");
                    }
                });
    }

    /**
     * //修改群成员信息
     */
    public void updateGroupMemberInfo(final String groupId, final String userId, String nickname) {
        TIMGroupManager.ModifyMemberInfoParam param = new TIMGroupManager.ModifyMemberInfoParam(groupId, userId);
        param.setNameCard(nickname);
        TIMGroupManager.getInstance().modifyMemberInfo(param, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                TIMPlugin.mEventSink.success("{\"update_group_member_info_fail\":\"" + groupId + "\"}");
            }

            @Override
            public void onSuccess() {
                // After the success event, getGroupMembers re-reads the member list, so Flutter
                // also receives a fresh group_user_info.
                TIMPlugin.mEventSink.success("{\"update_group_member_info_success\":\"" + groupId + "\"}");
                getGroupMembers(groupId);
            }
        });
    }

    /**
     * //修改群成员身份
     */
    public void setGroupMemberRole(final String groupId, final String userId, int role) {
        TIMGroupManager.ModifyMemberInfoParam param = new TIMGroupManager.ModifyMemberInfoParam(groupId, userId);
        // role goes to the SDK unchanged, and a success is followed by a member-list refresh, as
        // in updateGroupMemberInfo.
        param.setRoleType(role);
        TIMGroupManager.getInstance().modifyMemberInfo(param, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                TIMPlugin.mEventSink.success("{\"set_group_member_role_fail\":\"" + groupId + "\"}");
            }

            @Override
            public void onSuccess() {
                TIMPlugin.mEventSink.success("{\"set_group_member_role_success\":\"" + groupId + "\"}");
                getGroupMembers(groupId);
            }
        });
    }

    /**
     * 邀请用户加群
     */
    public void inviteGroupMember(final String groupId, String userId) {
        String[] arr = userId.split(",");
        List<String> list = new ArrayList<String>();
        for (String u : arr) {
            list.add(u);
        }
        // userId is comma-separated. Per-member results are not inspected, so any successful call
        // reports invite_group_success even if some ids were not added.
        TIMGroupManager.getInstance().inviteGroupMember(groupId, list, new TIMValueCallBack<List<TIMGroupMemberResult>>() {
            @Override
            public void onError(int code, String desc) {
                TIMPlugin.mEventSink.success("{\"invite_group_fail\":\"" + groupId + "\"}");
            }

            @Override
            public void onSuccess(List<TIMGroupMemberResult> timGroupMemberResults) {
                TIMPlugin.mEventSink.success("{\"invite_group_success\":\"" + groupId + "\"}");
            }
        });
    }

    /**
     * 退群
     */
    public void quitGroup(final String groupId) {
        TIMGroupManager.getInstance().quitGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                TIMPlugin.mEventSink.success("{\"quit_group_fail\":\"" + groupId + "\"}");
            }

            @Override
            public void onSuccess() {
                TIMPlugin.mEventSink.success("{\"quit_group_success\":\"" + groupId + "\"}");
            }
        });
    }

    /**
     * 群主解散该群
     */
    public void deleteGroup(final String groupId) {
        // Dissolving reports with the same quit_group_fail and quit_group_success events as
        // quitGroup, so Flutter handles leaving and dissolving alike.
        TIMGroupManager.getInstance().deleteGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                TIMPlugin.mEventSink.success("{\"quit_group_fail\":\"" + groupId + "\"}");
            }

            @Override
            public void onSuccess() {
                TIMPlugin.mEventSink.success("{\"quit_group_success\":\"" + groupId + "\"}");
            }
        });
    }

    /**
     * 群主删除群成员
     */
    public void deleteGroupMember(final String groupId, String userId) {
        List<String> list = new ArrayList<String>();
        // userId is comma-separated; all listed members are removed in one request and per-member
        // results are not inspected.
        String[] arr = userId.split(",");
        for (String u : arr) {
            list.add(u);
        }
        TIMGroupManager.DeleteMemberParam param = new TIMGroupManager.DeleteMemberParam(groupId, list);
        TIMGroupManager.getInstance().deleteGroupMember(param, new TIMValueCallBack<List<TIMGroupMemberResult>>() {
            @Override
            public void onError(int code, String desc) {
                TIMPlugin.mEventSink.success("{\"delete_group_member_fail\":\"" + groupId + "\"}");
            }

            @Override
            public void onSuccess(List<TIMGroupMemberResult> timGroupMemberResults) {
                TIMPlugin.mEventSink.success("{\"delete_group_member_success\":\"" + groupId + "\"}");
            }
        });
    }

    /**
     * 发送文本消息
     *
     * @param content
     * @param peer
     * @param isGroup
     * @param nonceStr
     */
    public void sendTextMsg(String content, String peer, int isGroup, String nonceStr) {
        //构造一条消息
        TIMMessage msg = new TIMMessage();
        //添加文本内容
        TIMTextElem elem = new TIMTextElem();
        elem.setText(content);
        //将elem添加到消息
        if (msg.addElement(elem) != 0) {
            // nonceStr is the caller's token and appears in every send outcome, so Flutter can
            // match a reply to its pending message.
            TIMPlugin.mEventSink.success("{\"send_msg_fail\":\"" + nonceStr + "\"}");
            return;
        }
        // isGroup 1 sends to a group and any other value to a single user; sendMsg then attaches
        // push data and reports the outcome.
        TIMConversationType timType;
        if (isGroup == 1) {
            timType = TIMConversationType.Group;
        } else {
            timType = TIMConversationType.C2C;
        }
        TIMConversation conversation = TIMManager.getInstance()
                .getConversation(timType, peer);
        //发送消息

        sendMsg(conversation, msg, nonceStr);
    }

    /**
     * 发送图片消息
     *
     * @param content
     * @param peer
     * @param isGroup
     * @param nonceStr
     */
    public void sendImageMsg(String content, String peer, int isGroup, String nonceStr) {
        //构造一条消息
        TIMMessage msg = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        // content is a local file path for the image; the received side reads original, thumbnail
        // and large URLs from the element.
        elem.setPath(content);
        //将elem添加到消息
        if (msg.addElement(elem) != 0) {
            Log.e("info", "发送失败");
            TIMPlugin.mEventSink.success("{\"send_msg_fail\":\"" + nonceStr + "\"}");
            return;
        }
        TIMConversationType timType;
        if (isGroup == 1) {
            timType = TIMConversationType.Group;
        } else {
            timType = TIMConversationType.C2C;
        }
        TIMConversation conversation = TIMManager.getInstance()
                .getConversation(timType, peer);

        //发送消息

        sendMsg(conversation, msg, nonceStr);
    }

    /**
     * 发送图片消息
     *
     * @param content
     * @param peer
     * @param isGroup
     * @param nonceStr
     */
    public void sendLinkImageMsg(String content, String peer, int isGroup, String nonceStr) {
        // Content holding the ;#; separator is sent as a custom element with desc 图片, which
        // parseChatTIMMessage splits into up to three paths: "a;#;b;#;c" gives imagePath1 a,
        // imagePath2 b and imagePath3 c. Other content is treated as a local file and sent as a
        // normal image.
        if (content.contains(";#;")) {
            //构造一条消息
            TIMMessage msg = new TIMMessage();
            TIMCustomElem elem = new TIMCustomElem();
            elem.setData(content.getBytes());
            elem.setDesc("图片");
            //将elem添加到消息
            if (msg.addElement(elem) != 0) {
                Log.e("info", "发送失败");
                TIMPlugin.mEventSink.success("{\"send_msg_fail\":\"" + nonceStr + "\"}");
                return;
            }
            TIMConversationType timType;
            if (isGroup == 1) {
                timType = TIMConversationType.Group;
            } else {
                timType = TIMConversationType.C2C;
            }
            TIMConversation conversation = TIMManager.getInstance()
                    .getConversation(timType, peer);

            //发送消息

            sendMsg(conversation, msg, nonceStr);
        } else {
            sendImageMsg(content, peer, isGroup, nonceStr);
        }
    }

    /**
     * 发送语音消息
     *
     * @param content
     * @param peer
     * @param isGroup
     * @param nonceStr
     * @param duration
     */
    public void sendSoundMsg(String content, String peer, int isGroup, String nonceStr, int duration) {
        //构造一条消息
        TIMMessage msg = new TIMMessage();
        TIMSoundElem elem = new TIMSoundElem();
        // duration is passed as given; on receipt parseChatTIMMessage reports the element's
        // duration in imagePath1.
        elem.setPath(content);
        elem.setDuration(duration);
        //将elem添加到消息
        if (msg.addElement(elem) != 0) {
            Log.e("info", "发送失败");
            TIMPlugin.mEventSink.success("{\"send_msg_fail\":\"" + nonceStr + "\"}");
            return;
        }
        TIMConversationType timType;
        if (isGroup == 1) {
            timType = TIMConversationType.Group;
        } else {
            timType = TIMConversationType.C2C;
        }
        TIMConversation conversation = TIMManager.getInstance()
                .getConversation(timType, peer);

        //发送消息

        sendMsg(conversation, msg, nonceStr);
    }

    /**
     * 发送名片
     *
     * @param content
     * @param peer
     * @param isGroup
     */
    public void sendCardMsg(String content, String peer, int isGroup, String nonceStr) {
        //构造一条消息
        TIMMessage msg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        // The card payload travels as raw bytes with desc 名片; parseChatTIMMessage returns those
        // bytes as the text of msgType 4.
        elem.setData(content.getBytes());
        elem.setDesc("名片");
        //将elem添加到消息
        if (msg.addElement(elem) != 0) {
            Log.e("info", "发送失败");
            TIMPlugin.mEventSink.success("{\"send_msg_fail\":\"" + nonceStr + "\"}");
            return;
        }
        TIMConversationType timType;
        if (isGroup == 1) {
            timType = TIMConversationType.Group;
        } else {
            timType = TIMConversationType.C2C;
        }
        TIMConversation conversation = TIMManager.getInstance()
                .getConversation(timType, peer);

        //发送消息

        sendMsg(conversation, msg, nonceStr);
    }

    /**
     * 发送@提醒
     *
     * @param content
     * @param peer
     * @param nonceStr
     */
    public void sendRemindMsg(String content, String peer, String nonceStr) {
        //构造一条消息
        TIMMessage msg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        // The parsers read this payload as JSON with text (URL-encoded), id and from. id "-1"
        // reminds everyone but the sender; otherwise it is a comma list, so id "u2,u3" marks the
        // message as a reminder (msgType 5) for u3.
        elem.setData(content.getBytes());
        elem.setDesc("@消息");
        //将elem添加到消息
        if (msg.addElement(elem) != 0) {
            Log.e("info", "发送失败");
            TIMPlugin.mEventSink.success("{\"send_msg_fail\":\"" + nonceStr + "\"}");
            return;
        }
        // Reminders are sent only to group conversations; no isGroup argument exists.
        TIMConversation conversation = TIMManager.getInstance()
                .getConversation(TIMConversationType.Group, peer);

        //发送消息

        sendMsg(conversation, msg, nonceStr);
    }

    /**
     * 发送红包消息
     *
     * @param content
     * @param peer
     * @param isGroup
     * @param nonceStr
     */
    public void sendPacketMsg(String content, String peer, int isGroup, String nonceStr) {
        //构造一条消息
        TIMMessage msg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        // Parsers read this payload as JSON with wish, member and readMember, where member "0"
        // means the packet is not restricted to listed members.
        elem.setData(content.getBytes());
        elem.setDesc("红包");
        //将elem添加到消息
        if (msg.addElement(elem) != 0) {
            Log.e("info", "发送失败");
            TIMPlugin.mEventSink.success("{\"send_msg_fail\":\"" + nonceStr + "\"}");
            return;
        }
        TIMConversationType timType;
        if (isGroup == 1) {
            timType = TIMConversationType.Group;
        } else {
            timType = TIMConversationType.C2C;
        }
        TIMConversation conversation = TIMManager.getInstance()
                .getConversation(timType, peer);

        //发送消息

        sendMsg(conversation, msg, nonceStr);
    }

    /**
     * 发送自定义消息
     *
     * @param peer
     * @param isGroup
     * @param nonceStr
     */
    public void sendCustomMsg(String peer, int isGroup, String nonceStr, String desc, String data) {
        //构造一条消息
        TIMMessage msg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        // Any desc may be used; a desc that none of the parsers handle specially comes back as
        // msgType -10 with desc and data in the path fields.
        elem.setData(data.getBytes());
        elem.setDesc(desc);
        //将elem添加到消息
        if (msg.addElement(elem) != 0) {
            Log.e("info", "发送失败");
            TIMPlugin.mEventSink.success("{\"send_msg_fail\":\"" + nonceStr + "\"}");
            return;
        }
        TIMConversationType timType;
        if (isGroup == 1) {
            timType = TIMConversationType.Group;
        } else {
            timType = TIMConversationType.C2C;
        }
        TIMConversation conversation = TIMManager.getInstance()
                .getConversation(timType, peer);

        //发送消息

        sendMsg(conversation, msg, nonceStr);
    }

    /**
     * 发送视频
     *
     * @param content
     * @param peer
     * @param isGroup
     * @param nonceStr
     * @param duration
     * @param snapshotPath
     */
    public void sendVideoMsg(String content, String peer, int isGroup, String nonceStr, int duration, String snapshotPath) {
        // A thumbnail is made from the local video; without one the send fails before any message
        // is built.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(content, MediaStore.Video.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            TIMPlugin.mEventSink.success("{\"send_msg_fail\":\"" + nonceStr + "\"}");
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cn.renletro.flutter.im/snap/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The PNG is named by the current time in milliseconds and kept in the snap folder, and
        // its absolute path becomes the snapshot path of the message.
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cn.renletro.flutter.im/snap/" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            // PNG is lossless, so Android ignores the quality value 100 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (out != null) out.close();
            } catch (Exception e1) {
            }
            TIMPlugin.mEventSink.success("{\"send_msg_fail\":\"" + nonceStr + "\"}");
            return;
        }
        TIMVideo video = new TIMVideo();
        // duration arrives in milliseconds and is stored in whole seconds; 15300 becomes 15 by
        // integer division.
        video.setDuaration(duration / 1000);
        video.setType("mp4");

        TIMSnapshot snapshot = new TIMSnapshot();
        // The snapshot size comes from the thumbnail bitmap just saved.
        snapshot.setWidth(bitmap.getWidth());
        snapshot.setHeight(bitmap.getHeight());

        //构造一条消息
        TIMMessage msg = new TIMMessage();
        TIMVideoElem elem = new TIMVideoElem();
        elem.setVideo(video);
        elem.setSnapshot(snapshot);
        elem.setVideoPath(content);
        elem.setSnapshotPath(f.getAbsolutePath());
        //将elem添加到消息
        if (msg.addElement(elem) != 0) {
            Log.e("info", "发送失败");
            TIMPlugin.mEventSink.success("{\"send_msg_fail\":\"" + nonceStr + "\"}");
            return;
        }
        TIMConversationType timType;
        if (isGroup == 1) {
            timType = TIMConversationType.Group;
        } else {
            timType = TIMConversationType.C2C;
        }
        TIMConversation conversation = TIMManager.getInstance()
                .getConversation(timType, peer);

        //发送消息

        sendMsg(conversation, msg, nonceStr, bitmap.getWidth(), bitmap.getHeight(), f.getAbsolutePath(), true);
    }

    /**
     * 发送消息
     *
     * @param conversation
     * @param msg
     * @param nonceStr
     */
    private void sendMsg(TIMConversation conversation, TIMMessage msg, String nonceStr) {
        // Ordinary sends report width and height 0 and an empty snapshot path, and allow one
        // automatic friend-add retry.
        sendMsg(conversation, msg, nonceStr, 0, 0, "", true);
    }

    /**
     * 发送消息
     *
     * @param conversation
     * @param msg
     * @param nonceStr
     * @param width
     * @param height
     * @param snapshotPath
     */
    private void sendMsg(TIMConversation conversation, final TIMMessage msg, final String nonceStr, final int width, final int height, String snapshotPath, boolean autoJoinFriend) {
        // The peer id rides along as the offline push extension bytes, so a push notification
        // carries the conversation it came from.
        final String extContent = conversation.getPeer();
        TIMMessageOfflinePushSettings settings = new TIMMessageOfflinePushSettings();
        settings.setExt(extContent.getBytes());
        msg.setOfflinePushSettings(settings);

        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {//发送消息回调
            @Override
            public void onError(int code, String desc) {//发送消息失败
                //错误码code和错误描述desc，可用于定位请求失败原因
                Log.e("info", "发送失败" + desc + ":" + code);
                ChatMsg s = new ChatMsg();
                s.peer = extContent;
                s.msgState = 1;
                // Failure events carry msgReq -1 because the message never got a server sequence
                // number.
                s.msgReq = -1;
                s.nonceStr = nonceStr;
                s.videoWidth = width;
                s.videoHeight = height;
                s.imagePath3 = snapshotPath;
                String m = new Gson().toJson(s);
                // SDK codes 20009, 20010 and 20011 go to send_msg_none, except that on a first
                // attempt to a peer whose id starts with admin_ the code tries adding that peer as
                // a friend and resending. Codes 10007 and 80001 get their own events and every
                // other code is sent as send_msg_fail.
                if (code == 20009 || code == 20010 || code == 20011) {
                    if (autoJoinFriend && extContent.startsWith("admin_")) {
                        checkJoinFriend(extContent, conversation, msg, nonceStr, width, height, snapshotPath, m);
                    } else {
                        TIMPlugin.mEventSink.success("{\"send_msg_none\":" + m + "}");
                    }
                } else if (code == 10007) {
                    TIMPlugin.mEventSink.success("{\"send_msg_invalid\":" + m + "}");
                } else if (code == 80001) {
                    TIMPlugin.mEventSink.success("{\"send_msg_beat\":" + m + "}");
                } else {
                    TIMPlugin.mEventSink.success("{\"send_msg_fail\":" + m + "}");
                }
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {//发送消息成功
                ChatMsg s = parseChatTIMMessage(timMessage, false);
                // A message that the parser hides still answers the caller's nonce.
                if (s == null) {
                    s = new ChatMsg();
                    s.peer = extContent;
                }
                s.nonceStr = nonceStr;
                s.videoWidth = width;
                s.videoHeight = height;
                String m = new Gson().toJson(s);
                TIMPlugin.mEventSink.success("{\"send_msg_success\":" + m + "}");
                // Only successful sends are kept for later recall.
                handleMsgList(timMessage);
            }
        });
    }

    /**
     * 检测是否成为好友
     *
     * @param peer
     * @param conversation
     * @param msg
     * @param nonceStr
     * @param width
     * @param height
     * @param snapshotPath
     * @param m
     */
    private void checkJoinFriend(final String peer, final TIMConversation conversation, final TIMMessage msg, final String nonceStr, final int width, final int height, final String snapshotPath, final String m) {
        // m is the failure JSON already built by sendMsg and is reused for each send_msg_none
        // report here.
        List<String> list = new ArrayList<>();
        list.add(peer);
        TIMFriendshipManager.getInstance().getUsersProfile(list, true, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                TIMPlugin.mEventSink.success("{\"send_msg_none\":" + m + "}");
            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                // Only the first returned profile is read, since the list was built from the
                // single peer.
                String allowType = timUserProfiles.get(0).getAllowType();
                // A friend request is made only when the peer accepts anyone; any other rule
                // reports send_msg_none without trying.
                if ("AllowType_Type_AllowAny".equals(allowType)) {
                    TIMFriendRequest request = new TIMFriendRequest(peer);
                    request.setAddWording("申请添加好友");
                    TIMFriendshipManager.getInstance().addFriend(request, new TIMValueCallBack<TIMFriendResult>() {
                        @Override
                        public void onError(int code, String desc) {
                            TIMPlugin.mEventSink.success("{\"send_msg_none\":" + m + "}");
                        }

                        @Override
                        public void onSuccess(TIMFriendResult timFriendResult) {
                            // The resend passes autoJoinFriend false, so a second failure with the
                            // same codes reports send_msg_none instead of repeating the friend
                            // check.
                            sendMsg(conversation, msg, nonceStr, width, height, snapshotPath, false);
                        }
                    });
                } else {
                    TIMPlugin.mEventSink.success("{\"send_msg_none\":" + m + "}");
                }
            }
        });
    }

    /**
     * 缓存2分钟内发送的消息，用于撤回
     *
     * @param timMessage
     */
    private void handleMsgList(TIMMessage timMessage) {
        // Walking backwards keeps indexes valid while removing. The message timestamp is in
        // seconds, so a message sent at second 1000 is dropped once now is past 1120, for example
        // at 1121 since 121 > 120.
        for (int i = sendMsgList.size() - 1; i >= 0; i--) {
            if (System.currentTimeMillis() / 1000 - sendMsgList.get(i).timestamp() > 2 * 60) {
                sendMsgList.remove(i);
            }
        }
        // Pruning happens only when a message is added, so older entries stay until the next
        // successful send.
        sendMsgList.add(timMessage);
    }

    /**
     * 加好友
     *
     * @param userId
     * @param addWording
     * @param from
     */
    public void addFriend(final String userId, final String addWording, int from) {
        // from 1 and 2 check the target's profile level first; any other value adds the friend
        // directly.
        if (from == 1 || from == 2) {
            List<String> list = new ArrayList<>();
            list.add(userId);
            TIMFriendshipManager.getInstance().getUsersProfile(list, true, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int code, String desc) {
                    // If the profile cannot be read, the request is sent without the level check.
                    doAddFriend(userId, addWording);
                }

                @Override
                public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                    long level = timUserProfiles.get(0).getLevel();
                    if (from == 1) {
                        // from 1 rejects targets at level 2 or 3, and from 2 rejects level 1 or 3.
                        // Rejections report a fixed 40000 instead of an SDK error code.
                        if (level == 2 || level == 3) {
                            TIMPlugin.mEventSink.success("{\"add_friend_fail\":40000}");
                            return;
                        }
                    } else if (from == 2) {
                        if (level == 1 || level == 3) {
                            TIMPlugin.mEventSink.success("{\"add_friend_fail\":40000}");
                            return;
                        }
                    }
                    doAddFriend(userId, addWording);
                }
            });
        } else {
            doAddFriend(userId, addWording);
        }
    }

    /**
     * 加好友
     *
     * @param userId
     * @param addWording
     */
    private void doAddFriend(String userId, String addWording) {
        TIMFriendRequest request = new TIMFriendRequest(userId);
        request.setAddWording(addWording);
        TIMFriendshipManager.getInstance().addFriend(request, new TIMValueCallBack<TIMFriendResult>() {
            @Override
            public void onError(int code, String desc) {
                // Unlike the level check, SDK failures report the SDK's own code.
                TIMPlugin.mEventSink.success("{\"add_friend_fail\":" + code + "}");
            }

            @Override
            public void onSuccess(TIMFriendResult timFriendResult) {
                String m = new Gson().toJson(timFriendResult);
                TIMPlugin.mEventSink.success("{\"add_friend_success\":" + m + "}");
            }
        });
    }

    /**
     * 获取未决请求列表
     */
    public void getPendencyList() {
        TIMFriendPendencyRequest request = new TIMFriendPendencyRequest();
        // One page of up to 100 items starting at timestamp 0; only the items are sent, not the
        // paging data of the response.
        request.setNumPerPage(100);
        request.setTimestamp(0);
        request.setTimPendencyGetType(1);

        TIMFriendshipManager.getInstance().getPendencyList(request, new TIMValueCallBack<TIMFriendPendencyResponse>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(TIMFriendPendencyResponse timFriendPendencyResponse) {
                String m = new Gson().toJson(timFriendPendencyResponse.getItems());
                TIMPlugin.mEventSink.success("{\"get_pendency_list\":" + m + "}");
            }
        });
    }

    /**
     * 删除未决
     */
    public void deletePendency(final String userId) {
        List<String> list = new ArrayList<>();
        list.add(userId);
        // The pendency type and id list go to the SDK as given, and both outcomes report only the
        // user id.
        TIMFriendshipManager.getInstance().deletePendency(1, list, new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int code, String desc) {
                TIMPlugin.mEventSink.success("{\"delete_pendency_fail\":\"" + userId + "\"}");
            }

            @Override
            public void onSuccess(List<TIMFriendResult> timFriendResults) {
                TIMPlugin.mEventSink.success("{\"delete_pendency_success\":\"" + userId + "\"}");
            }
        });
    }

    /**
     * 回复未决请求
     */
    public void doPendencyResponse(final String userId) {
        TIMFriendResponse response = new TIMFriendResponse();
        response.setIdentifier(userId);
        // The response type goes to the SDK as given. A failure reports the SDK code and a success
        // the serialized result.
        response.setResponseType(1);
        TIMFriendshipManager.getInstance().doResponse(response, new TIMValueCallBack<TIMFriendResult>() {
            @Override
            public void onError(int code, String desc) {
                TIMPlugin.mEventSink.success("{\"do_pendency_response_fail\":" + code + "}");
            }

            @Override
            public void onSuccess(TIMFriendResult timFriendResult) {
                String m = new Gson().toJson(timFriendResult);
                TIMPlugin.mEventSink.success("{\"do_pendency_response_success\":" + m + "}");
            }
        });
    }

    /**
     * 修改好友备注
     */
    public void modifyFriend(final String userId, String remark) {
        HashMap<String, Object> hashMap = new HashMap<>();
        // Only the remark field is changed.
        hashMap.put("Tag_SNS_IM_Remark", remark);
        TIMFriendshipManager.getInstance().modifyFriend(userId, hashMap, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                TIMPlugin.mEventSink.success("{\"modify_friend_fail\":\"" + userId + "\"}");
            }

            @Override
            public void onSuccess() {
                TIMPlugin.mEventSink.success("{\"modify_friend_success\":\"" + userId + "\"}");
            }
        });
    }

    /**
     * 删除好友
     */
    public void deleteFriend(final String userId) {
        List<String> list = new ArrayList<>();
        list.add(userId);
        // The delete type is passed as given, and both outcomes report only the user id.
        TIMFriendshipManager.getInstance().deleteFriends(list, 2, new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int code, String desc) {
                TIMPlugin.mEventSink.success("{\"delete_friend_fail\":\"" + userId + "\"}");
            }

            @Override
            public void onSuccess(List<TIMFriendResult> timFriendResults) {
                TIMPlugin.mEventSink.success("{\"delete_friend_success\":\"" + userId + "\"}");
            }
        });
    }


    /**
     * 删除会话
     */
    public void deleteConversation(String peer, int isGroup) {
        TIMConversationType timType;
        if (isGroup == 1) {
            timType = TIMConversationType.Group;
        } else {
            timType = TIMConversationType.C2C;
        }

        // The conversation and its local messages are deleted without a callback, so no event is
        // sent.
        TIMManager.getInstance().deleteConversationAndLocalMsgs(timType, peer);
    }

    /**
     * 加入黑名单
     */
    public void addBlackList(final String userId) {
        List<String> userList = new ArrayList<>();
        userList.add(userId);
        TIMFriendshipManager.getInstance().addBlackList(userList, new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int code, String desc) {
                TIMPlugin.mEventSink.success("{\"add_black_fail\":\"" + userId + "\"}");
            }

            @Override
            public void onSuccess(List<TIMFriendResult> timFriendResults) {
                TIMPlugin.mEventSink.success("{\"add_black_success\":\"" + userId + "\"}");
                // A successful add is followed by a full get_black_success refresh;
                // deleteBlackList sends no refresh.
                getBlackList();
            }
        });
    }

    /**
     * 删除黑名单
     */
    public void deleteBlackList(final String userId) {
        List<String> userList = new ArrayList<>();
        userList.add(userId);
        TIMFriendshipManager.getInstance().deleteBlackList(userList, new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int code, String desc) {
                TIMPlugin.mEventSink.success("{\"delete_black_fail\":\"" + userId + "\"}");
            }

            @Override
            public void onSuccess(List<TIMFriendResult> timFriendResults) {
                TIMPlugin.mEventSink.success("{\"delete_black_success\":\"" + userId + "\"}");
            }
        });
    }

    /**
     * 获取黑名单
     */
    public void getBlackList() {
        TIMFriendshipManager.getInstance().getBlackList(new TIMValueCallBack<List<TIMFriend>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMFriend> timFriends) {
                String m = new Gson().toJson(timFriends);
                TIMPlugin.mEventSink.success("{\"get_black_success\":" + m + "}");
            }
        });
    }

    /**
     * 撤回消息
     *
     * @param peer
     * @param isGroup
     * @param msgReq
     */
    public void revokedMessage(final String peer, int isGroup, final String msgReq) {
        TIMConversationType timType;
        if (isGroup == 1) {
            timType = TIMConversationType.Group;
        } else {
            timType = TIMConversationType.C2C;
        }

        final TIMConversation c = TIMManager.getInstance().getConversation(timType, peer);
        TIMMessage m = null;
        // msgReq is the sequence number string from a ChatMsg; a non-numeric value makes
        // Long.parseLong throw before any lookup.
        final long req = Long.parseLong(msgReq);
        // Only messages kept in sendMsgList can be found, and they are matched by sequence number
        // alone.
        for (TIMMessage msg : sendMsgList) {
            if (msg.getSeq() == req) {
                m = msg;
                break;
            }
        }

        if (m == null) {
            // A message not found is reported as revoke_msg_fail without contacting the SDK.
            TIMPlugin.mEventSink.success("{\"revoke_msg_fail\":{\"msgReq\":" + req + ",\"peer\":\"" + peer + "\"}}");
            return;
        }
        c.revokeMessage(m, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                TIMPlugin.mEventSink.success("{\"revoke_msg_fail\":{\"msgReq\":" + req + ",\"peer\":\"" + peer + "\"}}");
            }

            @Override
            public void onSuccess() {
                // The same success shape is sent by onMessageRevoked, so Flutter treats local and
                // remote recalls alike.
                TIMPlugin.mEventSink.success("{\"revoke_msg_success\":{\"msgReq\":" + req + ",\"peer\":\"" + peer + "\"}}");
            }
        });
    }

    /**
     * 删除消息
     *
     * @param peer
     * @param req
     * @param rand
     * @param timestamp
     * @param isSelf
     */
    public void deleteMsg(final String peer, String req, String rand, final String timestamp, int isSelf) {
        // The locator is rebuilt from the req, rand and timestamp that parseChatTIMMessage put
        // into ChatMsg. Only group conversations are searched here.
        final TIMConversation c = TIMManager.getInstance().getConversation(TIMConversationType.Group, peer);
        TIMMessageLocator locator = new TIMMessageLocator();
        locator.setRand(Long.parseLong(rand));
        locator.setSeq(Long.parseLong(req));
        locator.setTimestamp(Long.parseLong(timestamp));
        locator.setSelf(isSelf == 1);
        List<TIMMessageLocator> locators = new ArrayList<>();
        locators.add(locator);
        c.findMessages(locators, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                if (timMessages != null && timMessages.size() > 0) {
                    // Only the first match is removed, and only from local storage; neither
                    // outcome is reported.
                    timMessages.get(0).remove();
                }
            }
        });
    }

    /**
     * 获取某条消息之前的历史消息
     *
     * @param peer
     * @param req
     * @param rand
     * @param timestamp
     * @param isSelf
     */
    public void getHistoryMsg(final String peer, String req, String rand, final String timestamp, int isSelf) {
        final TIMConversation c = TIMManager.getInstance().getConversation(TIMConversationType.Group, peer);
        // Each request starts a new page count for queryMsg.
        queryCount = 1;
        // req "0" together with rand "0" means no anchor, so paging starts at the newest message.
        if ("0".equals(req) && "0".equals(rand)) {
            queryMsg(c, null, new ArrayList<ChatMsg>());
            return;
        }
        TIMMessageLocator locator = new TIMMessageLocator();
        locator.setRand(Long.parseLong(rand));
        locator.setSeq(Long.parseLong(req));
        locator.setTimestamp(Long.parseLong(timestamp));
        locator.setSelf(isSelf == 1 ? true : false);
        List<TIMMessageLocator> locators = new ArrayList<>();
        locators.add(locator);
        // The anchor message is looked up from its locator fields first; if it cannot be found
        // nothing is sent.
        c.findMessages(locators, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                if (timMessages != null && timMessages.size() > 0) {
                    queryMsg(c, timMessages.get(0), new ArrayList<ChatMsg>());
                }
            }
        });
    }

    /**
     * 获取历史消息
     *
     * @param c
     * @param m
     */
    private void queryMsg(final TIMConversation c, final TIMMessage m, final List<ChatMsg> resultList) {
        // Pages are fixed at 20 messages, each starting after the anchor m.
        c.getMessage(20, m, new TIMValueCallBack<List<TIMMessage>>() {//获取此会话的消息
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                if (timMessages.size() == 0) {
                    // On an empty first page the anchor itself is still reported, when one was
                    // given.
                    if (queryCount == 1 && m != null) {
                        ChatMsg s = parseChatTIMMessage(m, false);
                        if (s != null) {
                            resultList.add(s);
                        }
                    }
                    String json = new Gson().toJson(resultList);
                    TIMPlugin.mEventSink.success("{\"history_group_msg\":" + json + "}");
                } else {
                    if (queryCount == 1 && m != null) {
                        // On the first page the anchor is put in front, so the reply includes the
                        // message the caller started from.
                        timMessages.add(0, m);
                    }
                    List<ChatMsg> list = new ArrayList<>();
                    for (TIMMessage t : timMessages) {
                        ChatMsg s = parseChatTIMMessage(t, false);
                        if (s != null) {
                            list.add(s);
                        }
                    }

                    // Paging continues while a page has fewer than 20 visible messages. The
                    // post-increment lets pages 1 to 5 continue, and page 6 ends the chain, so at
                    // most six pages are read; a page with 20 or more visible messages stops at
                    // once.
                    if (list.size() < 20 && queryCount++ <= 5) {
                        resultList.addAll(list);
                        // The last message of the raw page becomes the next anchor, so hidden
                        // messages still move the position forward.
                        queryMsg(c, timMessages.get(timMessages.size() - 1), resultList);
                    } else {
                        resultList.addAll(list);
                        String json = new Gson().toJson(resultList);
                        TIMPlugin.mEventSink.success("{\"history_group_msg\":" + json + "}");
                    }
                }
            }
        });
    }

    @Override
    public void onForceOffline() {
        //被其他终端踢下线
        loginStatus = 0;
        // Status 0 lets the next non-forced login run without a logout.
        TIMPlugin.mEventSink.success("{\"on_force_offline\":0}");
    }

    @Override
    public void onUserSigExpired() {
        //用户签名过期了，需要刷新userSig重新登录SDK
        loginStatus = 0;
        // Flutter has to supply a new signature through login, and status 0 allows that call to
        // proceed.
        TIMPlugin.mEventSink.success("{\"on_user_sig_expired\":0}");
    }

    @Override
    public void onConnected() {
        // Connection changes are only forwarded; loginStatus is left as it is.
        TIMPlugin.mEventSink.success("{\"TIMConnListener\":\"onConnected\"}");
        Log.e("info", "------onConnected-------");
    }

    @Override
    public void onDisconnected(int code, String desc) {
        TIMPlugin.mEventSink.success("{\"TIMConnListener\":\"onDisconnected\"}");
        Log.e("info", "------onDisconnected-------");
    }

    @Override
    public void onWifiNeedAuth(String name) {
        Log.e("info", "------onWifiNeedAuth-------");
    }

    @Override
    public void onGroupTipsEvent(TIMGroupTipsElem elem) {
    }

    /**
     * 被撤回的消息回调
     *
     * @param timMessageLocator
     */
    @Override
    public void onMessageRevoked(TIMMessageLocator timMessageLocator) {
        Log.e("info", "-----onMessageRevoked--------");

        // Only recalls in group or one-to-one conversations are forwarded, identified by
        // conversation id and sequence number.
        if (timMessageLocator == null) {
            return;
        }
        if (!timMessageLocator.isRevokedMsg()) {
            return;
        }
        if (timMessageLocator.getConversationType() != TIMConversationType.Group && timMessageLocator.getConversationType() != TIMConversationType.C2C) {
            return;
        }
        String peer = timMessageLocator.getConversationId();
        long seq = timMessageLocator.getSeq();
        // Uses the same revoke_msg_success shape as revokedMessage.
        TIMPlugin.mEventSink.success("{\"revoke_msg_success\":{\"msgReq\":" + seq + ",\"peer\":\"" + peer + "\"}}");
    }

    @Override
    public void onRefresh() {
    }

    /**
     * 会话列表刷新回调，首次发现有未读消息的群时拉取其离线消息
     *
     * @param conversations
     */
    @Override
    public void onRefreshConversation(List<TIMConversation> conversations) {
        List<Session> list = new ArrayList<>();
        for (TIMConversation t : conversations) {
            // One-to-one chats and peers starting with AVChatRoom are never listed here.
            if (t.getType() == TIMConversationType.C2C || t.getPeer().startsWith("AVChatRoom")) {
                continue;
            }
            TIMMessage msg = t.getLastMsg();
            // Conversations whose last message comes from admin2 are skipped, matching the filter
            // in onNewMessages.
            if (msg == null || "admin2".equals(msg.getSender())) {
                continue;
            }
            boolean hasHistoryMsg = false;
            // fetchedGroupIds limits the unread-backlog fetch to once per group per login. doLogin
            // clears it, and createGroup adds new groups in advance so their backlog is never
            // fetched here.
            if (t.getType() == TIMConversationType.Group && !fetchedGroupIds.contains(t.getPeer())) {
                if (t.getLastMsg() != null && t.getUnreadMessageNum() > 0) {
                    hasHistoryMsg = true;
                    fetchedGroupIds.add(t.getPeer());
                    pendingBacklogKeys.add(t.getPeer() + "_" + msg.getSeq());
                    getOneConversation(1, t.getPeer(), t.getUnreadMessageNum());
                }
            }
            // A session entry is sent only for a group whose backlog was requested in this same
            // call. Groups already in fetchedGroupIds are skipped entirely.
            if (!hasHistoryMsg) {
                continue;
            }
            // The preview is built from the last message; parseSessionTIMMessage may return null,
            // and then no entry is added.
            Session s = parseSessionTIMMessage(msg);
            if (s != null) {
                // An entry is kept if the user sent the last message or the conversation still has
                // unread messages.
                if (s.isSelf == 1) {
                    list.add(s);
                } else if (s.msgCount > 0) {
                    list.add(s);
                }
            }
        }
        // No event is sent when nothing qualifies.
        if (list.size() == 0) {
            return;
        }
        String m = new Gson().toJson(list);
        TIMPlugin.mEventSink.success("{\"session\":" + m + "}");
    }

    /**
     * 处理会话列表消息
     *
     * @param msg
     * @return
     */
    private Session parseSessionTIMMessage(TIMMessage msg) {
        // Only the last element decides the preview, so a message with several elements is
        // summarised by its final one.
        TIMElem elem = msg.getElement(msg.getElementCount() - 1);
        TIMElemType elemType = elem.getType();
        // msgType 0 means hidden; at the end such a message is reported only as recent_msg_req and
        // produces no session.
        int msgType = 0;
        String text = "";
        if (elemType == TIMElemType.Text) {
            TIMTextElem em = (TIMTextElem) elem;
            text = em.getText();
            msgType = 1;
        } else if (elemType == TIMElemType.Image) {
            msgType = 2;
            text = "[图片]";
        } else if (elemType == TIMElemType.Sound) {
            msgType = 3;
            text = "[语音]";
        } else if (elemType == TIMElemType.Custom) {
            TIMCustomElem em = (TIMCustomElem) elem;
            String desc = em.getDesc();
            if ("名片".equals(desc)) {
                msgType = 4;
                text = "[名片]";
            } else if ("@消息".equals(desc)) {
                String content = new String(em.getData());
                msgType = 1;
                text = "";
                try {
                    JSONObject obj = new JSONObject(content);
                    text = obj.getString("text");
                    text = URLDecoder.decode(text, "UTF-8");
                    String toIds = obj.getString("id");
                    String from = obj.getString("from");
                    // A reminder counts as aimed at this user (msgType 5) when id is "-1" and
                    // someone else sent it, or when the user's id is in the comma list. A payload
                    // that fails to parse leaves msgType 1 with whatever text was read.
                    if ("-1".equals(toIds) && !loginUserId.equals(from)) {
                        msgType = 5;
                    } else {
                        String[] uidArray = toIds.split(",");
                        for (String uid : uidArray) {
                            if (loginUserId.equals(uid)) {
                                msgType = 5;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("红包".equals(desc) || "云红包".equals(desc)) {
                msgType = 6;
                text = "[红包]";
                //过滤
                if (msg.getConversation().getType() == TIMConversationType.Group && !loginUserId.equals(msg.getSender())) {
                    String content = new String(em.getData());
                    try {
                        JSONObject obj = new JSONObject(content);
                        // The preview text is [红包] followed by the wish from the payload.
                        text = "[红包]" + obj.getString("wish");
                        String member = obj.getString("member");
                        String readMember = obj.getString("readMember");
                        if (member != null && !member.equals("0")) {
                            boolean exist = false;
                            for (String id : member.split(",")) {
                                if (loginUserId.equals(id)) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                msgType = 0;
                            }
                        }
                        if (msgType != 6 && !TextUtils.isEmpty(readMember)) {
                            for (String id : readMember.split(",")) {
                                if (loginUserId.equals(id)) {
                                    msgType = 6;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } else if ("图片".equals(desc)) {
                msgType = 2;
                text = "[图片]";
            } else if ("红包领取消息".equals(desc)) {
                // The payload is semicolon-separated and field 1 is the user it concerns. For
                // "x;u1;hello" and user u1 the preview becomes msgType -1 with text hello; for
                // anyone else it is hidden.
                String[] pBody = new String(em.getData()).split(";");
                if (pBody.length > 2 && loginUserId.equals(pBody[1])) {
                    msgType = -1;
                    text = pBody[2];
                } else {
                    msgType = 0;
                }
            } else if ("云红包领取消息".equals(desc)) {
                String exData = new String(em.getData());
                try {
                    JSONObject obj = new JSONObject(exData);
                    String sendId = obj.getString("sendId");
                    String receiverId = obj.getString("receiverId");
                    String sendNickname = obj.getString("sendNickname");
                    String receiverNickname = obj.getString("receiverNickname");
                    // Only the sender or the receiver of the packet sees the claim notice, and the
                    // text depends on which of them the user is; a payload that fails to parse
                    // hides it.
                    if (loginUserId.equals(sendId) || loginUserId.equals(receiverId)) {
                        msgType = -1;
                        if (loginUserId.equals(sendId) && loginUserId.equals(receiverId)) {
                            text = "你领取了自己发的红包";
                        } else if (loginUserId.equals(sendId) && !loginUserId.equals(receiverId)) {
                            text = receiverNickname + "领取了你的红包";
                        } else if (!loginUserId.equals(sendId) && loginUserId.equals(receiverId)) {
                            text = "你领取了" + sendNickname + "发的红包";
                            if (obj.has("autoReceive")
                                    && "1".equals(obj.getString("autoReceive"))) {
                                text = "你自动领取了" + sendNickname + "发的红包";
                            }
                        }
                    } else {
                        msgType = 0;
                    }
                } catch (Exception e) {
                    msgType = 0;
                }
            } else {
                // Unknown custom types use msgType -10 with desc as text; for 文本消息 the text comes
                // from the payload bytes instead.
                msgType = -10;
                text = desc;
                if ("文本消息".equals(text)) {
                    text = new String(em.getData());
                }

                //扩展字段带有接收者列表时，只有列表内的用户显示
                if (em.getExt() != null && !TextUtils.isEmpty(new String(em.getExt()))) {
                    String[] ids = new String(em.getExt()).split(",");
                    boolean exist = false;
                    for (String id : ids) {
                        if (loginUserId.equals(id)) {
                            exist = true;
                            break;
                        }
                    }

                    if (!exist) {
                        msgType = 0;
                    }
                }

                // 消息已阅 messages are always hidden in previews.
                if ("消息已阅".equals(desc)) {
                    msgType = 0;
                }
            }
        } else if (elemType == TIMElemType.Video) {
            msgType = 7;
            text = "[短视频]";
        }
        if (msgType == 0) {
            // The hidden message's sequence number and peer still go to Flutter, so it can track
            // the latest message of the conversation.
            TIMPlugin.mEventSink.success("{\"recent_msg_req\":{\"req\":" + msg.getSeq() + ",\"peer\":\"" + msg.getConversation().getPeer() + "\"}}");
            return null;
        }
        String peer = msg.getConversation().getPeer();
        String sender = msg.getSender();
        long time = msg.timestamp();
        int isGroup = msg.getConversation().getType() == TIMConversationType.Group ? 1 : 0;
        int isSelf = msg.isSelf() ? 1 : 0;
        // The unread count comes from the conversation, not the message, and onRefreshConversation
        // relies on it to keep the entry.
        long msgCount = msg.getConversation().getUnreadMessageNum();
        Session session = new Session(peer, sender, text, time, msgType, isGroup, isSelf, msgCount);
        session.msgReq = msg.getSeq();
        TIMMessageStatus status = msg.status();
        // A recalled message overrides type and text, but only after the hidden check, so a
        // recalled hidden message stays hidden.
        if (status == TIMMessageStatus.HasRevoked) {
            session.msgType = -7;
            session.text = "[撤回消息]";
        }
        if (isGroup == 1) {
            if (msgType == 5) {
                // The unique id is kept only for reminders aimed at this user; group previews also
                // carry the group name as nickname.
                session.msgId = msg.getMsgUniqueId();
            }
            session.nickname = msg.getConversation().getGroupName();
        }
        return session;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        List<ChatMsg> list = new ArrayList<>();
        for (TIMMessage m : msgs) {
            // admin2 messages and AVChatRoom peers are dropped before any other handling.
            if ("admin2".equals(m.getSender())) {
                continue;
            }
            if (m.getConversation().getPeer().startsWith("AVChatRoom")) {
                continue;
            }
            if (m.getConversation().getType() == TIMConversationType.Group) {
                seAllMsgRead(1, m.getConversation().getPeer());
                // A group message arriving live is marked read, and its backlog key is removed,
                // which stops getHistoryMsg from forwarding it a second time as a single-message
                // backlog.
                pendingBacklogKeys.remove(m.getConversation().getPeer() + "_" + m.getSeq());
            } else if (m.getConversation().getType() == TIMConversationType.C2C && !m.isSelf() && m.getConversation().getUnreadMessageNum() <= 0) {
                continue;
            }
            // true tells the parser this is a live message, so the messages it hides are reported
            // as new_msg_req.
            ChatMsg s = parseChatTIMMessage(m, true);
            if (s != null) {
                // A friend notice naming several users (msgType 22 with a comma peer) is split
                // into one copy per user; the Gson round trip gives each copy its own object. Peer
                // "u2,u3" gives two entries, one for u2 and one for u3.
                if (s.msgType == 22 && s.peer.contains(",")) {
                    String[] peers = s.peer.split(",");
                    for (String peer : peers) {
                        ChatMsg one = new Gson().fromJson(new Gson().toJson(s), ChatMsg.class);
                        one.peer = peer;
                        list.add(one);
                    }
                } else {
                    list.add(s);
                }
            }
        }
        // The batch ends with nothing sent when every message was filtered out.
        if (list.size() == 0) {
            return true;
        }
        String m = new Gson().toJson(list);
        TIMPlugin.mEventSink.success("{\"newMsg\":" + m + "}");
        return true;
    }

    /**
     * 解析消息
     *
     * @param msg
     * @return
     */
    private ChatMsg parseChatTIMMessage(TIMMessage msg, boolean onNewMessage) {
        // As in the session parser, only the last element is read. imagePath1 to imagePath3 and
        // the video size carry different data for each msgType, as the branches below set them.
        TIMElem elem = msg.getElement(msg.getElementCount() - 1);
        TIMElemType elemType = elem.getType();
        int msgType = 0;
        String text = "";
        String imagePath1 = "";
        String imagePath2 = "";
        String imagePath3 = "";
        int videoWidth = 0;
        int videoHeight = 0;
        String peer = null;
        if (elemType == TIMElemType.Text) {
            TIMTextElem em = (TIMTextElem) elem;
            text = em.getText();
            msgType = 1;
        } else if (elemType == TIMElemType.Image) {
            TIMImageElem em = (TIMImageElem) elem;
            msgType = 2;
            // Original, thumbnail and large image URLs go to imagePath1, imagePath2 and
            // imagePath3, and the thumbnail's size is reported as videoWidth and videoHeight.
            for (final TIMImage image : em.getImageList()) {
                if (image.getType() == TIMImageType.Original) {
                    imagePath1 = image.getUrl();
                } else if (image.getType() == TIMImageType.Thumb) {
                    imagePath2 = image.getUrl();
                    videoWidth = (int) image.getWidth();
                    videoHeight = (int) image.getHeight();
                } else if (image.getType() == TIMImageType.Large) {
                    imagePath3 = image.getUrl();
                }
            }
        } else if (elemType == TIMElemType.Sound) {
            TIMSoundElem em = (TIMSoundElem) elem;
            msgType = 3;
            final long soundMsgId = msg.getMsgUniqueId();
            final String soundPeer = msg.getConversation().getPeer();
            // The remote URL is fetched for both sent and received sounds, and the sound_msg_url
            // event is posted one second after it arrives.
            em.getUrl(new TIMValueCallBack<String>() {
                @Override
                public void onError(int i, String s) {
                }

                @Override
                public void onSuccess(final String s) {
                    new Handler().postDelayed(() -> TIMPlugin.mEventSink.success("{\"sound_msg_url\":{\"msgId\":" + soundMsgId + ",\"url\":\"" + s + "\",\"peer\":\"" + soundPeer + "\"}}"), 1000);
                }
            });
            if (!msg.isSelf()) {
                // For received sounds, text carries the local target path, named after the current
                // time in milliseconds and the message id. The download reports sound_msg_state 1 on
                // progress, 2 on error and 3 when finished, keyed by msgId and peer.
                text = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cn.renletro.flutter.im/sound/" + System.currentTimeMillis() + "_" + soundMsgId + ".mp3";
                em.getSoundToFile(text, new TIMValueCallBack<ProgressInfo>() {
                    @Override
                    public void onError(int i, String s) {
                        TIMPlugin.mEventSink.success("{\"sound_msg_state\":{\"msgId\":" + soundMsgId + ",\"state\":2,\"peer\":\"" + soundPeer + "\"}}");
                    }

                    @Override
                    public void onSuccess(ProgressInfo progressInfo) {
                        TIMPlugin.mEventSink.success("{\"sound_msg_state\":{\"msgId\":" + soundMsgId + ",\"state\":1,\"peer\":\"" + soundPeer + "\"}}");
                    }
                }, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        TIMPlugin.mEventSink.success("{\"sound_msg_state\":{\"msgId\":" + soundMsgId + ",\"state\":2,\"peer\":\"" + soundPeer + "\"}}");
                    }

                    @Override
                    public void onSuccess() {
                        TIMPlugin.mEventSink.success("{\"sound_msg_state\":{\"msgId\":" + soundMsgId + ",\"state\":3,\"peer\":\"" + soundPeer + "\"}}");
                    }
                });
            }
            // For sounds, imagePath1 holds the duration as a decimal string.
            imagePath1 = em.getDuration() + "";
        } else if (elemType == TIMElemType.Video) {
            TIMVideoElem em = (TIMVideoElem) elem;
            msgType = 7;
            // For received videos, downloads of the video and its snapshot start here with
            // outcomes ignored, and the returned paths point to where those files will be written,
            // possibly before they exist.
            if (!msg.isSelf()) {
                String videoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cn.renletro.flutter.im/video/" + System.currentTimeMillis() + "_" + msg.getMsgUniqueId() + ".mp4";
                em.getVideoInfo().getVideo(videoPath, new TIMValueCallBack<ProgressInfo>() {
                    @Override
                    public void onError(int i, String s) {
                    }

                    @Override
                    public void onSuccess(ProgressInfo progressInfo) {
                    }
                }, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
                String snapPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cn.renletro.flutter.im/snap/" + System.currentTimeMillis() + "_" + msg.getMsgUniqueId() + ".png";
                em.getSnapshotInfo().getImage(snapPath, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
                imagePath1 = videoPath;
                imagePath2 = "";
                imagePath3 = snapPath;
                videoWidth = (int) em.getSnapshotInfo().getWidth();
                videoHeight = (int) em.getSnapshotInfo().getHeight();
            } else {
                // Sent videos report the local paths stored on the element by sendVideoMsg.
                imagePath1 = em.getVideoPath();
                imagePath3 = em.getSnapshotPath();
                videoWidth = (int) em.getSnapshotInfo().getWidth();
                videoHeight = (int) em.getSnapshotInfo().getHeight();
            }
        } else if (elemType == TIMElemType.Custom) {
            TIMCustomElem em = (TIMCustomElem) elem;
            String desc = em.getDesc();
            if ("名片".equals(desc)) {
                msgType = 4;
                text = new String(em.getData());
            } else if ("@消息".equals(desc)) {
                msgType = 1;
                text = "";
                try {
                    // Same reminder rule as in parseSessionTIMMessage: msgType 5 when id is "-1"
                    // from someone else or lists the user.
                    JSONObject obj = new JSONObject(new String(em.getData()));
                    text = obj.getString("text");
                    text = URLDecoder.decode(text, "UTF-8");
                    String toIds = obj.getString("id");
                    String from = obj.getString("from");
                    if ("-1".equals(toIds) && !loginUserId.equals(from)) {
                        msgType = 5;
                    } else {
                        String[] uidArray = toIds.split(",");
                        for (String uid : uidArray) {
                            if (loginUserId.equals(uid)) {
                                msgType = 5;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("红包".equals(desc) || "云红包".equals(desc)) {
                msgType = 6;
                // The packet's raw payload is the text, and the member filter below matches the
                // session parser.
                text = new String(em.getData());
                //过滤
                if (msg.getConversation().getType() == TIMConversationType.Group && !loginUserId.equals(msg.getSender())) {
                    String content = new String(em.getData());
                    try {
                        JSONObject obj = new JSONObject(content);
                        String member = obj.getString("member");
                        String readMember = obj.getString("readMember");
                        if (member != null && !member.equals("0")) {
                            boolean exist = false;
                            for (String id : member.split(",")) {
                                if (loginUserId.equals(id)) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                msgType = 0;
                            }
                        }
                        if (msgType != 6 && !TextUtils.isEmpty(readMember)) {
                            for (String id : readMember.split(",")) {
                                if (loginUserId.equals(id)) {
                                    msgType = 6;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // With onNewMessage false, a hidden packet still returns null through the msgType
                // 0 check at the end, just without the event.
                if (msgType == 0 && onNewMessage) {
                    TIMPlugin.mEventSink.success("{\"new_msg_req\":{\"req\":" + msg.getSeq() + ",\"peer\":\"" + msg.getConversation().getPeer() + "\"}}");
                    return null;
                }
            } else if ("图片".equals(desc)) {
                msgType = 2;
                // Splits the payload built by sendLinkImageMsg; missing parts become empty
                // strings.
                String[] imgs = new String(em.getData()).split(";#;");
                imagePath1 = imgs.length > 0 ? imgs[0] : "";
                imagePath2 = imgs.length > 1 ? imgs[1] : "";
                imagePath3 = imgs.length > 2 ? imgs[2] : "";
            } else if ("红包领取消息".equals(desc)) {
                String[] pBody = new String(em.getData()).split(";");
                if (pBody.length > 2 && loginUserId.equals(pBody[1])) {
                    msgType = -1;
                    text = pBody[2];
                    // The first semicolon field goes to imagePath1 and the third field becomes the
                    // text.
                    imagePath1 = pBody[0];
                } else {
                    if (onNewMessage) {
                        TIMPlugin.mEventSink.success("{\"new_msg_req\":{\"req\":" + msg.getSeq() + ",\"peer\":\"" + msg.getConversation().getPeer() + "\"}}");
                    }
                    return null;
                }
            } else if ("云红包领取消息".equals(desc)) {
                String exData = new String(em.getData());
                String packetId = null;
                try {
                    JSONObject obj = new JSONObject(exData);
                    String sendId = obj.getString("sendId");
                    String receiverId = obj.getString("receiverId");
                    String sendNickname = obj.getString("sendNickname");
                    String receiverNickname = obj.getString("receiverNickname");
                    packetId = obj.getString("packetId");
                    if (loginUserId.equals(sendId) || loginUserId.equals(receiverId)) {
                        msgType = -1;
                        if (loginUserId.equals(sendId) && loginUserId.equals(receiverId)) {
                            text = "你领取了自己发的红包";
                        } else if (loginUserId.equals(sendId) && !loginUserId.equals(receiverId)) {
                            text = receiverNickname + "领取了你的红包";
                        } else if (!loginUserId.equals(sendId) && loginUserId.equals(receiverId)) {
                            text = "你领取了" + sendNickname + "发的红包";
                            if (obj.has("autoReceive")
                                    && "1".equals(obj.getString("autoReceive"))) {
                                text = "你自动领取了" + sendNickname + "发的红包";
                            }
                        }
                    } else {
                        if (onNewMessage) {
                            TIMPlugin.mEventSink.success("{\"new_msg_req\":{\"req\":" + msg.getSeq() + ",\"peer\":\"" + msg.getConversation().getPeer() + "\"}}");
                        }
                        return null;
                    }
                } catch (Exception e) {
                    if (onNewMessage) {
                        TIMPlugin.mEventSink.success("{\"new_msg_req\":{\"req\":" + msg.getSeq() + ",\"peer\":\"" + msg.getConversation().getPeer() + "\"}}");
                    }
                    return null;
                }
                // Visible cloud-packet claims also carry the raw JSON in imagePath2 and the packet
                // id in imagePath3.
                imagePath2 = exData;
                imagePath3 = packetId;
            } else {
                msgType = -10;
                // Unknown custom types pass desc in imagePath1 and the payload in imagePath2, and
                // the ext recipient filter below applies as in previews.
                imagePath1 = desc;
                imagePath2 = new String(em.getData());

                //扩展字段带有接收者列表时，只有列表内的用户显示
                if (em.getExt() != null && !TextUtils.isEmpty(new String(em.getExt()))) {
                    String[] ids = new String(em.getExt()).split(",");
                    boolean exist = false;
                    for (String id : ids) {
                        if (loginUserId.equals(id)) {
                            exist = true;
                            break;
                        }
                    }

                    if (!exist) {
                        if (onNewMessage) {
                            TIMPlugin.mEventSink.success("{\"new_msg_req\":{\"req\":" + msg.getSeq() + ",\"peer\":\"" + msg.getConversation().getPeer() + "\"}}");
                        }
                        return null;
                    }
                }
            }
        } else if (elemType == TIMElemType.GroupSystem) {
            TIMGroupSystemElem em = (TIMGroupSystemElem) elem;
            // A created group reports the group id as peer, so the event is filed under the group.
            if (em.getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_CREATE_GROUP_TYPE) {
                peer = em.getGroupId();
                msgType = 10;
            } else if (em.getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE) {
                peer = em.getGroupId();
                imagePath1 = em.getOpUser();
                String remark = em.getOpGroupMemberInfo().getNameCard();
                if (TextUtils.isEmpty(remark)) {
                    remark = em.getOpUserInfo().getNickName();
                }
                // The operator's group name card is preferred, and the nickname is used when the
                // card is empty.
                text = "你被\"" + remark + "\"移出群聊";
                msgType = 15;
            } else if (em.getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_INVITED_TO_GROUP_TYPE) {
                //被邀请入群不处理
            } else if (em.getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE) {
                // Group dissolution is always flagged as a group message (isGroup forced to 1
                // further down).
                msgType = 19;
                peer = em.getGroupId();
            } else if (em.getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_CUSTOM_INFO) {
                msgType = 20;
                peer = em.getGroupId();
                // The user data bytes of custom group notices are passed on as a string.
                imagePath1 = new String(em.getUserData());
            }
        } else if (elemType == TIMElemType.GroupTips) {
            TIMGroupTipsElem em = (TIMGroupTipsElem) elem;
            if (em.getTipsType() == TIMGroupTipsType.Join) {
                msgType = 11;
                String opUser = em.getOpUser();
                String remark = em.getOpGroupMemberInfo().getNameCard();
                if (TextUtils.isEmpty(remark)) {
                    remark = em.getOpUserInfo().getNickName();
                }
                // encodeStr URL-encodes names before they go into the JSON member list.
                remark = encodeStr(remark);
                List<MemberInfo> memberInfo = new ArrayList<>();
                // The operator comes first in the list, followed by each changed member with
                // card-or-nickname and face URL.
                memberInfo.add(new MemberInfo(opUser, remark, em.getOpUserInfo().getFaceUrl()));
                Map<String, TIMGroupMemberInfo> memberInfoMap = em.getChangedGroupMemberInfo();
                Map<String, TIMUserProfile> userInfoMap = em.getChangedUserInfo();
                for (String key : memberInfoMap.keySet()) {
                    String mark = memberInfoMap.get(key).getNameCard();
                    if (TextUtils.isEmpty(mark)) {
                        mark = userInfoMap.get(key).getNickName();
                    }
                    String portrait = userInfoMap.get(key).getFaceUrl();
                    mark = encodeStr(mark);
                    memberInfo.add(new MemberInfo(key, mark, portrait));
                }
                imagePath1 = new Gson().toJson(memberInfo);
            } else if (em.getTipsType() == TIMGroupTipsType.ModifyGroupInfo) {
                msgType = 12;
                String opUser = em.getOpUser();
                List<TIMGroupTipsElemGroupInfo> list = em.getGroupInfoList();
                String remark = em.getOpGroupMemberInfo().getNameCard();
                if (TextUtils.isEmpty(remark)) {
                    remark = em.getOpUserInfo().getNickName();
                }
                remark = encodeStr(remark);
                List<TIMGroupTipsElemGroupInfo> desList = new ArrayList<TIMGroupTipsElemGroupInfo>();
                for (TIMGroupTipsElemGroupInfo i : list) {
                    // Custom-field changes are left out of the listed group-info changes.
                    if (i.getType() != TIMGroupTipsGroupInfoType.ModifyCustom) {
                        desList.add(i);
                    }
                }
                imagePath1 = new Gson().toJson(desList);
                // imagePath2 joins the operator id and face URL with a colon, for example
                // "u1:url".
                imagePath2 = opUser + ":" + em.getOpUserInfo().getFaceUrl();
                imagePath3 = remark;
            } else if (em.getTipsType() == TIMGroupTipsType.ModifyMemberInfo) {
                // Member-info tips are hidden; on a live message only the sequence number is
                // reported.
                if (onNewMessage) {
                    TIMPlugin.mEventSink.success("{\"new_msg_req\":{\"req\":" + msg.getSeq() + ",\"peer\":\"" + msg.getConversation().getPeer() + "\"}}");
                }
                return null;
            } else if (em.getTipsType() == TIMGroupTipsType.Kick) {
                // Kick tips build the same operator-then-members list as join tips.
                msgType = 14;
                List<MemberInfo> memberInfo = new ArrayList<>();
                String opUser = em.getOpUser();
                String remark = em.getOpGroupMemberInfo().getNameCard();
                if (TextUtils.isEmpty(remark)) {
                    remark = em.getOpUserInfo().getNickName();
                }
                remark = encodeStr(remark);
                memberInfo.add(new MemberInfo(opUser, remark, em.getOpUserInfo().getFaceUrl()));
                Map<String, TIMGroupMemberInfo> memberInfoMap = em.getChangedGroupMemberInfo();
                Map<String, TIMUserProfile> userInfoMap = em.getChangedUserInfo();
                for (String key : memberInfoMap.keySet()) {
                    String mark = memberInfoMap.get(key).getNameCard();
                    if (TextUtils.isEmpty(mark)) {
                        mark = userInfoMap.get(key).getNickName();
                    }
                    String portrait = userInfoMap.get(key).getFaceUrl();
                    mark = encodeStr(mark);
                    memberInfo.add(new MemberInfo(key, mark, portrait));
                }
                imagePath1 = new Gson().toJson(memberInfo);
            } else if (em.getTipsType() == TIMGroupTipsType.Quit) {
                msgType = 16;
                imagePath1 = em.getOpUser();
                String remark = em.getOpGroupMemberInfo().getNameCard();
                if (TextUtils.isEmpty(remark)) {
                    remark = em.getOpUserInfo().getNickName();
                }
                remark = encodeStr(remark);
                // Quit tips report the user id, encoded name and face URL in the three path
                // fields.
                imagePath2 = remark;
                imagePath3 = em.getOpUserInfo().getFaceUrl();
            } else if (em.getTipsType() == TIMGroupTipsType.SetAdmin) {
                msgType = 17;
                imagePath1 = em.getOpUser();
                Map<String, TIMUserProfile> infoMap = em.getChangedUserInfo();
                Map<String, TIMGroupMemberInfo> groupInfoMap = em.getChangedGroupMemberInfo();
                List<MemberInfo> changeMembers = new ArrayList<>();
                for (String uid : groupInfoMap.keySet()) {
                    TIMUserProfile userInfo = infoMap.get(uid);
                    String remark = groupInfoMap.get(uid).getNameCard();
                    if (TextUtils.isEmpty(remark)) {
                        remark = userInfo.getNickName();
                    }
                    remark = encodeStr(remark);
                    changeMembers.add(new MemberInfo(uid, remark, userInfo.getFaceUrl()));
                }
                // A set-admin tip with no changed members becomes hidden.
                if (changeMembers.size() <= 0) {
                    msgType = 0;
                }
                imagePath2 = new Gson().toJson(changeMembers);
            } else if (em.getTipsType() == TIMGroupTipsType.CancelAdmin) {
                if (onNewMessage) {
                    TIMPlugin.mEventSink.success("{\"new_msg_req\":{\"req\":" + msg.getSeq() + ",\"peer\":\"" + msg.getConversation().getPeer() + "\"}}");
                }
                return null;
            }
        } else if (elemType == TIMElemType.SNSTips) {
            TIMSNSSystemElem em = (TIMSNSSystemElem) elem;
            // Subtype 3 carries a pending friend request and uses its first entry's user and
            // wording; it is hidden (msgType stays 0) when the user sent it.
            if (em.getSubType() == 3) {
                List<TIMFriendPendencyInfo> list = em.getFriendAddPendencyList();
                if (list.size() > 0) {
                    peer = list.get(0).getFromUser();
                    text = list.get(0).getAddWording();
                }
                if (!loginUserId.equals(msg.getSender())) {
                    msgType = 21;
                }
            } else if (em.getSubType() == 1) {
                List<String> list = em.getRequestAddFriendUserList();
                if (list.size() > 0) {
                    // Subtype 1 names users who are now friends; a single id starting with admin
                    // is hidden, and otherwise all ids are joined into one comma peer that
                    // onNewMessages later splits.
                    if (list.size() == 1 && list.get(0).startsWith("admin")) {
                        msgType = 0;
                    } else {
                        peer = joinArray(list);
                        text = "你们已成为好友,现在可以开始聊天了";
                        msgType = 22;
                    }
                }
            } else if (em.getSubType() == 2) {
                msgType = 23;
            }
        } else if (elemType == TIMElemType.ProfileTips) {
            TIMProfileSystemElem em = (TIMProfileSystemElem) elem;
            if (em.getSubType() == 1) {
                peer = em.getFromUser();
            }
        }

        // Hidden types and AVChatRoom peers end here, before any ChatMsg is built.
        if (msgType == 0 || (peer != null && peer.startsWith("AVChatRoom"))) {
            return null;
        }
        long seq = msg.getSeq();
        long msgUniqueId = msg.getMsgUniqueId();
        if (peer == null) {
            peer = msg.getConversation().getPeer();
        }
        String sender = msg.getSender();
        long time = msg.timestamp();
        int isGroup = msg.getConversation().getType() == TIMConversationType.Group ? 1 : 0;
        int isSelf = msg.isSelf() ? 1 : 0;
        // isGroup is forced to 1 for dissolution notices, whatever conversation type they arrived
        // in.
        if (msgType == 19) {
            isGroup = 1;
        }
        ChatMsg chatMsg = new ChatMsg(msgUniqueId, seq, sender, peer, text, time, msgType, isGroup, isSelf);
        TIMMessageStatus status = msg.status();
        if (status == TIMMessageStatus.HasRevoked) {
            chatMsg.msgType = -7;
        }
        // The locator's timestamp and rand are kept so Flutter can pass req, rand and timestamp
        // back to deleteMsg or getHistoryMsg.
        TIMMessageLocator locator = msg.getMessageLocator();
        chatMsg.timestamp = locator.getTimestamp();
        chatMsg.rand = locator.getRand();
        if (isGroup == 1) {
            if (msgType == 5) {
                chatMsg.remindMsgId = msg.getMsgUniqueId();
            }
            // In groups the sender's name card is used when present, with the message's sender
            // nickname as fallback.
            if (msg.getSenderGroupMemberProfile() != null) {
                chatMsg.sendNickname = msg.getSenderGroupMemberProfile().getNameCard();
            }
            if (TextUtils.isEmpty(chatMsg.sendNickname)) {
                chatMsg.sendNickname = msg.getSenderNickname();
            }
        }
        chatMsg.imagePath1 = imagePath1;
        chatMsg.imagePath2 = imagePath2;
        chatMsg.imagePath3 = imagePath3;
        chatMsg.videoWidth = videoWidth;
        chatMsg.videoHeight = videoHeight;
        return chatMsg;
    }

    /**
     * Joins ids with commas, so ["a","b"] gives "a,b". Callers pass a non-empty list, because the
     * last comma is cut off by length.
     */
    private String joinArray(List<String> list) {
        StringBuffer sb = new StringBuffer();
        for (String u : list) {
            sb.append(u);
            sb.append(",");
        }
        return sb.toString().substring(0, sb.length() - 1);
    }

    /**
     * URLEncoder would turn spaces into +, so spaces are first swapped for a placeholder made only
     * of characters the encoder leaves alone, and after encoding that placeholder becomes %20.
     * "Tom Lee" gives "Tom%20Lee". If anything throws, the value reached so far is returned, and a
     * null input returns null.
     */
    private String encodeStr(String str) {
        String res = str;
        try {
            //特殊处理空格
            String reg = "30-az-bv-12-az-88-kq";
            res = res.replaceAll(" ", reg);
            res = URLEncoder.encode(res, "UTF-8");
            res = res.replaceAll(reg, "%20");
        } catch (Exception e) {
        }
        return res;
    }
}
