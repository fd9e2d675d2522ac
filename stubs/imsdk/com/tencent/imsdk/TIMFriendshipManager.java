// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk;

import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendPendencyRequest;
import com.tencent.imsdk.friendship.TIMFriendPendencyResponse;
import com.tencent.imsdk.friendship.TIMFriendRequest;
import com.tencent.imsdk.friendship.TIMFriendResponse;
import com.tencent.imsdk.friendship.TIMFriendResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Profiles, friends, friend requests and the black list, as the logged-in user. */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> callback) {
        IMService.request(callback, true, me -> IMService.get().account(me).profile);
    }

    /** Tags: Tag_Profile_IM_Nick, _Image, _AllowType, _Level and Tag_Profile_Custom_*. */
    public void modifySelfProfile(HashMap<String, Object> profile, TIMCallBack callback) {
        IMService.request(callback, me -> IMService.get().modifyProfile(me, profile));
    }

    /** One profile per identifier, in order; fails if any is unknown. */
    public void getUsersProfile(List<String> identifiers, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> callback) {
        IMService.request(callback, true, me -> {
            List<TIMUserProfile> profiles = new ArrayList<>();
            for (String id : identifiers) {
                profiles.add(IMService.get().account(id, IMService.ERR_PROFILE_ACCOUNT).profile);
            }
            return profiles;
        });
    }

    public void getFriendList(TIMValueCallBack<List<TIMFriend>> callback) {
        IMService.request(callback, true, me -> new ArrayList<>(IMService.get().account(me).friends.values()));
    }

    /** resultCode 0 when friends now, 30539 when the request waits for an answer. */
    public void addFriend(TIMFriendRequest request, TIMValueCallBack<TIMFriendResult> callback) {
        IMService.request(callback, true, me -> IMService.get().addFriend(me, request.getIdentifier(), request.getAddWording()));
    }

    public void getPendencyList(TIMFriendPendencyRequest request, TIMValueCallBack<TIMFriendPendencyResponse> callback) {
        IMService.request(callback, true, me -> IMService.get().pendencies(me, request));
    }

    /** type 1: requests that came in from these users, 2: that went out to them. */
    public void deletePendency(int type, List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        IMService.request(callback, true, me -> IMService.get().deletePendencies(me, type, identifiers));
    }

    public void doResponse(TIMFriendResponse response, TIMValueCallBack<TIMFriendResult> callback) {
        IMService.request(callback, true, me -> IMService.get().respond(me, response.getIdentifier(), response.getResponseType()));
    }

    /** Tag_SNS_IM_Remark. */
    public void modifyFriend(String identifier, HashMap<String, Object> values, TIMCallBack callback) {
        IMService.request(callback, me -> IMService.get().modifyFriend(me, identifier, values));
    }

    /** type 1: off one's own list only, 2: off both lists. */
    public void deleteFriends(List<String> identifiers, int type, TIMValueCallBack<List<TIMFriendResult>> callback) {
        IMService.request(callback, true, me -> IMService.get().deleteFriends(me, identifiers, type == 2));
    }

    public void addBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        IMService.request(callback, true, me -> IMService.get().black(me, identifiers, true));
    }

    public void deleteBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        IMService.request(callback, true, me -> IMService.get().black(me, identifiers, false));
    }

    public void getBlackList(TIMValueCallBack<List<TIMFriend>> callback) {
        IMService.request(callback, true, me -> new ArrayList<>(IMService.get().account(me).black.values()));
    }
}
