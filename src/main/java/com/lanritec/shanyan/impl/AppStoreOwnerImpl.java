/*
 * Keeps one process-wide AppStoreOwner holding the Application, created lazily by get; the first
 * caller's context decides it, and context arguments in later calls are ignored.
 */
package com.lanritec.shanyan.impl;

import android.app.Application;
import android.content.Context;

import com.lanritec.shanyan.AppStoreOwner;

public class AppStoreOwnerImpl implements AppStoreOwner {
    private static AppStoreOwner instance;
    Application app;
    AppStoreOwnerImpl(Context app) {
        this.app = (Application) app.getApplicationContext();
    }

    @Override
    public Application fetchApplication() {
        return app;
    }
    public static AppStoreOwner get(Context app) {
        if (instance == null) {
            instance = new AppStoreOwnerImpl(app);
        }
        return instance;
    }
}
