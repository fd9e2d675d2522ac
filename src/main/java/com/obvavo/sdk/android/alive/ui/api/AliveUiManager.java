/*
 * Entry point of the detection UI module: a lazily created singleton whose init forwards to
 * AliveManager.
 */
package com.obvavo.sdk.android.alive.ui.api;

import android.content.Context;

import com.obvavo.sdk.android.alive.api.AliveManager;

/**
 * 活体检测界面的入口
 */
public class AliveUiManager {

    private volatile static AliveUiManager instance;

    public static AliveUiManager getInstance() {
        if (instance == null) {
            synchronized (AliveUiManager.class) {
                if (instance == null) {
                    instance = new AliveUiManager();
                }
            }
        }
        return instance;
    }

    private AliveUiManager() {
    }

    /**
     * 注册活体检测模块，须在 CLBaseManager.init 之前调用
     */
    public void init(Context context) {
        // Only delegates; the context is passed on unchanged.
        AliveManager.getInstance().init(context);
    }
}
