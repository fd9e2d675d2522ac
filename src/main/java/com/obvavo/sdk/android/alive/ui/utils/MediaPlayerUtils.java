/*
 * Plays short sound files from the app's assets through one lazily created shared instance. Each
 * play call releases any player still held before starting a new one, so only one sound plays at a
 * time.
 */
package com.obvavo.sdk.android.alive.ui.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * 播放 assets 下的提示音，新的提示音打断正在播放的
 */
public class MediaPlayerUtils {
    private static final String TAG = "MediaPlayerUtils";

    private volatile static MediaPlayerUtils instance;
    private MediaPlayer mediaPlayer;

    public static MediaPlayerUtils getInstance() {
        if (instance == null) {
            synchronized (MediaPlayerUtils.class) {
                if (instance == null) {
                    instance = new MediaPlayerUtils();
                }
            }
        }
        return instance;
    }

    private MediaPlayerUtils() {
    }

    /**
     * @param assetPath assets 下的路径，如 online_blink_eyes.mp3
     */
    public synchronized void play(Context context, String assetPath) {
        // Releasing first stops the previous sound; the method is synchronized so two callers
        // cannot each create a player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // 提示音播放失败不影响检测
        try (AssetFileDescriptor fd = context.getAssets().openFd(assetPath)) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The player frees itself once the sound finishes.
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            // prepare is synchronous and blocks the calling thread while the file is loaded; start
            // follows once it returns.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // Any failure, such as a missing asset, an asset stored compressed that openFd cannot
            // map, or an unsupported format, is only logged.
            Log.e(TAG, "play " + assetPath + ": " + e);
        }
    }
}
