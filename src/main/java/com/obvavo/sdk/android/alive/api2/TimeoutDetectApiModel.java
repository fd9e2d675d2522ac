/*
 * Enforces a time limit on a detection session. A task runs once per second and counts seconds
 * since startTimer; when the count reaches the configured timeout (30 when no configuration is
 * stored), it stops the timer and notifies overtime. While DetectState.requesting is true, the
 * notice is held back and checked again each second. isTimerRunning guards against scheduling a
 * second task, and stopTimer shuts the executor down, so the next start builds a new one.
 */
package com.obvavo.sdk.android.alive.api2;

import com.obvavo.sdk.android.alive.constants.DetectState;
import com.obvavo.sdk.android.alive.entity.SdkConfiguration;
import com.obvavo.sdk.android.alive.manager.CallbackManager;
import com.obvavo.sdk.android.alive.manager.UserConfigManager;
import com.obvavo.sdk.android.base.async.AsyncPool;
import com.obvavo.sdk.android.base.tools.LogTool;

import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TimeoutDetectApiModel {
    private static volatile TimeoutDetectApiModel instance;
    private ScheduledExecutorService timerExecutor;
    private int elapsedSeconds;
    private boolean isTimerRunning;

    private TimeoutDetectApiModel(){}

    public static TimeoutDetectApiModel getInstance(){
        if(instance == null){
            synchronized (TimeoutDetectApiModel.class){
                if(instance == null){
                    instance = new TimeoutDetectApiModel();
                }
            }
        }
        return instance;
    }

    /**
     * start timer
     */
    public void startTimer(){
        LogTool.d("TimeoutDetectApiModel", "startTimer()");
        // Prevents a second periodic task while one is already counting.
        if (isTimerRunning) return;
        elapsedSeconds = 0;
        // shutdownNow in stopTimer leaves the executor unusable, so a fresh one is created when
        // needed.
        if (timerExecutor == null || timerExecutor.isShutdown()) {
            timerExecutor = AsyncPool.newScheduleExecutor("TimeoutDetectTask");
        }
        int timeout = 30;
        SdkConfiguration aliveDetectedConfig = UserConfigManager.getInstance().getAliveDetectedConfig();
        if(aliveDetectedConfig != null){
            timeout = aliveDetectedConfig.getTimeout();
        }
        final int finalTimeout = timeout;
        timerExecutor.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The first run happens at delay 0 and checks 0. With a timeout of 30, the run
                // about 30 seconds later sees 30 >= 30 and fires. The post-increment keeps
                // counting even while overtime is held back.
                if (elapsedSeconds++ >= finalTimeout) {
                    // Returns without stopping, so the check repeats each second until the request
                    // finishes.
                    if (DetectState.requesting.get())
                        return;
                    // The timer is stopped before notifying, so overtime is reported once.
                    TimeoutDetectApiModel.getInstance().stopTimer();
                    // time out
                    CallbackManager.notifyOverTime();
                }
            }
        }, 0, 1000L, TimeUnit.MILLISECONDS);
        isTimerRunning = true;
    }

    /**
     * stop timer
     */
    public void stopTimer(){
        LogTool.d("TimeoutDetectApiModel", "stopTimer()");
        if(timerExecutor != null){
            // shutdownNow also cancels the periodic task.
            timerExecutor.shutdownNow();
        }
        elapsedSeconds = 0;
        isTimerRunning = false;
    }

}
