/*
 * Base for the plugin tests. Before each test it resets the IM service, replaces DartExecutor's
 * Dart side with a messenger that records every message sent toward Dart, launches MainActivity,
 * opens the event stream and calls initTXIm. Tests send method calls through the activity's engine
 * with call or dispatch, run the main looper with idle, and consume recorded events with take,
 * which removes each event it answers. stop clears the static messenger and event sink so that no
 * test receives another test's events.
 */
package cn.renletro.flutter.im.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.imsdk.IMService;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.renletro.flutter.im.fim.MainActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;

/**
 * The Dart side of instant messaging: calls on tim_plugin, events from tim_event, against a new
 * stand-in service (whose other users the tests play) and a freshly launched app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class TIMTestBase {
    /**
     * Every message sent toward Dart, as a JSON string. take removes entries, so what remains is
     * what no test has consumed yet.
     */
    final List<String> events = new ArrayList<>();
    IMService service;
    ActivityController<MainActivity> controller;

    @Before
    public void launch() {
        // A fresh service for each test, so users, sessions and messages do not carry over between
        // tests.
        IMService.restart();
        service = IMService.get();
        DartExecutor.dartSide = new BinaryMessenger() {
            @Override
            public void send(String channel, ByteBuffer message) {
                // Both overloads end in the same recorder, and the reply callback is never called.
                send(channel, message, null);
            }

            @Override
            public void send(String channel, ByteBuffer message, BinaryReply callback) {
                events.add((String) decode(message));
            }

            @Override
            public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            }
        };
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Listening starts before initTXIm, so events raised during start-up are recorded too.
        dispatch(TIMPlugin.EVENT_CHANNEL, "listen", null);
        call("initTXIm");
    }

    @After
    public void stop() {
        DartExecutor.dartSide = null;
        TIMPlugin.mEventSink = null;
    }

    static Object decode(ByteBuffer envelope) {
        if (envelope == null) {
            return "notImplemented";
        }
        // The codec reads in native byte order. A first byte of 0 marks a success envelope whose
        // value follows it; any other first byte is answered as error without decoding.
        envelope.order(ByteOrder.nativeOrder());
        return envelope.get() == 0 ? StandardMessageCodec.INSTANCE.decodeMessage(envelope.slice()) : "error";
    }

    Object dispatch(String channel, String method, Object arguments) {
        ByteBuffer message = StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments));
        // Flipping lets the dispatcher read from the start of the buffer up to where encoding
        // stopped.
        message.flip();
        List<Object> replies = new ArrayList<>();
        controller.get().getFlutterEngine().getDartExecutor().dispatch(channel, message, reply -> replies.add(decode(reply)));
        // Idle runs the main-looper work the call queued before the first reply is read. A call
        // that never replied makes get(0) throw.
        idle();
        return replies.get(0);
    }

    /** A call from the Dart side: method, then argument names and values. */
    Object call(String method, Object... arguments) {
        Map<String, Object> map = new HashMap<>();
        // Arguments are read in pairs, e.g. "userId", "u1" gives {userId=u1}. An odd count throws
        // on the missing value, and a repeated name keeps its last value.
        for (int i = 0; i < arguments.length; i += 2) {
            map.put((String) arguments[i], arguments[i + 1]);
        }
        return dispatch(TIMPlugin.METHOD_CHANNEL, method, map);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Takes the first event named key (failing when there is none) and answers its value. */
    Object take(String key) throws Exception {
        for (Iterator<String> it = events.iterator(); it.hasNext(); ) {
            JSONObject event = new JSONObject(it.next());
            // Events are searched oldest first, so two takes of one key answer its first and then
            // its second event.
            if (event.has(key)) {
                it.remove();
                return event.get(key);
            }
        }
        throw new AssertionError("no " + key + " in " + events);
    }

    JSONObject takeObject(String key) throws Exception {
        return (JSONObject) take(key);
    }

    /** The only message of the next newMsg event. */
    JSONObject newMsg() throws Exception {
        return ((org.json.JSONArray) take("newMsg")).getJSONObject(0);
    }

    void login(String user) throws Exception {
        // Uses the signature sig- plus the user and forceLogin 1, so it also replaces a user who
        // is already logged in.
        call("login", "userId", user, "sign", "sig-" + user, "forceLogin", 1);
        assertEquals("loinSuccess", take("login"));
    }

    /** A user of the service, with a nickname and a face; tags: more profile tags and values. */
    void user(String id, String nick, Object... tags) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("Tag_Profile_IM_Nick", nick);
        map.put("Tag_Profile_IM_Image", "http://faces/" + id + ".png");
        for (int i = 0; i < tags.length; i += 2) {
            map.put((String) tags[i], tags[i + 1]);
        }
        service.user(id, map);
        idle();
    }

    /** Another user sends a text; answers its seq. */
    long send(String from, TIMConversationType type, String to, String text) {
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        msg.addElement(elem);
        // The seq comes from the service's answer. Idling afterwards lets the plugin's events for
        // the new message be recorded.
        long seq = service.send(from, type, to, msg, false).getSeq();
        idle();
        return seq;
    }

    JSONObject sent(String method, Object... arguments) throws Exception {
        call(method, arguments);
        // Fails through take when the call produced no send_msg_success event.
        JSONObject msg = takeObject("send_msg_success");
        assertNotNull(msg);
        return msg;
    }
}
