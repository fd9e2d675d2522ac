// Stand-in for the Flutter engine (not served by any registry): see README, "Stand-ins".
package io.flutter.plugin.common;

import android.content.Context;

public interface PluginRegistry {
    /** What a plug-in of the first embedding is handed. */
    interface Registrar {
        Context context();
    }
}
