/*
 * Sends each message kind from u1 to friend u2 and checks the message echoed back. It then checks
 * the refusals for unknown users, admin_ accounts, filtered words and missing groups, revoking by
 * msgReq, and receiving texts, a voice message and a peer's revoke. friends makes u2 a friend at
 * once, because u2 takes anyone, and clears the events that produces.
 */
package cn.renletro.flutter.im.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;

/** Sending every kind of message to a friend, what the service refuses, revoking, and receiving. */
public class MessagesTest extends TIMTestBase {
    /**
     * Files written here are the paths the message calls are given.
     */
    File dir = RuntimeEnvironment.getApplication().getFilesDir();

    void friends() throws Exception {
        user("u2", "Bob", "Tag_Profile_IM_AllowType", "AllowType_Type_AllowAny");
        login("u1");
        call("addFriend", "userId", "u2", "addWording", "hi", "from", 0);
        events.clear();
    }

    /**
     * Writes the bytes into the files directory, replacing any file of that name, and returns the
     * file.
     */
    File file(String name, byte[] bytes) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void sendsEveryKind() throws Exception {
        friends();
        JSONObject text = sent("sendTextMsg", "content", "hello", "peer", "u2", "isGroup", 0, "nonceStr", "n1");
        assertEquals("hello", text.getString("text"));
        // The first message in the conversation is msgReq 1, marked isSelf.
        assertEquals(1, text.getInt("msgReq"));
        assertEquals(1, text.getInt("isSelf"));

        // An 800x600 picture gets a thumbnail 198 wide with its height kept in ratio: 600 * 198 /
        // 800 = 148.5, rounded to 149; imagePath2 holds the thumbnail as a file URI.
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        File png = new File(dir, "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject image = sent("sendImageMsg", "content", png.getPath(), "peer", "u2", "isGroup", 0, "nonceStr", "n2");
        assertEquals(2, image.getInt("msgType"));
        byte[] thumb = Files.readAllBytes(new File(URI.create(image.getString("imagePath2"))).toPath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(thumb, 0, thumb.length, bounds);
        assertEquals(198, bounds.outWidth);
        assertEquals(149, bounds.outHeight);
        // a file that isn't there: the message can't be made
        call("sendImageMsg", "content", new File(dir, "none.png").getPath(), "peer", "u2", "isGroup", 0, "nonceStr", "n3");
        assertEquals("n3", take("send_msg_fail"));

        // The two URLs are split at ;#; and the second becomes imagePath2.
        JSONObject link = sent("sendLinkImageMsg", "content", "http://a/1.png;#;http://a/2.png", "peer", "u2", "isGroup", 0, "nonceStr", "n4");
        assertEquals("http://a/2.png", link.getString("imagePath2"));
        File wav = file("v.wav", new byte[800]);
        // The duration goes to imagePath1 as text; the file URL event is taken after idling
        // another 1000 ms.
        JSONObject sound = sent("sendSoundMsg", "content", wav.getPath(), "peer", "u2", "isGroup", 0, "nonceStr", "n5", "duration", 3);
        assertEquals("3", sound.getString("imagePath1"));
        idle(1000);
        assertTrue(takeObject("sound_msg_url").getString("url").startsWith("file:"));
        // Card, packet and custom messages get msgTypes 4, 6 and -10, and custom data lands in
        // imagePath2.
        assertEquals(4, sent("sendCardMsg", "content", "{\"id\":\"u3\"}", "peer", "u2", "isGroup", 0, "nonceStr", "n6").getInt("msgType"));
        assertEquals(6, sent("sendPacketMsg", "content", "{}", "peer", "u2", "isGroup", 0, "nonceStr", "n7").getInt("msgType"));
        JSONObject custom = sent("sendCustomMsg", "peer", "u2", "isGroup", 0, "nonceStr", "n8", "desc", "位置", "data", "x,y");
        assertEquals(-10, custom.getInt("msgType"));
        assertEquals("x,y", custom.getString("imagePath2"));

        // the phone reads the video as 320x240, 4 s long (Robolectric's media framework)
        File mp4 = file("v.mp4", new byte[1024]);
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // The frame is registered at 2,000,000 microseconds, halfway through the 4000 ms; the
        // video then yields width 320 and a snapshot file at imagePath3.
        ShadowMediaMetadataRetriever.addFrame(mp4.getPath(), 2000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        JSONObject video = sent("sendVideoMsg", "content", mp4.getPath(), "peer", "u2", "isGroup", 0, "nonceStr", "n9", "duration", 4000, "snapshotPath", "");
        assertEquals(7, video.getInt("msgType"));
        assertEquals(320, video.getInt("videoWidth"));
        assertTrue(new File(video.getString("imagePath3")).isFile());
        // a video that no frame can be read from fails
        call("sendVideoMsg", "content", file("bad.mp4", new byte[16]).getPath(), "peer", "u2", "isGroup", 0, "nonceStr", "n10", "duration", 1000, "snapshotPath", "");
        assertEquals("n10", take("send_msg_fail"));
        // a packet receipt that names another user is hidden from its sender, yet sent
        assertEquals("n11", sent("sendCustomMsg", "peer", "u2", "isGroup", 0, "nonceStr", "n11", "desc", "红包领取消息", "data", "p1;u3;hi").getString("nonceStr"));
        assertTrue(events.isEmpty());
    }

    @Test
    public void refusalsAndRevokes() throws Exception {
        // admin_1 takes anyone and admin_2 doesn't; neither is a friend of u1.
        user("admin_1", "Admin", "Tag_Profile_IM_AllowType", "AllowType_Type_AllowAny");
        user("admin_2", "Admin2");
        friends();
        // An unknown peer answers send_msg_none with the nonce.
        call("sendTextMsg", "content", "hi", "peer", "nobody", "isGroup", 0, "nonceStr", "n1");
        assertEquals("n1", takeObject("send_msg_none").getString("nonceStr"));
        // not friends with an admin_ user who takes anyone: befriended, then sent
        assertEquals("n2", sent("sendTextMsg", "content", "hi", "peer", "admin_1", "isGroup", 0, "nonceStr", "n2").getString("nonceStr"));
        call("sendTextMsg", "content", "hi", "peer", "admin_2", "isGroup", 0, "nonceStr", "n3");
        assertEquals("admin_2", takeObject("send_msg_none").getString("peer"));
        // A filtered word in the text answers send_msg_beat, and a group that doesn't exist
        // answers send_msg_fail.
        service.filteredWords.add("bad");
        call("sendTextMsg", "content", "so bad", "peer", "u2", "isGroup", 0, "nonceStr", "n4");
        assertEquals("n4", takeObject("send_msg_beat").getString("nonceStr"));
        call("sendTextMsg", "content", "hi", "peer", "nogroup", "isGroup", 1, "nonceStr", "n5");
        assertEquals("n5", takeObject("send_msg_fail").getString("nonceStr"));

        sent("sendTextMsg", "content", "one", "peer", "u2", "isGroup", 0, "nonceStr", "n6");
        sent("sendTextMsg", "content", "two", "peer", "u2", "isGroup", 0, "nonceStr", "n7");
        // Revoking msgReq 2 succeeds once; the repeat and a msgReq never sent both fail, each
        // answer echoing the msgReq.
        call("revokedMessage", "peer", "u2", "isGroup", 0, "msgReq", "2");
        assertEquals(2, takeObject("revoke_msg_success").getInt("msgReq"));
        call("revokedMessage", "peer", "u2", "isGroup", 0, "msgReq", "2");
        assertEquals(2, takeObject("revoke_msg_fail").getInt("msgReq"));
        call("revokedMessage", "peer", "u2", "isGroup", 0, "msgReq", "9");
        assertEquals(9, takeObject("revoke_msg_fail").getInt("msgReq"));
        assertTrue(events.isEmpty());
    }

    @Test
    public void receivesTextsAndSounds() throws Exception {
        friends();
        send("u2", TIMConversationType.C2C, "u1", "first");
        // send returns the message's msgReq, which is used below to find it for the revoke.
        long second = send("u2", TIMConversationType.C2C, "u1", "second");
        assertEquals("first", newMsg().getString("text"));
        JSONObject msg = newMsg();
        assertEquals("second", msg.getString("text"));
        assertEquals("u2", msg.getString("senderId"));
        assertEquals(0, msg.getInt("isSelf"));

        TIMSoundElem elem = new TIMSoundElem();
        elem.setPath(file("s.wav", new byte[1600]).getPath());
        elem.setDuration(2);
        TIMMessage voice = new TIMMessage();
        voice.addElement(elem);
        service.send("u2", TIMConversationType.C2C, "u1", voice, false);
        idle();
        // A received voice message's text is its local file path, 1600 bytes; its state events
        // come as 1 then 3, and the URL event follows after idling 1000 ms.
        JSONObject sound = newMsg();
        assertEquals(3, sound.getInt("msgType"));
        assertEquals(1600, new File(sound.getString("text")).length());
        assertEquals(1, takeObject("sound_msg_state").getInt("state"));
        assertEquals(3, takeObject("sound_msg_state").getInt("state"));
        idle(1000);
        assertEquals("u2", takeObject("sound_msg_url").getString("peer"));

        // the peer takes one back
        service.revoke("u2", service.find("u2", "u1", second));
        idle();
        // The peer's revoke reaches u1 as revoke_msg_success with that msgReq and peer u2.
        JSONObject revoked = takeObject("revoke_msg_success");
        assertEquals(second, revoked.getLong("msgReq"));
        assertEquals("u2", revoked.getString("peer"));
        assertTrue(events.isEmpty());
    }
}
