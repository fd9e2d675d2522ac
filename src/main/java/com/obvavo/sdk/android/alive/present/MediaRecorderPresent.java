/*
 * Records the detection video with MediaRecorder, which takes frames directly from the Camera1
 * camera, so preview frames are not encoded here. startVideoRecorder unlocks the camera,
 * configures and starts the recorder, sets recordingStarted and starts the inherited timer.
 * stopReleaseMediaRecorder stops only once, relocks the camera and hands the file path to the
 * view. deleteFileOnSuccess then passes the file to a VideoPathListener or deletes it.
 */
package com.obvavo.sdk.android.alive.present;

import android.hardware.Camera;
import android.media.MediaRecorder;

import com.obvavo.sdk.android.alive.AliveDetectorApplication;
import com.obvavo.sdk.android.alive.camera.Camera1Api;
import com.obvavo.sdk.android.alive.camera.CameraHelper;
import com.obvavo.sdk.android.alive.constants.DetectState;
import com.obvavo.sdk.android.alive.interfaces.MediaRecorderView;
import com.obvavo.sdk.android.alive.interfaces.VideoPathListener;
import com.obvavo.sdk.android.alive.manager.UserConfigManager;
import com.obvavo.sdk.android.base.tools.LogTool;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records the camera with MediaRecorder (below API 26, where the NV21 encoder is not used). The
 * camera is unlocked for the recorder and locked again when recording stops.
 */
public class MediaRecorderPresent extends RecordTimerPresent implements IRecorderPresent {
    private MediaRecorder mediaRecorder;
    private File outputFile;
    private final int width;
    private final int height;
    private MediaRecorderView recorderView;
    /**
     * True while no recording is active. It starts true, so a stop before any successful start
     * does nothing, and getAndSet lets only one of several concurrent stops run.
     */
    private final AtomicBoolean stopped = new AtomicBoolean(true);

    public MediaRecorderPresent(int width, int height, MediaRecorderView recorderView) {
        super(recorderView);
        this.width = width;
        this.height = height;
        this.recorderView = recorderView;
    }

    @Override
    public void startVideoRecorder(int maxDuration) {
        Camera camera = Camera1Api.getInstance().getCamera();
        if (camera == null) {
            return;
        }
        try {
            outputFile = CameraHelper.getOutputMediaFile(AliveDetectorApplication.getContext(), CameraHelper.MEDIA_TYPE_VIDEO);
            if (outputFile == null) {
                outputFile = new File(AliveDetectorApplication.getContext().getFilesDir(), "VID_" + System.currentTimeMillis() + ".mp4");
            }
            // The camera must be unlocked before MediaRecorder.setCamera; releaseMediaRecorder
            // locks it again.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoSize(width, height);
            // About 5 bits per pixel per second; 640x480 gives 1,536,000 bps.
            mediaRecorder.setVideoEncodingBitRate(width * height * 5);
            mediaRecorder.setOrientationHint(270);
            mediaRecorder.setOutputFile(outputFile.getPath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            // The flags change only after start succeeds. A failed start leaves stopped true and
            // recordingStarted untouched.
            stopped.set(false);
            DetectState.recordingStarted.set(true);
            startTimer(maxDuration);
        } catch (Exception e) {
            LogTool.e("MediaRecorderPresent", "startVideoRecorder() -> Exception: " + e);
            // On failure the recorder is reset and released and the camera is relocked. No
            // callback reaches the view.
            releaseMediaRecorder();
        }
    }

    /**
     * MediaRecorder 直接从相机取帧, 预览帧不用编码
     */
    @Override
    public void encoderH264(int orientation, byte[] nv21) {
    }

    @Override
    public void stopReleaseMediaRecorder() {
        if (stopped.getAndSet(true)) {
            return;
        }
        stopTimer();
        try {
            // stop throws RuntimeException when no valid data was recorded, for example when it is
            // called right after start. The error is only logged, and the exists check below
            // decides whether the view is told.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            LogTool.d("MediaRecorderPresent", "RuntimeException: mediaRecorder stop() is called immediately!");
        }
        releaseMediaRecorder();
        // The view is told only while it is still attached and the output file exists.
        if (recorderView != null && outputFile != null && outputFile.exists()) {
            recorderView.finishWithResult(outputFile.getAbsolutePath());
        }
    }

    @Override
    public void releaseMediaRecorder() {
        stopTimer();
        if (mediaRecorder != null) {
            // reset returns the recorder to idle before release, and relocking hands the camera
            // back to this process for preview.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            Camera camera = Camera1Api.getInstance().getCamera();
            if (camera != null) {
                camera.lock();
            }
        }
    }

    @Override
    public void deleteFileOnSuccess() {
        if (outputFile == null || !outputFile.exists()) {
            return;
        }
        // If a VideoPathListener is registered, it receives the path and the file is kept.
        // Otherwise the file is deleted.
        VideoPathListener pathListener = UserConfigManager.getInstance().getVideoPathListener();
        if (pathListener != null) {
            pathListener.onVideoPath(outputFile.getAbsolutePath());
        } else {
            LogTool.d("MediaRecorderPresent", "deleteFileOnSuccess() -> delete: " + outputFile.delete());
        }
    }

    @Override
    public void remove() {
        // Detaches the view so a later stop does not call finishWithResult. The recorder itself is
        // not released here.
        stopTimer();
        recorderView = null;
    }
}
