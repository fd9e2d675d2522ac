/*
 * Binds to a service and blocks the calling thread on a latch until onServiceConnected hands over
 * the binder, then wraps the binder in an IdProviderProxy. The latch is supplied by the caller and
 * only counted down here, so once it reaches zero every later wait on it returns at once.
 */
package com.obvavo.sdk.android.base.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;

public class OaidServiceConnection implements ServiceConnection {

    private CountDownLatch latch;
    private String descriptor;

    private IdProviderProxy proxy;
    private IBinder binder;

    OaidServiceConnection(String descriptor, CountDownLatch latch) {
        this.descriptor = descriptor;
        this.latch = latch;
    }

    public IdProviderProxy getProxy() {
        return proxy;
    }

    public boolean bindAndAwait(Context context, Intent intent) {
        boolean result = false;
        if (context == null) {
            return result;
        }

        // An existing proxy means a connection is already in place, so no second bind is made.
        if (proxy != null) {
            return true;
        }
        try {
            result = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            // a failed bind never connects, so only wait when the bind was accepted
            if (result) {
                // Waits with no timeout. onServiceConnected is delivered on the main thread, so
                // this must not be called from it.
                latch.await();
            }
            // Also runs after a refused bind, where the null binder gives a null proxy and false
            // is returned.
            proxy = IdProviderProxy.asInterface(binder, descriptor);
        } catch (Throwable x) {
            return false;
        }
        return result;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            this.binder = service;
            latch.countDown();
        } catch (Throwable e) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing both makes the next bindAndAwait bind again. The latch stays at zero, though,
        // so that wait returns at once, and asInterface gets a null binder unless the callback has
        // already run.
        proxy = null;
        binder = null;
    }
}
