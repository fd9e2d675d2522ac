package com.obvavo.sdk.android.base.net;

/**
 * Options of one NetClient request. Requests are synchronous unless setAsynchronousRequest(true).
 */
public class NetConfig {

    private int connectTimeout = 10 * 1000;
    private int readTimeout = 10 * 1000;
    private boolean handleGzip;
    private boolean asynchronousRequest;
    private String uuid;

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public boolean isHandleGzip() {
        return handleGzip;
    }

    /**
     * The request body is sent gzip-compressed.
     */
    public void setHandleGzip(boolean handleGzip) {
        this.handleGzip = handleGzip;
    }

    public boolean isAsynchronousRequest() {
        return asynchronousRequest;
    }

    /**
     * Runs the request on a pool thread; the listener is then called on that thread.
     */
    public void setAsynchronousRequest(boolean asynchronousRequest) {
        this.asynchronousRequest = asynchronousRequest;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * The request's id, logged with the request and its answer.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
