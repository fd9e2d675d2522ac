// The host's stand-in (Android and the Dart side): see README, "Starting it".
package fimhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.bridge.WXBridgeManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import cn.renletro.flutter.im.fim.FimApplication;

/**
 * The uni-app's side, as its runtime plays it: its current activity (a plain one), in front of the
 * app or moved to the back, and its calls to the app's modules; every answer of a callback is
 * printed (`callback ID DATA`).
 */
public class UniCommands {
    static ActivityController<Activity> uni;
    static boolean front;

    static {
        WXBridgeManager.jsSide = (callbackId, data) ->
                HostSession.print("callback " + callbackId + " " + (data instanceof String ? data : JSON.toJSONString(data)));
        HostSession.COMMANDS.put("uni", (host, argument) -> {
            String[] words = argument.split("\\s+", 4);
            switch (words[0]) {
                case "open":
                    open(host, words.length > 1 ? words[1] : "");
                    break;
                case "call":
                    call(host, words[1], words[2], words.length > 3 ? words[3] : "[]");
                    break;
                case "state":
                    state();
                    break;
                default:
                    throw new IllegalArgumentException("unknown uni command");
            }
        });
    }

    /** uni open [QUALIFIERS]: the uni app comes to the front (on a display with these qualifiers). */
    static void open(HostSession host, String qualifiers) {
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        if (!front) {
            host.top().pause().stop();
            if (uni == null) {
                uni = Robolectric.buildActivity(Activity.class).setup();
            } else {
                ReflectionHelpers.setField(shadowOf(uni.get()), "isTaskMovedToBack", false);
                uni.restart().resume();
            }
            front = true;
        }
        // as the runtime does for its current activity
        FimApplication.uniAppActivity = uni.get();
        HostSession.print("ok uni open");
    }

    /** uni call MODULE METHOD [ARGS_JSON]: args as JS passes them, a function as its callback id. */
    static void call(HostSession host, String module, String method, String args) throws Exception {
        Object value = WXBridgeManager.callModuleMethod(module, method, JSON.parseArray(args));
        HostSession.print(value == null ? "posted " + module + "." + method : "return " + JSON.toJSONString(value));
        shadowOf(Looper.getMainLooper()).idle();
        if (front && shadowOf(uni.get()).isTaskMovedToBack()) {
            uni.pause().stop();
            front = false;
            HostSession.print("uni moved to back");
        }
        host.settle();
    }

    /** uni state: the uni activity's requested orientation, navigation bar and place. */
    static void state() {
        Activity activity = uni.get();
        int orientation = activity.getRequestedOrientation();
        boolean hidden = (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
        HostSession.print("uni orientation=" + (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "landscape" : orientation)
                + " navigation=" + (hidden ? "hidden" : "shown") + " front=" + front);
    }
}
