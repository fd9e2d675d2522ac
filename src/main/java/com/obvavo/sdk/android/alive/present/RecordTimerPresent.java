/*
 * Gives subclasses a one-second recording clock. startTimer schedules a task that reports the
 * elapsed seconds to the view and calls the subclass's stopReleaseMediaRecorder once the count
 * reaches maxDuration. stopTimer shuts the executor down, which ends the periodic task, and resets
 * the count.
 */
package com.obvavo.sdk.android.alive.present;

import com.obvavo.sdk.android.alive.interfaces.MediaRecorderView;
import com.obvavo.sdk.android.base.async.AsyncPool;

import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class RecordTimerPresent {
    private MediaRecorderView recordView;

    private ScheduledExecutorService executor;

    public RecordTimerPresent(MediaRecorderView recordView) {
        this.recordView = recordView;
    }

    private int elapsedSeconds;

    protected void stopTimer() {
        if (executor != null) {
            executor.shutdown();
        }
        elapsedSeconds = 0;
    }

    protected void startTimer(final int maxDuration) {
        elapsedSeconds = 0;
        // A shut-down executor cannot be reused, so each restart after stopTimer creates a new
        // one.
        if (executor == null || executor.isShutdown()) {
            executor = AsyncPool.newScheduleExecutor("MediaRecorderTask");
        }
        executor.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Post-increment: the first tick, at delay 0, reports 0. With maxDuration 10, the
                // stop is called on the eleventh tick, about ten seconds after start.
                int seconds = elapsedSeconds++;
                if (recordView != null)
                    recordView.recordTime(seconds);
                if (seconds >= maxDuration) {
                    stopReleaseMediaRecorder();
                }
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    public abstract void stopReleaseMediaRecorder();
}
