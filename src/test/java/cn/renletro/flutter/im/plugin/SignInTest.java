/*
 * Drives the plugin's login, profile and push calls the way the Dart side does, then checks the
 * JSON events the plugin sends back and the SDK's current login user. The first test follows one
 * session through a first login, a switch to another user, a return, logout and a failing login.
 * The second has the service cut the connection, force the user offline and expire the signature.
 * The third checks the answers to unknown names and incomplete arguments.
 */
package cn.renletro.flutter.im.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.imsdk.TIMManager;

import org.json.JSONObject;
import org.junit.Test;

/** Sign-in, the profile and push settings, and what the service does to the session. */
public class SignInTest extends TIMTestBase {
    @Test
    public void logsInOnceAndForcedAsAnotherUser() throws Exception {
        call("login", "userId", "u1", "sign", "s1", "forceLogin", 0);
        assertEquals("loinSuccess", take("login"));
        // a plain login while logged in is skipped
        call("login", "userId", "u1", "sign", "s1", "forceLogin", 0);
        // The list is empty, so the skipped login sends no answer at all, not even a failure.
        assertTrue(events.isEmpty());

        // the first login set the profile to confirm friend requests and wrote the push marker
        call("getSelfProfile");
        JSONObject profile = takeObject("self_profile");
        assertEquals("u1", profile.getString("identifier"));
        assertEquals("AllowType_Type_NeedConfirm", profile.getString("allowType"));
        call("setSelfProfile", "nickname", "Ann", "portrait", "http://faces/ann.png", "allowType", 1, "level", 2, "account", "A-1");
        // Empty strings and -1 leave each field as the previous call set it, so the next read
        // still shows Ann, her face, AllowAny and level 2.
        call("setSelfProfile", "nickname", "", "portrait", "", "allowType", -1, "level", -1, "account", "");
        call("getSelfProfile");
        profile = takeObject("self_profile");
        assertEquals("Ann", profile.getString("nickName"));
        assertEquals("http://faces/ann.png", profile.getString("faceUrl"));
        // The allowType 1 sent above comes back as AllowAny.
        assertEquals("AllowType_Type_AllowAny", profile.getString("allowType"));
        assertEquals(2, profile.getLong("level"));
        // The account goes to a custom profile tag and is read back as an array of numbers, not as
        // the string that was sent.
        assertEquals("[65,45,49]", profile.getJSONObject("customInfo").getJSONArray("Tag_Profile_Custom_account").toString());
        call("setPushSetting", "state", 0);

        call("login", "userId", "u2", "sign", "s2", "forceLogin", 1);
        assertEquals("loinSuccess", take("login"));
        assertEquals("u2", TIMManager.getInstance().getLoginUser());
        call("getSelfProfile");
        assertEquals("u2", takeObject("self_profile").getString("identifier"));
        // back as u1: the marker is there, so the login reports the push switch
        call("login", "userId", "u1", "sign", "s1", "forceLogin", 1);
        assertEquals("loinSuccess", take("login"));
        // The value is the state 0 that setPushSetting stored before the switch to u2.
        assertEquals("0", take("offline_push_setting"));
        call("setGroupOfflinePush", "groupId", "nogroup", "state", 1);
        call("logout");
        assertEquals("", TIMManager.getInstance().getLoginUser());
        // Nothing is left over, so u2's login reported no push switch, and neither the group push
        // call on an unknown group nor the logout sent an event.
        assertTrue(events.isEmpty());

        // a missing signature fails
        call("login", "userId", "u1", "sign", "", "forceLogin", 0);
        assertEquals("fail", take("login"));
    }

    @Test
    public void serviceEndsOrCutsTheSession() throws Exception {
        login("u1");
        service.setConnected(false);
        idle();
        assertEquals("onDisconnected", take("TIMConnListener"));
        call("getSelfProfile");
        // While disconnected, the profile request sends no event.
        assertTrue(events.isEmpty());
        service.setConnected(true);
        idle();
        assertEquals("onConnected", take("TIMConnListener"));

        service.offline("u1", false);
        idle();
        // A plain forced offline reports 0 and clears the login user, and the same signature then
        // logs in again with forceLogin 0.
        assertEquals(0, take("on_force_offline"));
        assertEquals("", TIMManager.getInstance().getLoginUser());
        call("login", "userId", "u1", "sign", "sig-u1", "forceLogin", 0);
        assertEquals("loinSuccess", take("login"));

        service.offline("u1", true);
        idle();
        assertEquals(0, take("on_user_sig_expired"));
        call("login", "userId", "u1", "sign", "sig-u1", "forceLogin", 0);
        // After expiry the old signature is refused, and only a new one logs back in.
        assertEquals("fail", take("login"));
        call("login", "userId", "u1", "sign", "new-sig", "forceLogin", 1);
        assertEquals("loinSuccess", take("login"));
    }

    @Test
    public void onlyTimEntityMethodsAreRouted() {
        // A null reply decodes to notImplemented, and an error envelope decodes to error.
        assertEquals("notImplemented", call("noSuchMethod"));
        assertEquals("notImplemented", call("onForceOffline"));
        // arguments missing: an error answer, no call
        assertEquals("error", call("sendTextMsg", "content", "x"));
        assertTrue(events.isEmpty());
    }
}
