/*
 * Checks friend handling for user 101 through the plugin: adding under each target's level and
 * allow rules, answering and dropping incoming requests, remarks, the friend and black lists, and
 * profile lookups. Accounts are made with user before login, and calls go in through call with
 * key-value pairs. Each result is read back by event name with take, takeObject or newMsg, in the
 * order the app sends them; requests from other accounts come through service.
 */
package cn.renletro.flutter.im.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tencent.imsdk.IMService;
import com.tencent.imsdk.TIMConversationType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Friends, friend requests both ways, the black list and profiles (user ids are numbers, as the app's are). */
public class FriendsTest extends TIMTestBase {
    @Test
    public void friendsRequestsAndBlackList() throws Exception {
        // Bob is at level 2, Cid at level 1, Dan takes anyone and Eve has no tags.
        user("102", "Bob", "Tag_Profile_IM_Level", 2L);
        user("103", "Cid", "Tag_Profile_IM_Level", 1L);
        user("104", "Dan", "Tag_Profile_IM_AllowType", "AllowType_Type_AllowAny");
        user("105", "Eve");
        login("101");

        // from 1 turns away levels 2 and 3
        call("addFriend", "userId", "102", "addWording", "hi", "from", 1);
        assertEquals(40000, take("add_friend_fail"));
        // Cid is added with a nonzero resultCode and no message, while Dan, who takes anyone,
        // gives 0 and at once a msgType 22 message for peer 104.
        call("addFriend", "userId", "103", "addWording", "hi Cid", "from", 1);
        assertEquals(30539, takeObject("add_friend_success").getInt("resultCode"));
        call("addFriend", "userId", "104", "addWording", "hi Dan", "from", 2);
        assertEquals(0, takeObject("add_friend_success").getInt("resultCode"));
        JSONObject friends = newMsg();
        assertEquals(22, friends.getInt("msgType"));
        assertEquals("104", friends.getString("peer"));
        call("addFriend", "userId", "999", "addWording", "hi", "from", 0);
        assertEquals(30003, take("add_friend_fail"));
        assertTrue(events.isEmpty());

        // Requests from 102 and 105 arrive after idle as msgType 21 messages, in the order sent,
        // carrying their wording.
        service.addFriend("102", "101", "Bob here");
        service.addFriend("105", "101", "Eve here");
        idle();
        for (String[] request : new String[][]{{"102", "Bob here"}, {"105", "Eve here"}}) {
            JSONObject msg = newMsg();
            assertEquals(21, msg.getInt("msgType"));
            assertEquals(request[0], msg.getString("peer"));
            assertEquals(request[1], msg.getString("text"));
        }
        call("getPendencyList");
        JSONArray pendencies = (JSONArray) take("get_pendency_list");
        assertEquals(2, pendencies.length());
        assertEquals("Eve", pendencies.getJSONObject(1).getString("nickname"));
        // Deleting Eve's request makes accepting her fail afterwards, while accepting Bob answers
        // his identifier and a message for peer 102.
        call("deletePendency", "userId", "105");
        assertEquals("105", take("delete_pendency_success"));
        call("doPendencyResponse", "userId", "102");
        assertEquals("102", takeObject("do_pendency_response_success").getString("identifier"));
        assertEquals("102", newMsg().getString("peer"));
        call("doPendencyResponse", "userId", "105");
        assertEquals(30614, take("do_pendency_response_fail"));
        call("getPendencyList");
        assertEquals(0, ((JSONArray) take("get_pendency_list")).length());

        call("modifyFriend", "userId", "102", "remark", "B");
        assertEquals("102", take("modify_friend_success"));
        // A remark for a user who isn't a friend fails, answering the id.
        call("modifyFriend", "userId", "105", "remark", "E");
        assertEquals("105", take("modify_friend_fail"));
        call("getAllFriend");
        JSONArray list = (JSONArray) take("get_friend");
        assertEquals("104", list.getJSONObject(0).getString("identifier"));
        assertEquals("B", list.getJSONObject(1).getString("remark"));
        assertEquals("Bob", list.getJSONObject(1).getJSONObject("timUserProfile").getString("nickName"));

        // Each addBlackList answers its id and then the whole black list, so the second add shows
        // two entries.
        call("addBlackList", "userId", "104");
        assertEquals("104", take("add_black_success"));
        assertEquals(1, ((JSONArray) take("get_black_success")).length());
        call("addBlackList", "userId", "105");
        take("add_black_success");
        assertEquals(2, ((JSONArray) take("get_black_success")).length());
        call("deleteBlackList", "userId", "105");
        assertEquals("105", take("delete_black_success"));
        call("getBlackList");
        assertEquals("104", ((JSONArray) take("get_black_success")).getJSONObject(0).getString("identifier"));
        // The service itself refuses a message from a blocked user with ERR_BLACK.
        try {
            send("104", TIMConversationType.C2C, "101", "let me in");
            fail();
        } catch (IMService.Failure e) {
            assertEquals(IMService.ERR_BLACK, e.code);
        }

        call("deleteFriend", "userId", "102");
        assertEquals("102", take("delete_friend_success"));
        assertEquals(23, newMsg().getInt("msgType"));
        call("getAllFriend");
        // Only 102 was deleted, yet the list is empty: blocking 104 also took it off the friend
        // list.
        assertEquals(0, ((JSONArray) take("get_friend")).length());
    }

    @Test
    public void profilesOfUsers() throws Exception {
        user("102", "Bob");
        user("103", "Cid");
        login("101");
        // sendId takes comma-separated ids; action and actionData are echoed back, and the
        // profiles keep the order of the ids.
        call("getUserProfile", "sendId", "102,103", "action", 5, "actionData", "card");
        JSONObject answer = takeObject("user_profile");
        assertEquals(5, answer.getInt("action"));
        assertEquals("card", answer.getString("actionData"));
        assertEquals("Cid", answer.getJSONArray("data").getJSONObject(1).getString("nickName"));
        // an unknown user: the lookup fails and nothing is answered
        call("getUserProfile", "sendId", "102,999", "action", 5, "actionData", "card");
        assertTrue(events.isEmpty());
    }
}
