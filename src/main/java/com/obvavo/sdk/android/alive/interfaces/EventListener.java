package com.obvavo.sdk.android.alive.interfaces;

/**
 * Single no-argument callback used to signal that an event occurred.
 */
public interface EventListener {
    void onEvent();
}
