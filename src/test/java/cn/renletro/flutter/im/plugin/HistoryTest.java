/*
 * Checks what u1 receives on login after 25 group messages and a private one arrived while logged
 * out. It then pages back through group history by anchor, deletes a message and a conversation,
 * and clears a private unread count.
 */
package cn.renletro.flutter.im.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** What came while away, reading history back, deleting messages and conversations. */
public class HistoryTest extends TIMTestBase {
    /**
     * The anchor's msgReq, rand and timestamp go as strings, or "0" for all three, which asks for
     * the newest page.
     */
    JSONArray history(String peer, JSONObject anchor) throws Exception {
        call("getHistoryMsg", "peer", peer, "req", anchor == null ? "0" : "" + anchor.getLong("msgReq"), "rand", anchor == null ? "0" : "" + anchor.getLong("rand"),
                "timestamp", anchor == null ? "0" : "" + anchor.getLong("timestamp"), "isSelf", 0);
        return (JSONArray) take("history_group_msg");
    }

    @Test
    public void backlogThenHistory() throws Exception {
        user("u2", "Bob", "Tag_Profile_IM_AllowType", "AllowType_Type_AllowAny");
        user("u3", "Cid");
        login("u1");
        call("addFriend", "userId", "u2", "addWording", "hi", "from", 0);
        call("createGroup", "userId", "u2,u3", "groupName", "Team");
        String team = (String) take("create_group_success");
        call("logout");
        // Odd-numbered messages come from u3 and even-numbered ones from u2.
        for (int i = 1; i <= 25; i++) {
            send(i % 2 == 0 ? "u2" : "u3", TIMConversationType.Group, team, "m" + i);
        }
        send("u2", TIMConversationType.C2C, "u1", "while away");
        events.clear();

        login("u1");
        JSONObject session = ((JSONArray) take("session")).getJSONObject(0);
        assertEquals(team, session.getString("peer"));
        assertEquals(25, session.getInt("msgCount"));
        assertEquals("m25", session.getString("text"));
        assertEquals("while away", newMsg().getString("text"));
        // The backlog comes newest first in pages of 20: 20 messages from msgReq 25, then 5 down
        // to msgReq 1.
        JSONArray page = (JSONArray) take("group_history");
        assertEquals(20, page.length());
        assertEquals(25, page.getJSONObject(0).getInt("msgReq"));
        page = (JSONArray) take("group_history");
        assertEquals(5, page.length());
        assertEquals(1, page.getJSONObject(4).getInt("msgReq"));
        assertEquals(5, takeObject("first_history_msg").getInt("req"));
        // Handing over the backlog leaves the group's unread count at zero.
        assertEquals(0, TIMManager.getInstance().getConversation(TIMConversationType.Group, team).getUnreadMessageNum());
        assertEquals("1", take("offline_push_setting"));

        send("u3", TIMConversationType.Group, team, "live");
        assertEquals("live", newMsg().getString("text"));
        assertTrue(events.isEmpty());

        JSONArray newest = history(team, null);
        assertEquals(20, newest.length());
        // The live message took msgReq 26, so index 16 holds 26 - 16 = 10.
        assertEquals(26, newest.getJSONObject(0).getInt("msgReq"));
        JSONObject tenth = newest.getJSONObject(16);
        assertEquals(10, tenth.getInt("msgReq"));
        // A page from an anchor starts with the anchor itself: from 10 it holds 10 down to 1, ten
        // messages; after 9 is deleted it holds nine, 10 then 8.
        assertEquals(10, history(team, tenth).length());
        JSONObject ninth = newest.getJSONObject(17);
        call("deleteMsg", "peer", team, "req", "" + ninth.getLong("msgReq"), "rand", "" + ninth.getLong("rand"), "timestamp", "" + ninth.getLong("timestamp"), "isSelf", 0);
        JSONArray older = history(team, tenth);
        assertEquals(9, older.length());
        assertEquals(8, older.getJSONObject(1).getInt("msgReq"));

        assertEquals(1, TIMManager.getInstance().getConversation(TIMConversationType.C2C, "u2").getUnreadMessageNum());
        call("seAllMsgRead", "isGroup", 0, "peer", "u2");
        assertEquals(0, TIMManager.getInstance().getConversation(TIMConversationType.C2C, "u2").getUnreadMessageNum());
        call("deleteConversation", "peer", team, "isGroup", 1);
        assertEquals(0, history(team, null).length());
        assertTrue(events.isEmpty());
    }
}
