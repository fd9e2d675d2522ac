// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk;

import com.tencent.imsdk.conversation.ProgressInfo;

/** The video of a video message, duration in seconds. */
public class TIMVideo {
    private long duration;
    private String type = "";
    String url;

    public void setDuaration(long duration) {
        this.duration = duration;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void getVideo(String path, TIMValueCallBack<ProgressInfo> progress, TIMCallBack callback) {
        IMService.download(url, path, progress, callback);
    }
}
