/*
 * Plain holder for the detection values that the converter copies out of an SdkConfiguration.
 * Until a setter runs, timeout is 30, distance is 3, the three int fields are zero and authToken
 * is null.
 */
package com.obvavo.sdk.android.alive.entity;

public class AliveDetectorBean {


    private int timeout = 30;
    private float distance = 3f;
    private String authToken;
    private int actionSize;
    private int securityLevel;
    private int actionSecond;

    public AliveDetectorBean() {
    }

    public int getActionSize() {
        return actionSize;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setActionSecond(int actionSecond) {
        this.actionSecond = actionSecond;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setActionSize(int actionSize) {
        this.actionSize = actionSize;
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
