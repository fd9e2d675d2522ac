// The host's stand-in (Android and the Dart side): see README, "Starting it".
package fimhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavo.sdk.android.alive.ui.api.AliveDetectedResultListener;
import com.obvavo.sdk.android.alive.ui.api.AliveUiEngine;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's answers that Android's own windows take, which the screens' view ids do not reach:
 * the permission prompt, a dialog's buttons, the last toast.
 */
public class UiCommands {
    static ShadowActivity.PermissionsRequest answered;

    static {
        // listener: the SDK screens' result listener, as the app that opens them by intent sets one
        HostSession.COMMANDS.put("listener", (host, argument) -> {
            AliveUiEngine.getInstance().setAliveDetectedResultListener(new AliveDetectedResultListener() {
                @Override
                public void success(double score) {
                    HostSession.print("listener success " + score);
                }

                @Override
                public void cancel(String message) {
                    HostSession.print("listener cancel " + message);
                }

                @Override
                public void fail(String message) {
                    HostSession.print("listener fail " + message);
                }
            });
            HostSession.print("ok listener");
        });
        // permission grant|deny: answers the current screen's last permission request
        HostSession.COMMANDS.put("permission", (host, argument) -> {
            Activity activity = host.current();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null || request == answered) {
                throw new IllegalStateException("no permission asked");
            }
            answered = request;
            boolean grant = argument.trim().equals("grant");
            if (grant) {
                shadowOf(host.app()).grantPermissions(request.requestedPermissions);
            }
            int[] results = new int[request.requestedPermissions.length];
            // Every requested permission gets the same answer, whereas Android's own prompt lets
            // the user grant some of them and deny others.
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            HostSession.print("ok permission " + argument.trim() + " " + Arrays.toString(request.requestedPermissions) + " " + request.requestCode);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        });
        // dialog [ID]: prints the texts of the dialog on screen, or clicks its view by id name
        HostSession.COMMANDS.put("dialog", (host, argument) -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) {
                throw new IllegalStateException("no dialog");
            }
            String name = argument.trim();
            if (name.isEmpty()) {
                List<String> texts = new ArrayList<>();
                collectTexts(dialog.getWindow().getDecorView(), texts);
                HostSession.print("dialog " + texts);
                return;
            }
            int id = host.app().getResources().getIdentifier(name, "id", host.app().getPackageName());
            View view = id == 0 ? null : dialog.findViewById(id);
            if (view == null) {
                throw new IllegalArgumentException("no view " + name + " in the dialog");
            }
            HostSession.print("ok dialog " + name + " " + view.performClick());
        });
        HostSession.COMMANDS.put("toast", (host, argument) ->
                HostSession.print("toast " + ShadowToast.getTextOfLatestToast()));
    }

    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
