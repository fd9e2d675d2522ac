// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk;

import static com.tencent.imsdk.TIMConversationType.C2C;
import static com.tencent.imsdk.TIMGroupMemberInfo.ADMIN;
import static com.tencent.imsdk.TIMGroupMemberInfo.NORMAL;
import static com.tencent.imsdk.TIMGroupMemberInfo.OWNER;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.conversation.ProgressInfo;
import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.ext.group.TIMGroupMemberResult;
import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendPendencyInfo;
import com.tencent.imsdk.friendship.TIMFriendPendencyItem;
import com.tencent.imsdk.friendship.TIMFriendPendencyRequest;
import com.tencent.imsdk.friendship.TIMFriendPendencyResponse;
import com.tencent.imsdk.friendship.TIMFriendResponse;
import com.tencent.imsdk.friendship.TIMFriendResult;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The stand-in's server, in this process: accounts and profiles, friends, friend requests and
 * black lists, groups and their members, and every conversation's messages. The app's TIMManager
 * is its one device, which it tells of what reaches its user; the host plays the other users
 * through the public methods, each acting as user {@code me} and failing with a Failure.
 * <p>
 * Error codes: 6004 file missing, 6013 not initialised, 6014 not logged in, 6200 no network,
 * 10004 bad argument (nothing to send, a user who is no member); 70001 signature expired, 70003
 * signature missing. Messages: 20007 in the receiver's black list, 20009 not friends either way,
 * 20010 not on the receiver's friend list, 20011 the receiver not on one's own (an unknown user
 * is nobody's friend), 20016 revoke refused (not one's own, or past two minutes), 20022 no such
 * message to revoke in the conversation, 80001 a filtered word. Groups: 10007 no permission or
 * not a member, 10009 the owner can't quit, 10010 no such group, 10021 group id taken, 10030 no
 * such message to revoke in the group. Friends: 30001 bad request, 30003 no such user, 30515 on
 * one's black list, 30525 on theirs, 30516 they take no requests, 30539 request waits for an
 * answer, 30614 no such request, 31704 not a friend. Profiles: 40001 bad tag, 40003 no such user.
 */
public final class IMService {
    public static final int ERR_FILE = 6004, ERR_NOT_INIT = 6013, ERR_NOT_LOGGED_IN = 6014, ERR_NO_NET = 6200;
    public static final int ERR_SIG_EXPIRED = 70001, ERR_SIG_INVALID = 70003;
    public static final int ERR_BLACK = 20007, ERR_NOT_FRIENDS = 20009, ERR_NOT_THEIR_FRIEND = 20010, ERR_NOT_MY_FRIEND = 20011;
    public static final int ERR_REVOKE = 20016, ERR_REVOKE_NO_MSG = 20022, ERR_FILTERED = 80001;
    public static final int ERR_PARAM = 10004, ERR_GROUP_PERMISSION = 10007, ERR_OWNER_QUIT = 10009;
    public static final int ERR_NO_GROUP = 10010, ERR_GROUP_ID_USED = 10021, ERR_GROUP_REVOKE_NO_MSG = 10030;
    public static final int ERR_FRIEND_PARAM = 30001, ERR_FRIEND_ACCOUNT = 30003, ERR_IN_MY_BLACK = 30515;
    public static final int ERR_DENY_ANY = 30516, ERR_IN_THEIR_BLACK = 30525, ERR_PENDING = 30539;
    public static final int ERR_NO_PENDENCY = 30614, ERR_NOT_FRIEND = 31704;
    public static final int ERR_PROFILE_TAG = 40001, ERR_PROFILE_ACCOUNT = 40003;

    public static class Failure extends RuntimeException {
        public final int code;

