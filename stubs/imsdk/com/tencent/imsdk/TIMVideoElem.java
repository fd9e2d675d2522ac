// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk;

/** A video message: the video and its snapshot, each from a local file. */
public class TIMVideoElem extends TIMElem {
    private TIMVideo video;
    private TIMSnapshot snapshot;
    private String videoPath;
    private String snapshotPath;

    public void setVideo(TIMVideo video) {
        this.video = video;
    }

    public TIMVideo getVideoInfo() {
        return video;
    }

    public void setSnapshot(TIMSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    public TIMSnapshot getSnapshotInfo() {
        return snapshot;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setSnapshotPath(String snapshotPath) {
        this.snapshotPath = snapshotPath;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Video;
    }

    @Override
    boolean valid() {
        return video != null && snapshot != null && exists(videoPath) && exists(snapshotPath);
    }

    @Override
    void upload(IMService service) {
        video.url = service.upload(videoPath);
        snapshot.url = service.upload(snapshotPath);
    }
}
