/*
 * Runs background work on a shared pool that is created on first use, and builds other named
 * executors on request. newThreadCommand makes sure the shared pool exists and hands it an
 * AsyncCommand. That command's run does the work on a pool thread and then posts complete to the
 * main thread through MainHandler. newScheduleCommand first waits on the main-thread handler and
 * then does the same. Every executor built here names its threads through NamedThreadFactory.
 * Those that use a 1000-slot queue and take no handler argument log rejected tasks instead of
 * throwing.
 */
package com.obvavo.sdk.android.base.async;

import android.text.TextUtils;
import android.util.Log;

import com.obvavo.sdk.android.base.tools.KVPair;
import com.obvavo.sdk.android.base.tools.LogTool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncPool {
    /**
     * One factory serves every shared pool ever built, so its per-factory thread counter keeps
     * counting across pool rebuilds.
     */
    private static final NamedThreadFactory threadFactory = new NamedThreadFactory("unified");
    /**
     * volatile so that the unlocked first check in ensurePool sees a pool published by another
     * thread.
     */
    private static volatile ThreadPoolExecutor pool;
    private static final Object lock = new Object();

    /**
     * Double-checked creation: the outer test skips the lock on the common path, and the inner
     * test stops two racing callers from each building a pool. A pool that has been shut down is
     * replaced as well. With 5 core threads, a maximum of 20 and a 1000-slot queue,
     * ThreadPoolExecutor grows past 5 threads only once 1000 tasks are queued. The 1021st
     * concurrent task goes to the logging handler and is dropped.
     */
    private static void ensurePool() {
        if ((null == pool) || pool.isShutdown()) {
            synchronized (lock) {
                if ((null == pool) || pool.isShutdown()) {
                    pool = new ThreadPoolExecutor(5, 20, 120, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>
                            (1000), threadFactory,
                            new LogRejectedExecutionHandler());
                    // Lets even the 5 core threads exit after 120 idle seconds, so an idle pool
                    // holds no threads.
                    pool.allowCoreThreadTimeOut(true);
                }
            }
        }
    }

    /**
     * Runs command on a pool thread, then runs complete on the main thread with the elapsed time
     * and the same result pair. C names the kind of command and R its result type (the pair below).
     */
    public static abstract class AsyncCommand<C extends Command, R> implements Runnable {
        private final String tag;

        public AsyncCommand() {
            tag = "";
        }

        public AsyncCommand(String tag) {
            this.tag = tag;
        }

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            // Renaming happens before the work, so log lines written by command carry the tag.
            renameThread();
            // The pair starts empty; command fills it, and the same instance is later given to
            // complete.
            final KVPair<Integer, String> result = new KVPair<>();
            command(result);
            final long useTime = System.currentTimeMillis() - startTime;
            LogTool.d("AsyncPool", Thread.currentThread().getName() + " === use time " + useTime + " millis ");

            // complete runs on the main looper after command has returned; if command throws,
            // nothing is posted.
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    complete(useTime, result);
                }
            });
        }

        public abstract void command(KVPair<Integer,String> result);

        public void complete(long useTime, KVPair<Integer,String> result) {

        }

        /**
         * Replaces the part after the last dash with the tag. For example, "CL-t-1-pt-2-unified"
         * with tag "demo" becomes "CL-t-1-pt-2-demo". Because pool threads are reused, a later tag
         * replaces the earlier one instead of piling up. An empty or null tag leaves the name
         * alone.
         */
        private void renameThread() {
            if (!TextUtils.isEmpty(tag)) {
                // rename thread
                try {
                    String threadName = Thread.currentThread().getName();
                    int dashIndex = threadName.lastIndexOf("-");
                    threadName = (dashIndex != -1) ? threadName.substring(0, dashIndex) : threadName;
                    Thread.currentThread().setName(threadName + "-" + tag);
                } catch (Throwable t) {
                    // Fallback name used if reading or setting the current name throws.
                    Thread.currentThread().setName("CL-" + tag);
                }
            }
        }
    }

    /**
     * The kind of a plain command, for AsyncCommand's first type argument.
     */
    public interface Command {
    }

    /**
     * Posts a delayed hop on the main thread that then submits command to the shared pool; delay
     * is in milliseconds. The returned Runnable can be passed to MainHandler.removeMessage to
     * cancel before the delay runs out.
     */
    public static Runnable newScheduleCommand(final AsyncCommand command, long delay) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                newThreadCommand(command);
            }
        };

        MainHandler.postDelayed(r, delay);
        return r;
    }

    public static ScheduledExecutorService newScheduleExecutor(String name) {
        return newScheduleExecutor(name, 1);
    }

    /**
     * Core and maximum are both size. With core timeout allowed, all threads may exit after 120
     * idle seconds and are recreated on the next task.
     */
    public static ScheduledExecutorService newScheduleExecutor(String name, int size) {
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(size, new
                NamedThreadFactory(name));
        scheduledThreadPoolExecutor.setMaximumPoolSize(size);
        scheduledThreadPoolExecutor.setKeepAliveTime(120, TimeUnit.SECONDS);
        scheduledThreadPoolExecutor.allowCoreThreadTimeOut(true);
        return scheduledThreadPoolExecutor;
    }

    public static ExecutorService newSingleThreadExecutor(String name) {
        return newSingleThreadExecutor(name, new LogRejectedExecutionHandler());
    }

    /**
     * keepAliveTimeInMillis must be above zero, because ThreadPoolExecutor throws
     * IllegalArgumentException from allowCoreThreadTimeOut(true) when keep-alive is zero.
     */
    public static ExecutorService newSingleThreadExecutor(String name, long keepAliveTimeInMillis) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, keepAliveTimeInMillis, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>(1000), new NamedThreadFactory(name),
                new LogRejectedExecutionHandler());

        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Zero keep-alive without core timeout: once started, the one thread stays until shutdown. The
     * given handler decides what happens to the 1001st waiting task.
     */
    public static ExecutorService newSingleThreadExecutor(String name, RejectedExecutionHandler handler) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>(1000), new NamedThreadFactory(name), handler);
        return executor;
    }

    /**
     * Runs on the shared pool, which nothing here shuts down; a task rejected when the pool is
     * full is only logged.
     */
    public static void newThreadCommand(final AsyncCommand command) {
        ensurePool();
        pool.execute(command);
    }

    /**
     * Fixed size, with the same keep-alive precondition as the single-thread variant that takes a
     * keep-alive.
     */
    public static ExecutorService newThreadExecutor(String name, int threadSize, long keepAliveTimeInMillis) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threadSize, threadSize, keepAliveTimeInMillis,
                TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(1000), new NamedThreadFactory(name),
                new LogRejectedExecutionHandler());
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /**
     * Logs and drops the task; the submitter gets no exception.
     */
    static class LogRejectedExecutionHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            LogTool.w("AsyncPool", "Task " + r.toString() +  " rejected from " + executor.toString());
        }
    }


    /**
     * Names threads "CL-t-<n>-pt-<m>-<name>", where n counts threads made by every factory and m
     * counts those made by this one. For example, the third thread overall that is the first of a
     * factory named "x" becomes "CL-t-3-pt-1-x".
     */
    static class NamedThreadFactory implements ThreadFactory {
        /**
         * Static, so it counts threads created by all factories together.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String poolName;


        NamedThreadFactory(String name) {
            poolName = name;
        }
        @Override
        public Thread newThread(Runnable r) {
            // Each thread gets a new ThreadGroup named "CL-SDK", a child of the creating thread's
            // group.
            Thread t = new Thread(new ThreadGroup("CL-SDK"), r);
            t.setName("CL-t-" + poolNumber.getAndIncrement() + "-pt-" + threadNumber.getAndIncrement() + "-" + poolName);
            Log.d("AsyncPool", " create thread name : " + t.getName());
            return t;
        }

    }
}