        public Failure(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    static class User {
        final TIMUserProfile profile;
        final Map<String, TIMFriend> friends = new LinkedHashMap<>();
        final Map<String, TIMFriend> black = new LinkedHashMap<>();
        final List<TIMMessage> system = new ArrayList<>();
        /** By conversation: the seq read up to, cleared up to, and handed to the device up to. */
        final Map<String, Long> read = new HashMap<>();
        final Map<String, Long> cleared = new HashMap<>();
        final Map<String, Long> synced = new HashMap<>();
        TIMOfflinePushSettings push = new TIMOfflinePushSettings();
        String expiredSig;

        User(String id) {
            profile = new TIMUserProfile(id);
        }
    }

    static class Group {
        final TIMGroupDetailInfoResult info;
        final Map<String, TIMGroupMemberInfo> members = new LinkedHashMap<>();
        final List<TIMMessage> messages = new ArrayList<>();

        Group(TIMGroupDetailInfoResult info) {
            this.info = info;
        }
    }

    static class Pendency {
        final String from;
        final String to;
        final String wording;
        final long time = now();

        Pendency(String from, String to, String wording) {
            this.from = from;
            this.to = to;
            this.wording = wording;
        }
    }

    interface Op<T> {
        T run(String me);
    }

    private static IMService instance = new IMService();

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    /** C2C messages by the pair of users. */
    final Map<String, List<TIMMessage>> c2c = new LinkedHashMap<>();
    final List<Pendency> pendencies = new ArrayList<>();
    /** Words that a text message may not carry. */
    public final Set<String> filteredWords = new LinkedHashSet<>();
    boolean connected = true;
    private final List<TIMMessage> undelivered = new ArrayList<>();
    private final Random random = new Random();
    private long lastId = 1000;
    private File storage;

    public static IMService get() {
        return instance;
    }

    /** A new, empty service, and a new device that has not been set up (tests start from here). */
    public static void restart() {
        instance = new IMService();
        TIMManager.restart();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static void need(boolean ok, int code, String desc) {
        if (!ok) {
            throw new Failure(code, desc);
        }
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** A request of the device: runs on the main looper as the logged-in user, and answers. */
    static <T> void request(TIMValueCallBack<T> callback, boolean login, Op<T> op) {
        post(() -> {
            T value;
            try {
                String me = TIMManager.getInstance().loginUser;
                if (login) {
                    need(!me.isEmpty(), ERR_NOT_LOGGED_IN, "not logged in");
                    need(instance.connected, ERR_NO_NET, "network unavailable");
                }
                value = op.run(me);
            } catch (Failure f) {
                if (callback != null) {
                    callback.onError(f.code, f.getMessage());
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess(value);
            }
        });
    }

    static void request(TIMCallBack callback, Op<?> op) {
        request(callback, true, op);
    }

    static void request(TIMCallBack callback, boolean login, Op<?> op) {
        request(callback == null ? null : new TIMValueCallBack<Object>() {
            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }

            @Override
            public void onSuccess(Object value) {
                callback.onSuccess();
            }
        }, login, me -> (Object) op.run(me));
    }

    // Files: a sent element's files are copied to the service's folder (in the app's cache, which
    // the host clears); its URLs are file: URLs of the copies.

    File newFile(String suffix) {
        try {
            if (storage == null) {
                Context context = TIMManager.getInstance().context;
                storage = context != null ? new File(context.getCacheDir(), "imsdk-service") : Files.createTempDirectory("imsdk-service").toFile();
                storage.mkdirs();
            }
        } catch (IOException e) {
            throw new Failure(ERR_FILE, e.toString());
        }
        return new File(storage, ++lastId + suffix);
    }

    String upload(String path) {
        File copy = newFile(path.contains(".") ? path.substring(path.lastIndexOf('.')) : "");
        copy(new File(path), copy);
        return url(copy);
    }

    static String url(File file) {
        return "file://" + file.getAbsolutePath();
    }

    private static void copy(File from, File to) {
        try {
            to.getAbsoluteFile().getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new Failure(ERR_FILE, e.toString());
        }
    }

    static void download(String url, String path, TIMValueCallBack<ProgressInfo> progress, TIMCallBack callback) {
        request(callback, me -> {
            need(url != null && url.startsWith("file://"), ERR_FILE, "not sent");
            File file = new File(path);
            copy(new File(url.substring("file://".length())), file);
            if (progress != null) {
                // Progress is reported once, with the full size, after the whole copy. A real
                // download reports progress while it runs, and fetches from the server instead of
                // copying a local file.
                progress.onSuccess(new ProgressInfo(file.length(), file.length()));
            }
            return null;
        });
    }

    // Accounts: a login with any signature creates the user; the host creates others.

    public TIMUserProfile profile(String id) {
        User user = users.get(id);
        return user == null ? null : user.profile;
    }

    User account(String id) {
        return account(id, ERR_FRIEND_ACCOUNT);
    }

    User account(String id, int code) {
        User user = id == null ? null : users.get(id);
        need(user != null, code, "no such user: " + id);
        return user;
    }

    void login(String id, String sig) {
        need(id != null && !id.isEmpty() && sig != null && !sig.isEmpty(), ERR_SIG_INVALID, "UserSig missing");
        need(!users.containsKey(id) || !sig.equals(users.get(id).expiredSig), ERR_SIG_EXPIRED, "UserSig expired");
        users.computeIfAbsent(id, User::new);
    }

    /** Creates the user if new, then sets the profile's tags (see modifyProfile). */
    public void user(String id, Map<String, Object> tags) {
        users.computeIfAbsent(id, User::new);
        modifyProfile(id, tags);
    }

    /** Ends the device's session of the user: another device logged in, or the signature expired. */
    public boolean offline(String id, boolean expired) {
        TIMManager device = TIMManager.getInstance();
        if (!id.equals(device.loginUser)) {
            return false;
        }
        if (expired) {
            account(id).expiredSig = device.userSig;
        }
        device.offline(expired);
        return true;
    }

    /** The device's network; what reaches it while off is delivered when back on. */
    public void setConnected(boolean on) {
        if (connected == on) {
            return;
        }
        connected = on;
        TIMManager.getInstance().connection(on);
        if (on) {
            for (TIMMessage msg : undelivered) {
                TIMManager.getInstance().receive(msg);
            }
            undelivered.clear();
        }
    }

    Void modifyProfile(String me, Map<String, Object> tags) {
        TIMUserProfile profile = account(me).profile;
        for (Map.Entry<String, Object> tag : tags.entrySet()) {
            String name = tag.getKey();
            // Only nickname, avatar, level, the add-friend option and custom tags are accepted
            // here. Other standard profile tags, such as gender or self-signature, fail with
            // 40001, although Tencent's service stores them.
            boolean known = Arrays.asList("Tag_Profile_IM_Nick", "Tag_Profile_IM_Image").contains(name) || name.startsWith("Tag_Profile_Custom_")
                    || name.equals("Tag_Profile_IM_Level") && tag.getValue() instanceof Number
                    || name.equals("Tag_Profile_IM_AllowType") && Arrays.asList(TIMUserProfile.ALLOW_ANY, TIMUserProfile.NEED_CONFIRM, TIMUserProfile.DENY_ANY).contains(tag.getValue());
            need(known, ERR_PROFILE_TAG, "bad profile tag: " + name);
        }
        for (Map.Entry<String, Object> tag : tags.entrySet()) {
            String value = String.valueOf(tag.getValue());
            switch (tag.getKey()) {
                case "Tag_Profile_IM_Nick":
                    profile.nickName = value;
                    break;
                case "Tag_Profile_IM_Image":
                    profile.faceUrl = value;
                    break;
                case "Tag_Profile_IM_AllowType":
                    profile.allowType = value;
                    break;
                case "Tag_Profile_IM_Level":
                    profile.level = ((Number) tag.getValue()).longValue();
                    break;
                default:
                    profile.customInfo.put(tag.getKey(), value.getBytes(StandardCharsets.UTF_8));
            }
        }
        for (User user : users.values()) {
            if (!tags.isEmpty() && user.friends.containsKey(me)) {
                system(user.profile.identifier, me, me, new TIMProfileSystemElem(TIMProfileSystemElem.FRIEND_PROFILE_CHANGE, me));
            }
        }
        return null;
    }

    // Conversations: C2C by the other user, Group by the group, System (one per user) for notices.

    static String key(TIMConversationType type, String peer) {
        return type == TIMConversationType.System ? "System" : type + "/" + peer;
    }

    static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "\n" + b : b + "\n" + a;
    }

    List<TIMMessage> log(String me, TIMConversationType type, String peer) {
        if (type == C2C) {
            return c2c.getOrDefault(pair(me, peer), Collections.emptyList());
        }
        if (type == TIMConversationType.Group) {
            Group group = groups.get(peer);
            return group == null ? Collections.emptyList() : group.messages;
        }
        return account(me).system;
    }

    /** The messages that the user still sees, oldest first. */
    List<TIMMessage> visible(String me, TIMConversationType type, String peer) {
        long cleared = account(me).cleared.getOrDefault(key(type, peer), 0L);
        List<TIMMessage> messages = new ArrayList<>();
        for (TIMMessage msg : log(me, type, peer)) {
            if (msg.seq > cleared && !msg.removedBy.contains(me)) {
                messages.add(msg);
            }
        }
        return messages;
    }

    Void read(String me, TIMConversationType type, String peer, long upTo) {
        long read = account(me).read.getOrDefault(key(type, peer), 0L);
        account(me).read.put(key(type, peer), Math.max(read, Math.min(upTo, log(me, type, peer).size())));
        return null;
    }

    long unread(String me, TIMConversationType type, String peer) {
        long read = account(me).read.getOrDefault(key(type, peer), 0L);
        long count = 0;
        for (TIMMessage msg : visible(me, type, peer)) {
            if (msg.seq > read && !me.equals(msg.sender)) {
                count++;
            }
        }
        return count;
    }

    boolean clear(String me, TIMConversationType type, String peer) {
        long size = log(me, type, peer).size();
        account(me).cleared.put(key(type, peer), size);
        account(me).read.put(key(type, peer), size);
        return true;
    }

    List<TIMConversation> conversations(String me) {
        List<TIMConversation> conversations = new ArrayList<>();
        for (String pair : c2c.keySet()) {
            String[] users = pair.split("\n");
            if (users[0].equals(me) || users[1].equals(me)) {
                conversations.add(new TIMConversation(C2C, users[0].equals(me) ? users[1] : users[0]));
            }
        }
        for (Group group : groups.values()) {
            if (group.members.containsKey(me)) {
                conversations.add(new TIMConversation(TIMConversationType.Group, group.info.groupId));
            }
        }
        if (!account(me).system.isEmpty()) {
            conversations.add(new TIMConversation(TIMConversationType.System, ""));
        }
        return conversations;
    }

    /** What came to the user's C2C and System conversations while away (unread, not yet on the device). */
    List<TIMMessage> offlineMessages(String me) {
        List<TIMMessage> offline = new ArrayList<>();
        for (TIMConversation conversation : conversations(me)) {
            String key = key(conversation.getType(), conversation.getPeer());
            long seen = Math.max(account(me).read.getOrDefault(key, 0L), account(me).synced.getOrDefault(key, 0L));
            for (TIMMessage msg : visible(me, conversation.getType(), conversation.getPeer())) {
                if (conversation.getType() != TIMConversationType.Group && msg.seq > seen && !me.equals(msg.sender)) {
                    offline.add(msg);
                    account(me).synced.put(key, msg.seq);
                }
            }
        }
        return offline;
    }

    // Messages

    /** Sends msg as me; device: it comes from the app, which doesn't get it back. */
    public TIMMessage send(String me, TIMConversationType type, String peer, TIMMessage msg, boolean device) {
        need(msg.seq == 0 && !msg.elems.isEmpty(), ERR_PARAM, "nothing to send");
        Collection<String> to;
        List<TIMMessage> log;
        if (type == C2C) {
            User from = account(me);
            User them = users.get(peer);
            need(them == null || !them.black.containsKey(me), ERR_BLACK, "in the receiver's black list");
            boolean mine = from.friends.containsKey(peer);
            boolean theirs = them != null && them.friends.containsKey(me);
            need(mine || theirs, ERR_NOT_FRIENDS, "not friends: " + peer);
            need(theirs, ERR_NOT_THEIR_FRIEND, "not on the receiver's friend list");
            need(mine, ERR_NOT_MY_FRIEND, "the receiver is not on one's friend list");
            to = Arrays.asList(me, peer);
            log = c2c.computeIfAbsent(pair(me, peer), k -> new ArrayList<>());
        } else {
            need(type == TIMConversationType.Group, ERR_PARAM, "no such conversation");
            Group group = group(peer);
            need(group.members.containsKey(me), ERR_GROUP_PERMISSION, "not a member of " + peer);
            to = group.members.keySet();
            log = group.messages;
        }
        for (TIMElem elem : msg.elems) {
            for (String word : filteredWords) {
                need(!(elem instanceof TIMTextElem) || !((TIMTextElem) elem).getText().contains(word), ERR_FILTERED, "filtered word");
            }
        }
        for (TIMElem elem : msg.elems) {
            elem.upload(this);
        }
        store(msg, me, type, peer, log);
        deliver(msg, to, device ? me : null);
        return msg;
    }

    private void store(TIMMessage msg, String sender, TIMConversationType type, String id, List<TIMMessage> log) {
        log.add(msg);
        msg.seq = log.size();
        msg.sender = sender;
        msg.conversationType = type;
        msg.conversationId = id;
        msg.rand = random.nextInt(Integer.MAX_VALUE);
        msg.time = now();
        msg.msgUniqueId = ++lastId;
        msg.status = TIMMessageStatus.SendSucc;
    }

    private void deliver(TIMMessage msg, Collection<String> to, String skip) {
        String device = TIMManager.getInstance().loginUser;
        if (device.isEmpty() || !to.contains(device) || device.equals(skip)) {
            return;
        }
        account(device).synced.put(key(msg.getConversation().getType(), msg.getConversation().getPeer()), msg.seq);
        if (connected) {
            TIMManager.getInstance().receive(msg);
        } else {
            undelivered.add(msg);
        }
    }

    /** A notice to one user, in their System conversation; about: the user or group it concerns. */
    private void system(String user, String about, String sender, TIMElem elem) {
        User account = users.get(user);
        if (account != null) {
            TIMMessage msg = new TIMMessage();
            msg.elems.add(elem);
            store(msg, sender, TIMConversationType.System, about, account.system);
            deliver(msg, Collections.singleton(user), null);
        }
    }

    /** The message with that seq in me's conversation with peer (a group or a user). */
    public TIMMessage find(String me, String peer, long seq) {
        TIMConversationType type = groups.containsKey(peer) ? TIMConversationType.Group : C2C;
        for (TIMMessage msg : log(me, type, peer)) {
            if (msg.seq == seq) {
                return msg;
            }
        }
        throw new Failure(ERR_PARAM, "no message " + seq + " with " + peer);
    }

    /** Revokes msg on me's conversation with peer: only a message of that conversation. */
    public Void revoke(String me, TIMConversationType type, String peer, TIMMessage msg) {
        need(log(me, type, peer).contains(msg), type == TIMConversationType.Group ? ERR_GROUP_REVOKE_NO_MSG : ERR_REVOKE_NO_MSG,
                "no such message to revoke with " + peer);
        return revoke(me, msg);
    }

    public Void revoke(String me, TIMMessage msg) {
        need(msg != null && me.equals(msg.sender) && msg.status == TIMMessageStatus.SendSucc && now() - msg.time <= 120, ERR_REVOKE, "can't revoke");
        msg.status = TIMMessageStatus.HasRevoked;
        Group group = msg.conversationType == TIMConversationType.Group ? groups.get(msg.conversationId) : null;
        Collection<String> to = group != null ? group.members.keySet() : Arrays.asList(msg.sender, msg.conversationId);
        String device = TIMManager.getInstance().loginUser;
        if (!device.equals(me) && to.contains(device)) {
            TIMManager.getInstance().revoked(msg);
        }
        return null;
    }

    // Groups: role 400 owner, 300 admin, 200 member.

    Group group(String id) {
        Group group = groups.get(id);
        need(group != null, ERR_NO_GROUP, "no such group: " + id);
        return group;
    }

    /** The id of the group with that id, or else of the first one with that name. */
    public String groupId(String idOrName) {
        for (Group group : groups.values()) {
            if (!groups.containsKey(idOrName) && idOrName.equals(group.info.groupName)) {
                return group.info.groupId;
            }
        }
        return idOrName;
    }

    /** The user's membership of the group, which me must be a member of. */
    TIMGroupMemberInfo member(String me, String groupId, String user) {
        Group group = group(groupId);
        need(group.members.containsKey(me), ERR_GROUP_PERMISSION, "not a member of " + groupId);
        TIMGroupMemberInfo member = group.members.get(user);
        need(member != null, ERR_PARAM, user + " is not a member of " + groupId);
        return member;
    }

    String createGroup(String me, TIMGroupManager.CreateGroupParam param) {
        String id = param.groupId != null ? param.groupId : "@TGS#" + ++lastId;
        need(!groups.containsKey(id), ERR_GROUP_ID_USED, "group id in use: " + id);
        for (TIMGroupMemberInfo member : param.members) {
            need(member.user.isEmpty() || users.containsKey(member.user), ERR_PARAM, "no such user: " + member.user);
        }
        TIMGroupDetailInfoResult info = new TIMGroupDetailInfoResult(id);
        info.groupType = param.type;
        info.groupName = param.name;
        info.groupOwner = me;
        info.introduction = param.introduction;
        info.notification = param.notification;
        info.addOption = param.addOption;
        info.maxMemberNum = param.maxMemberNum;
        info.createTime = now();
        Group group = new Group(info);
        groups.put(id, group);
        join(group, me, OWNER);
        for (TIMGroupMemberInfo member : param.members) {
            if (!member.user.isEmpty() && !group.members.containsKey(member.user)) {
                join(group, member.user, NORMAL);
            }
        }
        for (String user : group.members.keySet()) {
            notice(user, group, me, user.equals(me) ? TIMGroupSystemElemType.TIM_GROUP_SYSTEM_CREATE_GROUP_TYPE : TIMGroupSystemElemType.TIM_GROUP_SYSTEM_INVITED_TO_GROUP_TYPE);
        }
        return id;
    }

    private void join(Group group, String user, int role) {
        TIMGroupMemberInfo member = new TIMGroupMemberInfo(user);
        member.role = role;
        member.joinTime = now();
        group.members.put(user, member);
        group.info.memberNum = group.members.size();
        account(user).read.put(key(TIMConversationType.Group, group.info.groupId), (long) group.messages.size());
    }

    private void notice(String user, Group group, String op, TIMGroupSystemElemType type) {
        TIMGroupMemberInfo opMember = group.members.getOrDefault(op, new TIMGroupMemberInfo(op));
        system(user, group.info.groupId, op, new TIMGroupSystemElem(type, group.info.groupId, profile(op), new TIMGroupMemberInfo(opMember), new byte[0]));
    }

    private TIMGroupTipsElem tips(Group group, TIMGroupTipsType type, String op) {
        TIMGroupMemberInfo opMember = group.members.getOrDefault(op, new TIMGroupMemberInfo(op));
        return new TIMGroupTipsElem(type, group.info.groupId, group.info.groupName, profile(op), new TIMGroupMemberInfo(opMember));
    }

    private void changed(TIMGroupTipsElem tips, TIMGroupMemberInfo member) {
        tips.changedGroupMemberInfo.put(member.user, new TIMGroupMemberInfo(member));
        tips.changedUserInfo.put(member.user, profile(member.user));
    }

    /** A tip goes to the group as a message from its operator, to every member. */
    private void send(Group group, TIMGroupTipsElem tips) {
        TIMMessage msg = new TIMMessage();
        msg.elems.add(tips);
        store(msg, tips.opUser, TIMConversationType.Group, group.info.groupId, group.messages);
        deliver(msg, group.members.keySet(), null);
    }

    List<TIMGroupBaseInfo> groupList(String me) {
        List<TIMGroupBaseInfo> list = new ArrayList<>();
        for (Group group : groups.values()) {
            if (group.members.containsKey(me)) {
                list.add(new TIMGroupBaseInfo(group.info.groupId, group.info.groupName, group.info.groupType, group.info.faceUrl));
            }
        }
        return list;
    }

    List<TIMGroupDetailInfoResult> groupInfo(List<String> ids) {
        List<TIMGroupDetailInfoResult> results = new ArrayList<>();
        for (String id : ids) {
            TIMGroupDetailInfoResult result = groups.containsKey(id) ? groups.get(id).info : new TIMGroupDetailInfoResult(id);
            if (!groups.containsKey(id)) {
                result.resultCode = ERR_NO_GROUP;
                result.resultInfo = "no such group";
            }
            results.add(result);
        }
        return results;
    }

    /** All members, or those among ids. */
    List<TIMGroupMemberInfo> members(String me, String groupId, List<String> ids) {
        member(me, groupId, me);
        Map<String, TIMGroupMemberInfo> members = groups.get(groupId).members;
        List<TIMGroupMemberInfo> list = new ArrayList<>();
        for (String id : ids == null ? members.keySet() : ids) {
            if (members.containsKey(id)) {
                list.add(members.get(id));
            }
        }
        return list;
    }

    Void modifyGroup(String me, TIMGroupManager.ModifyGroupInfoParam param) {
        need(member(me, param.groupId, me).role != NORMAL, ERR_GROUP_PERMISSION, "only the owner or an admin");
        Group group = groups.get(param.groupId);
        TIMGroupDetailInfoResult info = group.info;
        TIMGroupTipsElem tips = tips(group, TIMGroupTipsType.ModifyGroupInfo, me);
        if (param.groupName != null) {
            info.groupName = param.groupName;
            tips.groupInfoList.add(new TIMGroupTipsElemGroupInfo(TIMGroupTipsGroupInfoType.ModifyName, param.groupName));
        }
        if (param.introduction != null) {
            info.introduction = param.introduction;
            tips.groupInfoList.add(new TIMGroupTipsElemGroupInfo(TIMGroupTipsGroupInfoType.ModifyIntroduction, param.introduction));
        }
        if (param.notification != null) {
            info.notification = param.notification;
            tips.groupInfoList.add(new TIMGroupTipsElemGroupInfo(TIMGroupTipsGroupInfoType.ModifyNotification, param.notification));
        }
        if (param.addOption != null) {
            info.addOption = param.addOption;
        }
        if (param.customInfo != null) {
            for (Map.Entry<String, byte[]> custom : param.customInfo.entrySet()) {
                info.customInfo.put(custom.getKey(), custom.getValue());
                tips.groupInfoList.add(new TIMGroupTipsElemGroupInfo(TIMGroupTipsGroupInfoType.ModifyCustom, custom.getKey()));
            }
        }
        if (!tips.groupInfoList.isEmpty()) {
            send(group, tips);
        }
        return null;
    }

    Void modifyOwner(String me, String groupId, String user) {
        TIMGroupMemberInfo owner = member(me, groupId, me);
        TIMGroupMemberInfo next = member(me, groupId, user);
        need(owner.role == OWNER && owner != next, ERR_GROUP_PERMISSION, "only the owner hands the group on");
        owner.role = NORMAL;
        next.role = OWNER;
        Group group = groups.get(groupId);
        group.info.groupOwner = user;
        TIMGroupTipsElem tips = tips(group, TIMGroupTipsType.ModifyGroupInfo, me);
        tips.groupInfoList.add(new TIMGroupTipsElemGroupInfo(TIMGroupTipsGroupInfoType.ModifyOwner, user));
        send(group, tips);
        return null;
    }

    /** Own name card and receive option; others' name cards by a higher role; roles by the owner. */
    Void modifyMember(String me, TIMGroupManager.ModifyMemberInfoParam param) {
        TIMGroupMemberInfo op = member(me, param.groupId, me);
        TIMGroupMemberInfo member = member(me, param.groupId, param.identifier);
        need(param.nameCard == null || op == member || op.role > member.role, ERR_GROUP_PERMISSION, "no permission for that name card");
        need(param.roleType == null || op.role == OWNER && op != member, ERR_GROUP_PERMISSION, "only the owner sets roles");
        need(param.roleType == null || param.roleType == ADMIN || param.roleType == NORMAL, ERR_PARAM, "role is 300 or 200");
        need(param.receiveMessageOpt == null || op == member, ERR_GROUP_PERMISSION, "only one's own receive option");
        Group group = groups.get(param.groupId);
        if (param.receiveMessageOpt != null) {
            member.receiveMessageOpt = param.receiveMessageOpt;
        }
        if (param.nameCard != null) {
            member.nameCard = param.nameCard;
            TIMGroupTipsElem tips = tips(group, TIMGroupTipsType.ModifyMemberInfo, me);
            changed(tips, member);
            send(group, tips);
        }
        if (param.roleType != null && param.roleType != member.role) {
            member.role = param.roleType;
            TIMGroupTipsElem tips = tips(group, member.role == ADMIN ? TIMGroupTipsType.SetAdmin : TIMGroupTipsType.CancelAdmin, me);
            changed(tips, member);
            send(group, tips);
        }
        return null;
    }

    List<TIMGroupMemberResult> invite(String me, String groupId, List<String> ids) {
        member(me, groupId, me);
        Group group = groups.get(groupId);
        TIMGroupTipsElem tips = tips(group, TIMGroupTipsType.Join, me);
        List<TIMGroupMemberResult> results = new ArrayList<>();
        for (String id : ids) {
            int result = !users.containsKey(id) ? 0 : group.members.containsKey(id) ? 2 : 1;
            if (result == 1) {
                join(group, id, NORMAL);
                changed(tips, group.members.get(id));
                notice(id, group, me, TIMGroupSystemElemType.TIM_GROUP_SYSTEM_INVITED_TO_GROUP_TYPE);
            }
            results.add(new TIMGroupMemberResult(id, result));
        }
        if (!tips.changedGroupMemberInfo.isEmpty()) {
            send(group, tips);
        }
        return results;
    }

    Void quit(String me, String groupId) {
        need(member(me, groupId, me).role != OWNER, ERR_OWNER_QUIT, "the owner can't quit");
        Group group = groups.get(groupId);
        TIMGroupTipsElem tips = tips(group, TIMGroupTipsType.Quit, me);
        group.members.remove(me);
        group.info.memberNum = group.members.size();
        send(group, tips);
        return null;
    }

    Void deleteGroup(String me, String groupId) {
        need(member(me, groupId, me).role == OWNER, ERR_GROUP_PERMISSION, "only the owner deletes the group");
        Group group = groups.remove(groupId);
        for (String user : group.members.keySet()) {
            notice(user, group, me, TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE);
        }
        return null;
    }

    /** Result 1 removed, 0 refused (a role not below one's own), 2 not a member. */
    List<TIMGroupMemberResult> deleteMembers(String me, String groupId, List<String> ids) {
        TIMGroupMemberInfo op = member(me, groupId, me);
        need(op.role != NORMAL, ERR_GROUP_PERMISSION, "only the owner or an admin");
        Group group = groups.get(groupId);
        TIMGroupTipsElem tips = tips(group, TIMGroupTipsType.Kick, me);
        List<TIMGroupMemberResult> results = new ArrayList<>();
        for (String id : ids) {
            TIMGroupMemberInfo member = group.members.get(id);
            int result = member == null ? 2 : member.role >= op.role ? 0 : 1;
            if (result == 1) {
                changed(tips, member);
                notice(id, group, me, TIMGroupSystemElemType.TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE);
                group.members.remove(id);
                group.info.memberNum = group.members.size();
            }
            results.add(new TIMGroupMemberResult(id, result));
        }
        if (!tips.changedGroupMemberInfo.isEmpty()) {
            send(group, tips);
        }
        return results;
    }

    // Friends: a request to a user who takes any becomes a friendship both ways at once; to one
    // who confirms, it waits (a pendency) until they answer.

    public TIMFriendResult addFriend(String me, String to, String wording) {
        User from = account(me);
        User them = account(to);
        need(!me.equals(to), ERR_FRIEND_PARAM, "can't add oneself");
        TIMFriendResult result = new TIMFriendResult(to);
        if (from.black.containsKey(to)) {
            return result.fail(ERR_IN_MY_BLACK, "on one's black list");
        }
        if (them.black.containsKey(me)) {
            return result.fail(ERR_IN_THEIR_BLACK, "on their black list");
        }
        if (TIMUserProfile.DENY_ANY.equals(them.profile.allowType)) {
            return result.fail(ERR_DENY_ANY, "takes no friend requests");
        }
        if (TIMUserProfile.ALLOW_ANY.equals(them.profile.allowType) || them.friends.containsKey(me)) {
            befriend(me, to, wording);
            return result;
        }
        pendencies.removeIf(p -> p.from.equals(me) && p.to.equals(to));
        Pendency pendency = new Pendency(me, to, wording);
        pendencies.add(pendency);
        for (String user : new String[]{to, me}) {
            TIMSNSSystemElem elem = new TIMSNSSystemElem(TIMSNSSystemElem.ADD_FRIEND_REQ);
            elem.getFriendAddPendencyList().add(new TIMFriendPendencyInfo(me, to, wording, pendency.time));
            system(user, user.equals(me) ? to : me, me, elem);
        }
        return result.fail(ERR_PENDING, "waiting for an answer");
    }

    private void befriend(String a, String b, String wording) {
        pendencies.removeIf(p -> p.from.equals(a) && p.to.equals(b) || p.from.equals(b) && p.to.equals(a));
        add(a, b, wording);
        add(b, a, wording);
    }

    /** a has b on their friend list from now on, and is told so. */
    private void add(String a, String b, String wording) {
        if (account(a).friends.containsKey(b)) {
            return;
        }
        account(a).friends.put(b, new TIMFriend(profile(b), wording, now()));
        TIMSNSSystemElem elem = new TIMSNSSystemElem(TIMSNSSystemElem.ADD_FRIEND);
        elem.getRequestAddFriendUserList().add(b);
        system(a, b, b, elem);
    }

    /** type 1 requests that came in, 2 that went out, 3 both. */
    TIMFriendPendencyResponse pendencies(String me, TIMFriendPendencyRequest request) {
        List<TIMFriendPendencyItem> items = new ArrayList<>();
        for (Pendency p : pendencies) {
            int type = p.to.equals(me) ? TIMFriendPendencyRequest.COME_IN : p.from.equals(me) ? TIMFriendPendencyRequest.SEND_OUT : 0;
            if ((type & request.getTimPendencyGetType()) != 0 && p.time >= request.getTimestamp() && items.size() < request.getNumPerPage()) {
                String other = type == TIMFriendPendencyRequest.COME_IN ? p.from : p.to;
                items.add(new TIMFriendPendencyItem(other, profile(other).nickName, p.wording, p.time, type));
            }
        }
        return new TIMFriendPendencyResponse(items);
    }

    List<TIMFriendResult> deletePendencies(String me, int type, List<String> ids) {
        List<TIMFriendResult> results = new ArrayList<>();
        for (String id : ids) {
            boolean removed = pendencies.removeIf(p -> type == TIMFriendPendencyRequest.COME_IN ? p.from.equals(id) && p.to.equals(me) : p.from.equals(me) && p.to.equals(id));
            results.add(removed ? new TIMFriendResult(id) : new TIMFriendResult(id).fail(ERR_NO_PENDENCY, "no such request"));
        }
        return results;
    }

    TIMFriendResult respond(String me, String from, int type) {
        Pendency pendency = null;
        for (Pendency p : pendencies) {
            if (p.from.equals(from) && p.to.equals(me)) {
                pendency = p;
            }
        }
        need(pendency != null, ERR_NO_PENDENCY, "no request from " + from);
        need(type >= TIMFriendResponse.AGREE && type <= TIMFriendResponse.REJECT, ERR_FRIEND_PARAM, "bad response type");
        pendencies.remove(pendency);
        if (type == TIMFriendResponse.AGREE_AND_ADD) {
            befriend(from, me, pendency.wording);
        } else if (type == TIMFriendResponse.AGREE) {
            add(from, me, pendency.wording);
        }
        return new TIMFriendResult(from);
    }

    Void modifyFriend(String me, String id, Map<String, Object> values) {
        TIMFriend friend = account(me).friends.get(id);
        need(friend != null, ERR_NOT_FRIEND, "not a friend: " + id);
        need(values.keySet().equals(Collections.singleton("Tag_SNS_IM_Remark")), ERR_FRIEND_PARAM, "only Tag_SNS_IM_Remark");
        friend.remark = String.valueOf(values.get("Tag_SNS_IM_Remark"));
        return null;
    }

    List<TIMFriendResult> deleteFriends(String me, List<String> ids, boolean both) {
        List<TIMFriendResult> results = new ArrayList<>();
        for (String id : ids) {
            boolean mine = account(me).friends.remove(id) != null;
            boolean theirs = both && users.containsKey(id) && users.get(id).friends.remove(me) != null;
            if (mine) {
                system(me, id, me, new TIMSNSSystemElem(TIMSNSSystemElem.DEL_FRIEND));
            }
            if (theirs) {
                system(id, me, me, new TIMSNSSystemElem(TIMSNSSystemElem.DEL_FRIEND));
            }
            results.add(mine ? new TIMFriendResult(id) : new TIMFriendResult(id).fail(ERR_NOT_FRIEND, "not a friend"));
        }
        return results;
    }

    /** Adding to the black list ends a friendship both ways. */
    List<TIMFriendResult> black(String me, List<String> ids, boolean add) {
        User user = account(me);
        List<TIMFriendResult> results = new ArrayList<>();
        for (String id : ids) {
            TIMFriendResult result = new TIMFriendResult(id);
            if (add && users.containsKey(id)) {
                user.black.put(id, new TIMFriend(profile(id), "", now()));
                user.friends.remove(id);
                users.get(id).friends.remove(me);
            } else if (add) {
                result.fail(ERR_FRIEND_ACCOUNT, "no such user");
            } else if (user.black.remove(id) == null) {
                result.fail(ERR_FRIEND_PARAM, "not on the black list");
            }
            results.add(result);
        }
        return results;
    }
}
