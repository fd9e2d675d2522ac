/*
 * Drives UniAppManager through WXBridgeManager.callModuleMethod under Robolectric.
 * DartExecutor.dartSide decodes every message sent toward Dart into events, and
 * WXBridgeManager.jsSide records each callback answer in answers by callback id. setUp reaches the
 * Dart executor through a started MainActivity, subscribes to tim_event as Dart's listen would,
 * and installs a plain Activity as FimApplication.uniAppActivity. Dart's replies are played in
 * through dartCall on tim_plugin.
 */
package cn.renletro.flutter.im.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.bridge.WXBridgeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.renletro.flutter.im.fim.FimApplication;
import cn.renletro.flutter.im.fim.MainActivity;
import cn.renletro.flutter.im.uni.GlobalProvider;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;

/** The uni-app side calls UniAppManager through the runtime's bridge; the Dart side answers on tim_plugin. */
@RunWith(RobolectricTestRunner.class)
public class UniAppManagerTest {
    private final List<String> events = new ArrayList<>();
    private final Map<String, Object> answers = new HashMap<>();
    private DartExecutor dart;
    private Activity uni;

    @Before
    public void setUp() {
        DartExecutor.dartSide = new BinaryMessenger() {
            @Override
            public void send(String channel, ByteBuffer message) {
                // Skips the one-byte success marker of the StandardMethodCodec envelope and
                // decodes the rest as the event value, which the cast requires to be a String.
                message.get();
                events.add((String) StandardMessageCodec.INSTANCE.decodeMessage(message.slice()));
            }

            @Override
            public void send(String channel, ByteBuffer message, BinaryReply callback) {
                // The reply is never invoked, so answers from Dart come only through dartCall.
                send(channel, message);
            }

            @Override
            public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            }
        };
        WXBridgeManager.jsSide = answers::put;
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        dartCall("tim_event", "listen", null);
        uni = Robolectric.buildActivity(Activity.class).setup().get();
        FimApplication.uniAppActivity = uni;
    }

    private void dartCall(String channel, String method, Object arguments) {
        ByteBuffer call = StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments));
        // encodeMethodCall leaves the position after what it wrote; flip moves it to zero with the
        // limit at that size, else dispatch would read nothing.
        call.flip();
        dart.dispatch(channel, call, reply -> { });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Arguments become [options, callbackId], with a null id as JSON null: options {"what":1} with
     * id "2" gives [{"what":1},"2"].
     */
    private Object interactData(String options, String callbackId) throws Exception {
        Object value = WXBridgeManager.callModuleMethod("UniAppManager", "interactData",
                JSON.parseArray("[" + options + "," + JSON.toJSONString(callbackId) + "]"));
        shadowOf(Looper.getMainLooper()).idle();
        return value;
    }

    private Intent started() {
        // Pops the next started Intent, or null if none, so each expected start is taken exactly
        // once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void hiddenUniGoesToDartAndItsAnswerToTheCallback() throws Exception {
        // hidden_uni returns null at once, stores the raw options, sends them to Dart inside
        // startPay, brings MainActivity forward and moves the uni task back; callback 7 waits for
        // Dart.
        assertNull(interactData("{\"hidden_uni\":{\"orderId\":\"o1\"}}", "7"));
        assertEquals("{\"hidden_uni\":{\"orderId\":\"o1\"}}", GlobalProvider.getString(FimApplication.mContext, "options"));
        assertEquals(List.of("{\"startPay\":{\"hidden_uni\":{\"orderId\":\"o1\"}}}"), events);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(shadowOf(uni).isTaskMovedToBack());
        assertTrue(answers.isEmpty());

        dartCall("tim_plugin", "payResult", Map.of("result", "{\"code\":0}"));
        assertEquals("{\"code\":0}", answers.get("7"));
    }

    @Test
    public void mainActivityComesForwardForPayShareSelectAndPictureMessagesOnly() throws Exception {
        // Only pay_info, share, select_group and a uniMessage whose action is chooseImage or
        // sendTrend start MainActivity; open_uni, get_group_list, other actions, an empty
        // uniMessage and open_uni together with share do not.
        String[] forward = {"{\"pay_info\":{\"price\":1}}", "{\"share\":\"s\"}", "{\"select_group\":1}",
                "{\"uniMessage\":{\"action\":\"chooseImage\"}}", "{\"uniMessage\":{\"action\":\"sendTrend\"}}"};
        String[] stay = {"{\"open_uni\":{\"appId\":\"a\"}}", "{\"get_group_list\":1}",
                "{\"uniMessage\":{\"action\":\"call\"}}", "{\"uniMessage\":\"\"}", "{\"open_uni\":1,\"share\":1}"};
        for (String options : forward) {
            interactData(options, null);
            // Every options object reaches Dart as startPay; comparing parsed objects ignores key
            // order, and the options string labels a failure.
            assertEquals(options, JSON.parseObject(options), JSON.parseObject(events.remove(0)).get("startPay"));
            assertEquals(options, MainActivity.class.getName(), started().getComponent().getClassName());
        }
        for (String options : stay) {
            interactData(options, null);
            assertEquals(options, JSON.parseObject(options), JSON.parseObject(events.remove(0)).get("startPay"));
            assertNull(options, started());
        }
        FimApplication.uniAppActivity = null;
        interactData("{\"hidden_uni\":1}", null);
        assertEquals("{\"startPay\":{\"hidden_uni\":1}}", events.remove(0));
        assertNull(started());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void landscapeTurnsTheUniActivityAndAnswersTheScreenInDp() throws Exception {
        // At xxhdpi one dp is three pixels, so the answer is in dp: 411 by 891, not 1233 by 2673,
        // and stays portrait-shaped though landscape is requested.
        interactData("{\"landscape\":true}", "1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, uni.getRequestedOrientation());
        assertEquals("{\"width\":411,\"height\":891}", answers.get("1"));
    }

    @Test
    public void uniMoreHidesTheNavigationBar() throws Exception {
        interactData("{\"uni_more\":1}", "1");
        assertTrue((uni.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void unknownKeyAnswersMinus99AndScreenPropertyNothing() throws Exception {
        // getAndroidScreenProperty answers nothing, while an unknown key answers code -99 as a
        // string.
        interactData("{\"getAndroidScreenProperty\":1}", "1");
        interactData("{\"what\":1}", "2");
        assertEquals(Map.of("2", "{\"code\":\"-99\"}"), answers);
        assertTrue(events.isEmpty());
        assertNull(started());
    }

    @Test
    public void callsThatSendNothingAwaitNoAnswer() throws Exception {
        interactData("{\"uni_more\":1}", "1");
        interactData("{\"what\":1}", "2");
        dartCall("tim_plugin", "payResult", Map.of("result", "{\"code\":0}"));
        assertEquals(Map.of("2", "{\"code\":\"-99\"}"), answers);
    }

    @Test
    public void payAnswersSuccessAtOnce() throws Exception {
        Object value = WXBridgeManager.callModuleMethod("UniAppManager", "pay", new com.alibaba.fastjson.JSONArray());
        assertEquals("{\"code\":\"success\"}", JSON.toJSONString(value));
    }

    @Test
    public void anAnswerWithoutResultReachesNoCallbackAndEndsTheirWait() throws Exception {
        // Callback 2 waits after pay_info and the share call has no id; a payResult without result
        // answers nobody yet ends the wait, so the next one, with a result, reaches no callback
        // either.
        interactData("{\"what\":1}", "1");
        interactData("{\"pay_info\":1}", "2");
        interactData("{\"share\":1}", null);
        dartCall("tim_plugin", "payResult", new HashMap<>());
        dartCall("tim_plugin", "payResult", Map.of("result", "{\"code\":0}"));
        assertEquals(Map.of("1", "{\"code\":\"-99\"}"), answers);
    }
}
