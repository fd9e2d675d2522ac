/*
 * Follows u1 through two groups, Team with u2 and u3 and Duo with u4, from creation to deletion:
 * details, name cards, roles, sent and received messages, setting changes and the tip messages
 * each produces. Group ids depend on the creator and the second of creation, so nextSecond
 * separates the two creations, while a second create within the same second collides. Results are
 * read back by event name in the order the app sends them.
 */
package cn.renletro.flutter.im.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Two groups from creation to deletion: details, members, roles, messages and tips. */
public class GroupsTest extends TIMTestBase {
    /**
     * Sleeps until 20 ms past the next whole second: at 300 ms into a second it waits 1020 - 300 =
     * 720 ms.
     */
    static void nextSecond() throws InterruptedException {
        // group ids are made of the creator and the second
        Thread.sleep(1020 - System.currentTimeMillis() % 1000);
    }

    @Test
    public void createsRunsAndDeletesGroups() throws Exception {
        user("u2", "Bob");
        user("u3", "Cid");
        user("u4", "Dan");
        login("u1");
        call("setSelfProfile", "nickname", "Ann", "portrait", "http://faces/u1.png", "allowType", -1, "level", -1, "account", "");
        nextSecond();
        call("createGroup", "userId", "u2,u3", "groupName", "Team");
        String team = (String) take("create_group_success");
        assertEquals(10, newMsg().getInt("msgType"));
        // This call is still within Team's second for the same creator, so the id collides and the
        // answer names it.
        call("createGroup", "userId", "u2", "groupName", "Team again");
        assertEquals("group id in use: " + team, take("create_group_fail"));
        nextSecond();
        call("createGroup", "userId", "u4", "groupName", "Duo");
        String duo = (String) take("create_group_success");
        events.clear();

        // action is echoed; groups come in creation order, and Team counts three members: u1 with
        // u2 and u3.
        call("getAllGroup", "action", 3);
        JSONObject all = takeObject("get_group");
        assertEquals(3, all.getInt("action"));
        assertEquals("Duo", all.getJSONArray("data").getJSONObject(1).getString("groupName"));
        assertEquals(3, all.getJSONArray("data").getJSONObject(0).getJSONObject("detailInfo").getInt("memberNum"));
        // Comma-separated ids get one entry each, in order; the unknown id gets an entry with
        // resultCode 10010 rather than failing the whole call.
        call("getGroupInfo", "groupId", team + "," + duo + ",nogroup");
        JSONArray info = (JSONArray) take("group_info");
        assertEquals("u1", info.getJSONObject(1).getString("groupOwner"));
        assertEquals(10010, info.getJSONObject(2).getInt("resultCode"));

        // the name card is set only where there is none yet
        call("setSelfInfoInGroup", "groupId", team, "nickname", "Annie");
        // The first name card sends a new_msg_req; the second sets nothing and sends nothing, so
        // Annie stays.
        take("new_msg_req");
        call("setSelfInfoInGroup", "groupId", team, "nickname", "Other");
        call("getGroupMembers", "groupId", team);
        JSONArray members = takeObject("group_user_info").getJSONArray("data");
        assertEquals(3, members.length());
        assertEquals("Annie", members.getJSONObject(0).getString("nameCard"));
        // u1, the creator, holds role 400; below, u2 holds 200 and u4, not in Team, holds 0, yet
        // u4's profile still comes back.
        assertEquals(400, members.getJSONObject(0).getInt("role"));
        call("getGroupMemberAndProfile", "groupId", team, "userId", "u2,u4");
        members = takeObject("group_member_profile").getJSONArray("data");
        assertEquals(200, members.getJSONObject(0).getInt("role"));
        assertEquals(0, members.getJSONObject(1).getInt("role"));
        assertEquals("Dan", members.getJSONObject(1).getJSONObject("userProfile").getString("nickName"));

        // A group text carries the sender's name card, and remind text is URL-decoded, hi%20all
        // becoming hi all, just as Ann%3F becomes Ann? in the remind received below.
        assertEquals("Annie", sent("sendTextMsg", "content", "hi all", "peer", team, "isGroup", 1, "nonceStr", "n1").getString("sendNickname"));
        assertEquals("hi all", sent("sendRemindMsg", "content", "{\"text\":\"hi%20all\",\"id\":\"-1\",\"from\":\"u1\"}", "peer", team, "nonceStr", "n2").getString("text"));
        // Bob has no name card, so his nickname is used.
        send("u2", TIMConversationType.Group, team, "hi from Bob");
        assertEquals("Bob", newMsg().getString("sendNickname"));
        TIMCustomElem remind = new TIMCustomElem();
        remind.setDesc("@消息");
        remind.setData("{\"text\":\"Ann%3F\",\"id\":\"u3,u1\",\"from\":\"u2\"}".getBytes());
        TIMMessage msg = new TIMMessage();
        msg.addElement(remind);
        // A remind whose id list names u1 reaches u1 as msgType 5 once idle delivers it.
        service.send("u2", TIMConversationType.Group, team, msg, false);
        idle();
        JSONObject mention = newMsg();
        assertEquals(5, mention.getInt("msgType"));
        assertEquals("Ann?", mention.getString("text"));

        call("updateJoinGroupOption", "groupId", team, "options", 2);
        assertTrue(newMsg().getString("imagePath1").contains("ModifyAddOptionAny"));
        call("updateGroupScreenShot", "groupId", team, "options", "1");
        assertEquals(12, newMsg().getInt("msgType"));
        call("updateGroupSilence", "groupId", team, "options", "1");
        assertTrue(newMsg().getString("imagePath1").contains("ModifySilenceOpen"));
        call("updateGroup", "groupId", team, "groupName", "Team A", "notification", "Be nice", "addFriendType", "1", "msgAutoDelete", "");
        assertTrue(newMsg().getString("imagePath1").contains("{\"type\":\"ModifyName\",\"content\":\"Team A\"}"));
        call("getGroupInfo", "groupId", team);
        JSONObject details = ((JSONArray) take("group_info")).getJSONObject(0);
        assertEquals("TIM_GROUP_ADD_ANY", details.getString("addOption"));
        assertEquals("[49]", details.getJSONObject("customInfo").getJSONArray("com_switch").toString());
        // Custom values read back as character bytes: addFriendType 2 gives [50] and msgAutoDelete
        // 7 gives [55].
        call("updateGroup", "groupId", team, "groupName", "", "notification", "", "addFriendType", "2", "msgAutoDelete", "7");
        newMsg();
        call("getGroupInfo", "groupId", team);
        JSONObject custom = ((JSONArray) take("group_info")).getJSONObject(0).getJSONObject("customInfo");
        assertEquals("[50] [55]", custom.getJSONArray("add_friend_type") + " " + custom.getJSONArray("msg_auto_delete"));

        // Changing a member's name card answers success, then a new_msg_req, then the refreshed
        // member list.
        call("updateGroupMemberInfo", "groupId", team, "userId", "u2", "nickname", "Bobby");
        assertEquals(team, take("update_group_member_info_success"));
        take("new_msg_req");
        assertEquals("Bobby", takeObject("group_user_info").getJSONArray("data").getJSONObject(1).getString("nameCard"));
        call("setGroupMemberRole", "groupId", team, "userId", "u2", "role", 300);
        assertEquals(team, take("set_group_member_role_success"));
        assertTrue(newMsg().getString("imagePath2").contains("\"name\":\"Bobby\""));
        assertEquals(300, takeObject("group_user_info").getJSONArray("data").getJSONObject(1).getInt("role"));
        // Setting role 400, the role u1 holds, fails.
        call("setGroupMemberRole", "groupId", team, "userId", "u2", "role", 400);
        assertEquals(team, take("set_group_member_role_fail"));
        // u9 was never created, yet the invite succeeds and the join tip names u4.
        call("inviteGroupMember", "groupId", team, "userId", "u4,u9");
        assertEquals(team, take("invite_group_success"));
        JSONObject joined = newMsg();
        assertEquals(11, joined.getInt("msgType"));
        assertTrue(joined.getString("imagePath1").contains("\"userId\":\"u4\""));
        // Ownership can't go to u9 but goes to u2, with a ModifyOwner tip.
        call("modifyGroupOwner", "groupId", team, "userId", "u9");
        assertEquals(team, take("modify_group_owner_fail"));
        call("modifyGroupOwner", "groupId", team, "userId", "u2");
        assertEquals(team, take("modify_group_owner_success"));
        assertTrue(newMsg().getString("imagePath1").contains("ModifyOwner"));
        call("quitGroup", "groupId", team);
        assertEquals(team, take("quit_group_success"));
        // After quitting, a send to Team answers send_msg_invalid with its nonce.
        call("sendTextMsg", "content", "still here?", "peer", team, "isGroup", 1, "nonceStr", "n3");
        assertEquals("n3", takeObject("send_msg_invalid").getString("nonceStr"));

        // Turning offline push on sends no event.
        call("setGroupOfflinePush", "groupId", duo, "state", 1);
        call("deleteGroupMember", "groupId", duo, "userId", "u4");
        assertEquals(duo, take("delete_group_member_success"));
        assertEquals(14, newMsg().getInt("msgType"));
        // Deleting answers quit_group_success and a msgType 19 message for the group; a second
        // delete fails.
        call("deleteGroup", "groupId", duo);
        assertEquals(duo, take("quit_group_success"));
        JSONObject deleted = newMsg();
        assertEquals(19, deleted.getInt("msgType"));
        assertEquals(1, deleted.getInt("isGroup"));
        call("deleteGroup", "groupId", duo);
        assertEquals(duo, take("quit_group_fail"));
        call("getAllGroup", "action", 4);
        assertEquals(0, takeObject("get_group").getJSONArray("data").length());
        assertTrue(events.isEmpty());
    }
}
