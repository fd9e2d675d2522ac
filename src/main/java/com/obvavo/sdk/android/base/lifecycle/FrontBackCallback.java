/*
 * Callback pair that LifecycleTracker fires when the app as a whole enters the foreground or the
 * background.
 */
package com.obvavo.sdk.android.base.lifecycle;

public interface FrontBackCallback {

    /**
     * 应用回到前台
     */
    void onFront();

    /**
     * 应用切换到后台
     */
    void onBack();
}
