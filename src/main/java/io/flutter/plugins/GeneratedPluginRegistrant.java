/*
 * Adds the app's single plug-in to a FlutterEngine's plugin registry. A failure while building or
 * adding it is logged under TAG and not rethrown, so engine setup carries on without that plug-in.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's plug-ins, added to the engine when it is configured.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new com.lanritec.shanyan.shanyan_alive_check.ShanyanAliveCheckPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin shanyan_alive_check, com.lanritec.shanyan.shanyan_alive_check.ShanyanAliveCheckPlugin", e);
        }
    }
}
