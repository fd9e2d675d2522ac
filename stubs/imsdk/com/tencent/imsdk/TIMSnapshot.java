// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk;

/** The still picture of a video message. */
public class TIMSnapshot {
    private long width;
    private long height;
    String url;

    public void setWidth(long width) {
        this.width = width;
    }

    public long getWidth() {
        return width;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public long getHeight() {
        return height;
    }

    public void getImage(String path, TIMCallBack callback) {
        IMService.download(url, path, null, callback);
    }
}
