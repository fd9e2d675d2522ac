/*
 * Exercises the AliveCheckApi plugin through a FlutterEngine that GeneratedPluginRegistrant sets
 * up as the app does. send wraps one argument in a list, dispatches it on the Pigeon channel for
 * the method, and stores each decoded reply map; the tests read its result or error key. A check
 * that opens the check screen gets no reply at once. The test builds the started activity from its
 * intent, and the reply arrives when the screen's back button or its failure dialog's cancel
 * button is pressed.
 */
package com.lanritec.shanyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.lanritec.shanyan.ui.AliveCheckActivity;
import com.obvavo.sdk.android.alive.manager.UserConfigManager;
import com.obvavo.sdk.android.alive.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugins.GeneratedPluginRegistrant;

/** The Dart side's Pigeon messages to the plug-in, as the app's engine registers it. */
@RunWith(RobolectricTestRunner.class)
public class AliveCheckApiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MessageCodec<Object> codec = AliveCheckApiPkg.AliveCheckApi.getCodec();
    private final List<Map<?, ?>> replies = new ArrayList<>();
    private DartExecutor dart;

    @Before
    public void setUp() {
        // the SDK's requests go to the stand-in servers on this machine
        sdkserver.SdkServer.start();
        // Each test gets its own engine and its own plugin registration.
        FlutterEngine engine = new FlutterEngine(app);
        GeneratedPluginRegistrant.registerWith(engine);
        dart = engine.getDartExecutor();
    }

    private void send(String method, Object argument) {
        // Pigeon messages carry their arguments as a list. A null argument still sends a
        // one-element list holding null.
        ByteBuffer message = codec.encodeMessage(new ArrayList<>(Collections.singletonList(argument)));
        message.flip();
        // For example, init goes to dev.flutter.pigeon.AliveCheckApi.init.
        dart.dispatch("dev.flutter.pigeon.AliveCheckApi." + method, message,
                reply -> replies.add((Map<?, ?>) codec.decodeMessage(reply)));
        // Idling lets main-looper work run, so replies sent through it are recorded before send
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AliveCheckApiPkg.CheckResult lastResult() {
        // The newest reply's result. With no reply yet the index is -1 and this throws.
        return (AliveCheckApiPkg.CheckResult) replies.get(replies.size() - 1).get("result");
    }

    private static AliveCheckApiPkg.Config config(Long timeout) {
        AliveCheckApiPkg.Config config = new AliveCheckApiPkg.Config();
        config.setAppKey("fim-app-key");
        config.setAppSecurity("fim-app-secret");
        config.setDebug(false);
        config.setActionCount(2L);
        config.setSecurityLevel(1L);
        config.setActionDurationInSecond(3L);
        // A null timeout is the missing field that makes init answer false.
        config.setTimeoutDurationInSecond(timeout);
        return config;
    }

    private static AliveCheckApiPkg.AliveCheckInfo info(String token) {
        AliveCheckApiPkg.AliveCheckInfo info = new AliveCheckApiPkg.AliveCheckInfo();
        info.setToken(token);
        info.setIdcard("110101199001011234");
        info.setName("张三");
        return info;
    }

    /** Opens the check screen that a check with a token asked for. */
    private AliveCheckActivity openCheckScreen() {
        send("check", info("token-1"));
        // Robolectric only records started activities, so the test builds the check screen itself
        // from this intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AliveCheckActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("token-1", intent.getStringExtra("authToken"));
        AliveCheckActivity activity = Robolectric.buildActivity(AliveCheckActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void initAnswersTrueForAFullConfigAndFalseForOneMissingAField() {
        send("init", config(40L));
        assertEquals(true, replies.get(0).get("result"));
        send("init", config(null));
        assertEquals(false, replies.get(1).get("result"));
    }

    @Test
    public void checkWithoutTokenBeforeInitAnswersCode1() {
        send("checkWithVideo", info(""));
        AliveCheckApiPkg.CheckResult result = lastResult();
        assertFalse(result.getSucess());
        // An empty token before any init gets a failed result at once, with code 1.
        assertEquals(1L, (long) result.getCode());
        assertEquals("无效的key/security", result.getMsg());
    }

    @Test
    public void aMessageWithoutItsArgumentAnswersAnError() {
        send("check", null);
        Map<?, ?> error = (Map<?, ?>) replies.get(0).get("error");
        // The argument is null, so the error names NullPointerException as its code and the reply
        // carries no result.
        assertEquals("NullPointerException", error.get("code"));
        assertNull(replies.get(0).get("result"));
    }

    @Test
    public void theBackButtonAnswersCancelled() {
        AliveCheckActivity activity = openCheckScreen();
        // Opening the screen does not answer the check yet.
        assertTrue(replies.isEmpty());
        activity.findViewById(R.id.jm_alive_ui_id_title_btn_back).performClick();
        assertTrue(activity.isFinishing());
        AliveCheckApiPkg.CheckResult result = lastResult();
        // Back finishes the screen and answers with code 2.
        assertEquals(2L, (long) result.getCode());
        assertEquals("已取消", result.getMsg());
    }

    @Test
    public void aFailedVerdictShowsTheDialogAndItsCancelAnswersCode1WithTheReason() {
        AliveCheckActivity activity = openCheckScreen();
        // Calls the detection listener registered with UserConfigManager directly, passing a
        // verdict whose action_verify is fail.
        UserConfigManager.getInstance().getAliveDetectedListener().onPassed("{\"action_verify\":\"fail\",\"score\":0.1}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The failure dialog alone sends no answer; the reply waits for a dialog button.
        assertTrue(replies.isEmpty());
        dialog.findViewById(R.id.jm_alive_ui_id_dialog_btn_cancel).performClick();
        assertTrue(activity.isFinishing());
        AliveCheckApiPkg.CheckResult result = lastResult();
        assertFalse(result.getSucess());
        assertEquals(1L, (long) result.getCode());
        assertEquals("认证失败", result.getMsg());
        // The detailed message is a fixed prefix followed by the SDK's detection-failure string
        // resource.
        assertEquals("人脸对比认证失败：" + app.getString(R.string.jm_alive_detect_fail), result.getErrMsg());
    }
}
