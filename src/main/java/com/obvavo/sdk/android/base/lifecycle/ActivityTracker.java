/*
 * Base class for listeners that LifecycleTracker notifies of activity events. Subclasses must
 * handle resume and stop; pause, destroy and create do nothing unless overridden.
 */
package com.obvavo.sdk.android.base.lifecycle;

import android.app.Activity;
import android.os.Bundle;

public abstract class ActivityTracker {

    protected abstract void onActivityResumed(Activity activity);

    protected abstract void onActivityStopped(Activity activity);

    protected void onActivityPaused(Activity activity) {
    }

    protected void onActivityDestroyed(Activity activity) {
    }

    protected void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }
}
