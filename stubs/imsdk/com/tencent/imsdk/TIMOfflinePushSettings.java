// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk;

import android.net.Uri;

/** A user's offline push settings, kept by the service. */
public class TIMOfflinePushSettings {
    private boolean enabled = true;
    private String c2cMsgRemindSound;
    private String groupMsgRemindSound;
    private String videoSound;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setC2cMsgRemindSound(Uri sound) {
        c2cMsgRemindSound = sound == null ? null : sound.toString();
    }

    public void setGroupMsgRemindSound(Uri sound) {
        groupMsgRemindSound = sound == null ? null : sound.toString();
    }

    public void setVideoSound(Uri sound) {
        videoSound = sound == null ? null : sound.toString();
    }

    /** An empty Uri until set. */
    public Uri getVideoSound() {
        return Uri.parse(videoSound == null ? "" : videoSound);
    }

    TIMOfflinePushSettings copy() {
        TIMOfflinePushSettings copy = new TIMOfflinePushSettings();
        copy.enabled = enabled;
        copy.c2cMsgRemindSound = c2cMsgRemindSound;
        copy.groupMsgRemindSound = groupMsgRemindSound;
        copy.videoSound = videoSound;
        return copy;
    }
}
