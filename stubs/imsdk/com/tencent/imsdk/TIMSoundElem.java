// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk;

import com.tencent.imsdk.conversation.ProgressInfo;

/** A voice message from a local file, duration in seconds. */
public class TIMSoundElem extends TIMElem {
    private String path;
    private long duration;
    private String url;

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void getUrl(TIMValueCallBack<String> callback) {
        IMService.request(callback, true, me -> {
            IMService.need(url != null, IMService.ERR_FILE, "not sent");
            return url;
        });
    }

    public void getSoundToFile(String path, TIMValueCallBack<ProgressInfo> progress, TIMCallBack callback) {
        IMService.download(url, path, progress, callback);
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Sound;
    }

    @Override
    boolean valid() {
        return exists(path);
    }

    @Override
    void upload(IMService service) {
        url = service.upload(path);
    }
}
