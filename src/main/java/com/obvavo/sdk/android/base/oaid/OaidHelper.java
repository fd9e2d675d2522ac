/*
 * Finds the device identifier and keeps copies in preferences and a file. The constructor picks a
 * supplier from the manufacturer. getOaidSync loads under a lock on a fresh thread, taking the
 * stored preference first and otherwise asking the supplier through checkSupported, init and
 * getOaid. cacheOaid copies the value between the file and preferences in the background, falling
 * back to getOaidSync when both are empty. getOaid returns the synchronous result with its first
 * two characters removed.
 */
package com.obvavo.sdk.android.base.oaid;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.obvavo.sdk.android.base.constant.LogConstant;
import com.obvavo.sdk.android.base.constant.UploadPathConfig;
import com.obvavo.sdk.android.base.tools.LogTool;
import com.obvavo.sdk.android.base.tools.SpTool;
import com.obvavo.sdk.android.base.utils.FileStore;
import com.obvavo.sdk.android.base.utils.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class OaidHelper {
    private ExecutorService executor;
    private IdSupplier supplier;
    private Context appContext;
    private Lock lock;


    public OaidHelper() {
        // supplier is null for manufacturers the factory does not know, and every later lookup
        // then yields null.
        supplier = IdSupplierFactory.create(Build.MANUFACTURER.toUpperCase());
        initialized = false;
        lock = new ReentrantLock();
    }

    private static OaidHelper instance;

    /**
     * 从已初始化的厂商标识符提供者读取 OAID
     */
    private String getSupplierOaid(){
        String result = null;
        try {

            // Reads only after initSupplier has set initialized. Exceptions from the supplier are
            // swallowed and give null.
            if(this.appContext != null && this.supplier != null && initialized){
                result = this.supplier.getOaid(this.appContext);
                return result;
            }
        } catch (Throwable tr) {
        }

        return result;
    }
    private boolean initialized;

    /**
     * The context is kept only when a supplier exists. init is called again on each call that
     * passes checkSupported, and initialized holds the latest result.
     */
    private void initSupplier(Context context) {
        if (supplier != null && context != null) {
            appContext = context.getApplicationContext();
        }
        if (checkSupported()) {
            initialized = supplier.init(appContext);
        }
    }

    public static OaidHelper getInstance() {
        if (instance == null) {
            instance = new OaidHelper();
        }
        return instance;
    }

    /**
     * The value in preferences wins. Only when it is empty is the system queried, with the file
     * prefix put in front of a non-empty answer; no answer gives null.
     */
    private String loadOaid(Context context) {

        String oaid = SpTool.getString(context, "deviceOaid", null);
        if (StringUtils.isEmpty(oaid)) {
            oaid = getSystemOaid(context);
            // Only system answers get the prefix; a preference value is returned exactly as
            // stored.
            oaid = StringUtils.isEmpty(oaid) ? null : UploadPathConfig.oaidFilePrefix + oaid;
        }

        return oaid;
    }

    private String getSystemOaid(Context context) {
        String oaid;
        try {
            initSupplier(context);
            // An empty answer from the supplier also leads to null.
            if (initialized) {
                oaid=getSupplierOaid();
                if(StringUtils.isNotEmpty(oaid)){
                    return oaid;
                }
            }

        } catch (Exception e) {
            LogTool.v(LogConstant.INFO_LOGTAG,"getSystem Exception",e);
        }

        return null;
    }

    /**
     * supplier是否支持当前设备
     */
    private boolean checkSupported() {
        try {
            // Depends on initSupplier having stored appContext first; any throw counts as
            // unsupported.
            return (this.appContext != null && this.supplier != null && supplier.isSupported(this.appContext));
        } catch (Throwable e) {

        }
        return false;
    }

    /**
     * Strips two characters: a stored "ab1234" gives "1234", and "ab" gives "". Null or empty
     * values pass through unchanged. A one-character value makes substring throw before the
     * assignment, so it is returned unstripped.
     */
    public String getOaid(Context context) {
        String oaid = null;
        try {
            oaid = getOaidSync(context);
            if (StringUtils.isNotEmpty(oaid)) {
                oaid = oaid.substring(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogTool.v(LogConstant.INFO_LOGTAG, "o", oaid);
        return oaid;
    }

    /**
     * Runs the load on a new thread and joins it, so the caller blocks for the whole lookup,
     * including any service bind; on the main thread, which delivers the bind's connect callback,
     * it waits at most two seconds and returns null if the load is not done. The lock is
     * reentrant, which cacheOaid relies on because it calls this while holding the lock. If
     * interrupted, returns whatever was set, possibly null.
     */
    public String getOaidSync(Context context) {
        // Carries the result from the loader thread back to this one.
        AtomicReference<String> oaidAtomicReference = new AtomicReference<String>();
        lock.lock();
        try {
            Thread getOaidThread = new Thread(() -> oaidAtomicReference.set(loadOaid(context)));
            getOaidThread.start();
            // join(0) waits without limit. When the two-second main-thread wait runs out, the
            // loader keeps running and its late result is discarded, and the lock is released
            // meanwhile, so another call can start a second loader.
            getOaidThread.join(Looper.myLooper() == Looper.getMainLooper() ? 2000 : 0);
        } catch (InterruptedException e) {
            e.printStackTrace();

        } finally {
            lock.unlock();
        }
        return oaidAtomicReference.get();
    }

    public void cacheOaid(Context context) {
        if (executor == null || executor.isShutdown()) {
            // With an unbounded queue, the pool never grows past its one core thread, so cache
            // tasks run one after another.
            executor = new ThreadPoolExecutor(1, Integer.MAX_VALUE, 120, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
        }
        executor.execute(() -> {
            lock.lock();
            try {
                // A file value wins and is copied into preferences. Otherwise preferences, and
                // then the system lookup, supply the value, which is written to the file; a system
                // value is saved to preferences as well.
                String oaid = FileStore.read(context, UploadPathConfig.oaidDir, UploadPathConfig.oaidFilePrefix);
                if (StringUtils.isEmpty(oaid)) {
                    oaid = SpTool.getString(context, "deviceOaid", null);
                    if (StringUtils.isEmpty(oaid)) {
                        // Runs on the executor thread, not the main looper, so this waits for the
                        // full lookup.
                        oaid = getOaidSync(context);

                        LogTool.v(LogConstant.INFO_LOGTAG, "O_getPreSystem", oaid);
                        if (StringUtils.isNotEmpty(oaid)) {
                            SpTool.putString(context, "deviceOaid", oaid);
                        } else {
                            // Nothing was found, so neither store is written; the finally block
                            // still releases the lock.
                            return;
                        }
                    }
                    FileStore.write(context, oaid, UploadPathConfig.oaidDir);

                } else {
                    SpTool.putString(context, "deviceOaid", oaid);
                }
            } catch (Exception e) {
                LogTool.v(LogConstant.INFO_LOGTAG, "File Exception", e);
            } finally {
                lock.unlock();
            }
        });

    }

}
