/*
 * SdkConfiguration carries the settings for a detection run, and only its Builder can create one,
 * because the constructor is private. Each Builder setter checks its argument against a fixed
 * range or rule and silently keeps the previous value when the check fails. build() then copies
 * every Builder field onto a new instance. So the field initialisers below are always replaced;
 * actionSecond, for example, ends up as the Builder's 3, not 2500. The outer setters do no range
 * checks. release() drops the camera config and the Activity reference but keeps the other values.
 */
package com.obvavo.sdk.android.alive.entity;

import android.app.Activity;
import android.text.TextUtils;

import com.obvavo.sdk.android.alive.interfaces.ICameraConfig;

import java.lang.ref.WeakReference;

public class SdkConfiguration {

    private ICameraConfig iCameraConfig;
    private float distance = 3f;
    private String authToken;
    private int actionSize = 1;
    private int securityLevel = 0;
    private int actionSecond = 2500;
    private int timeout = 30;
    /**
     * Holding the Activity weakly means this config does not keep it alive, so get() on this
     * reference can return null once the Activity is gone.
     */
    private WeakReference<Activity> activityWeakReference;

    private SdkConfiguration() {
    }

    public int getActionSecond() {
        return actionSecond;
    }

    public int getActionSize() {
        return actionSize;
    }

    public WeakReference<Activity> getActivityWeakReference() {
        return activityWeakReference;
    }

    public String getAuthToken() {
        return authToken;
    }

    public float getDistance() {
        return distance;
    }

    public ICameraConfig getICameraConfig() {
        return iCameraConfig;
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * After this, getICameraConfig and getActivityWeakReference return null. Token, timing and
     * level values stay as they were.
     */
    public void release() {
        this.iCameraConfig = null;
        this.activityWeakReference = null;
    }

    public void setActionSecond(int actionSecond) {
        this.actionSecond = actionSecond;
    }

    public void setActionSize(int actionSize) {
        this.actionSize = actionSize;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setSecurityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
    }

    @Override
    public String toString() {
        return "SdkConfiguration{" +
                "distance=" + distance +
                        ", timeout=" + timeout +
                        ", authToken='" + authToken + '\'' +
                        ", actionSize=" + actionSize +
                        ", securityLevel=" + securityLevel +
                        ", actionSecond=" + actionSecond +
                        ", activityWeakReference=" + activityWeakReference +
                '}';
    }

    /**
     * Every setter returns this for chaining. A rejected value leaves the field at its earlier or
     * default value, and nothing reports the rejection.
     */
    public static class Builder {
        private ICameraConfig iCameraConfig;
        private float distance = 3f;
        private String authToken;
        private int actionSize = 1;
        private int securityLevel = 0;
        private int actionSecond = 3;
        private int timeout = 30;
        private WeakReference<Activity> activityWeakReference;


        public Builder() {
        }

        /**
         * Copies values field by field. The camera config and the WeakReference are shared by
         * reference, so every config built from one Builder points at the same objects.
         */
        void applyConfig(SdkConfiguration config) {

            config.timeout = this.timeout;
            config.distance = this.distance;
            config.authToken = this.authToken;
            config.actionSize = this.actionSize;
            config.securityLevel = this.securityLevel;
            config.actionSecond = this.actionSecond;

            config.iCameraConfig = iCameraConfig;
            config.activityWeakReference = activityWeakReference;
        }

        public SdkConfiguration build() {
            SdkConfiguration config = new SdkConfiguration();
            applyConfig(config);
            return config;
        }

        /**
         * Accepts 1 through 5 inclusive. For example, 7 is ignored and the default of 3 remains.
         */
        public Builder setActionSecond(int actionSecond) {
            if (actionSecond >= 1 && actionSecond <= 5) {
                this.actionSecond = actionSecond;
            }
            return this;
        }


        /**
         * Accepts 1 through 4 inclusive. 0 or 5 leaves the default of 1.
         */
        public Builder setActionSize(int actionSize) {
            if (actionSize >= 1 && actionSize <= 4) {
                this.actionSize = actionSize;
            }
            return this;
        }

        /**
         * A null Activity is ignored, so any Activity set earlier stays in place.
         */
        public Builder setActivity(Activity activity) {
            if (activity != null) {
                this.activityWeakReference = new WeakReference<>(activity);
            }
            return this;
        }

        /**
         * TextUtils.isEmpty rejects both null and the empty string, so neither can clear a token
         * set earlier.
         */
        public Builder setAuthToken(String authToken) {
            if (!TextUtils.isEmpty(authToken)) {
                this.authToken = authToken;
            }
            return this;
        }

        /**
         * Accepts 3 to 5 inclusive. For example, 2.5f keeps the current value.
         */
        public Builder setDistance(float distance) {
            if (distance >= 3f && distance <= 5f) {
                this.distance = distance;
            }
            return this;
        }

        public Builder setICameraConfig(ICameraConfig iCameraConfig) {
            if (iCameraConfig != null) {
                this.iCameraConfig = iCameraConfig;
            }
            return this;
        }

        /**
         * Only the value 1 is accepted. Once it is set, this Builder cannot return it to 0.
         */
        public Builder setSecurityLevel(int securityLevel) {
            if (securityLevel == 1) {
                this.securityLevel = securityLevel;
            }
            return this;
        }


        /**
         * Both bounds are exclusive, so 11 through 119 are accepted. 10 and 120 keep the current
         * value, 30 by default.
         */
        public Builder setTimeout(int timeout) {
            if (timeout < 120 && timeout > 10) {
                this.timeout = timeout;
            }
            return this;
        }
    }
}
