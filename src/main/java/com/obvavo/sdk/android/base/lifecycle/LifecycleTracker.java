/*
 * Forwards Android activity lifecycle events to registered ActivityTracker objects and derives app
 * foreground and background changes for FrontBackCallback listeners. All state is static: two
 * listener sets, the last resumed activity, and a resume timestamp that serves as an "in
 * foreground" flag. Listeners can be added or removed at any time, but events only flow after
 * registerActivityLifecycleCallbacks has hooked the Application. Each call to it registers another
 * callback object, so calling it twice delivers every event twice.
 */
package com.obvavo.sdk.android.base.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.obvavo.sdk.android.base.tools.LogTool;

import java.util.HashSet;
import java.util.Set;

public class LifecycleTracker {

    /**
     * Backed by a HashSet, so adding the same tracker twice keeps one entry and it still gets each
     * event once. The order in which trackers are called is unspecified.
     */
    private static Set<ActivityTracker> activityTrackers = new HashSet<>();

    private static Set<FrontBackCallback> frontBackCallbacks = new HashSet<>();

    /**
     * The activity from the most recent onActivityResumed. It is null before the first resume and
     * after the app goes to the background.
     */
    private static Activity topActivity;

    /**
     * Only whether this is zero is read: 0 means the app is in the background, so onFront fires
     * only on the first resume after a reset.
     */
    private static long resumeStartTime;

    /**
     * 添加活动跟踪器
     *
     * @param tracker 活动跟踪器
     */
    public static void addActivityTracker(ActivityTracker tracker) {
        if (tracker != null) {
            activityTrackers.add(tracker);
        }
    }

    /**
     * 添加前后台生命周期回调
     *
     * @param callback 生命周期回调
     */
    public static void addFrontBackTracker(FrontBackCallback callback) {
        if (callback != null) {
            frontBackCallbacks.add(callback);
        }
    }

    public static void registerActivityLifecycleCallbacks(Context context) {

        // The application context must be an Application. Otherwise nothing is registered, only a
        // debug line is logged, and no listener ever gets an event.
        if (context != null && context.getApplicationContext() != null && context.getApplicationContext() instanceof Application) {
            ((Application) context.getApplicationContext())//注册活动回调
                    .registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                        @Override
                        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                            for (ActivityTracker activityTracker : activityTrackers) {
                                activityTracker.onActivityCreated(activity, savedInstanceState);
                            }
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                            for (ActivityTracker activityTracker : activityTrackers) {
                                activityTracker.onActivityPaused(activity);
                            }
                        }

                        @Override
                        public void onActivityStarted(Activity activity) {
                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                            for (ActivityTracker activityTracker : activityTrackers) {
                                activityTracker.onActivityDestroyed(activity);
                            }
                        }

                        @Override
                        public void onActivityResumed(Activity activity) {
                            // Trackers run before the foreground state is updated, so during their
                            // onActivityResumed, topActivity still points at the previous
                            // activity.
                            for (ActivityTracker activityTracker : activityTrackers) {
                                activityTracker.onActivityResumed(activity);
                            }

                            // When activity A starts B, B resumes before A stops. resumeStartTime
                            // is therefore still non-zero, no second onFront fires, and
                            // topActivity simply moves to B.
                            if (resumeStartTime == 0L) {
                                resumeStartTime = SystemClock.elapsedRealtime();
                                for (FrontBackCallback frontBackCallback : frontBackCallbacks) {
                                    frontBackCallback.onFront();
                                }
                            }
                            topActivity = activity;
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                            for (ActivityTracker activityTracker : activityTrackers) {
                                activityTracker.onActivityStopped(activity);
                            }

                            // Only the stop of the last resumed activity counts as going to
                            // background. In the A to B case above, A's stop leaves state
                            // untouched, and so does a later stop once the app is in the background.
                            if (topActivity == activity) {
                                // Resetting both the flag and topActivity lets the next resume
                                // report onFront again.
                                resumeStartTime = 0L;
                                topActivity = null;
                                for (FrontBackCallback frontBackCallback : frontBackCallbacks) {
                                    frontBackCallback.onBack();
                                }
                            }
                        }
                    });
        } else {
            LogTool.d("LifecycleTracker", "registerActivityLifecycleCallbacks() -> return;");
        }
    }

    /**
     * 移除活动跟踪器
     *
     * @param tracker 活动跟踪器
     */
    public static void removeActivityTracker(ActivityTracker tracker) {
        // Removing a tracker that was never added, or null, changes nothing.
        activityTrackers.remove(tracker);
    }

    /**
     * 移除前后台生命周期回调
     *
     * @param callback 生命周期回调
     */
    public static void removeFrontBackTracker(FrontBackCallback callback) {
        frontBackCallbacks.remove(callback);
    }
}
