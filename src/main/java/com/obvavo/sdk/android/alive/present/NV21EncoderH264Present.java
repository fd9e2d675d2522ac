/*
 * Records camera NV21 frames into an MP4 file by passing each frame, after Nv21Converter, to an
 * H.264 MediaCodec encoder and writing the encoded output through a MediaMuxer. startVideoRecorder
 * creates the encoder and muxer, and encoderH264 is then called once per frame. The first
 * INFO_OUTPUT_FORMAT_CHANGED adds the video track, starts the muxer and starts the inherited
 * one-second timer. stopReleaseMediaRecorder, called directly or by the timer after maxDuration
 * seconds, sets the stopped flag, releases both objects and hands the file path to the view.
 */
package com.obvavo.sdk.android.alive.present;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.obvavo.sdk.android.alive.AliveDetectorApplication;
import com.obvavo.sdk.android.alive.camera.CameraHelper;
import com.obvavo.sdk.android.alive.constants.DetectState;
import com.obvavo.sdk.android.alive.constants.ResultEnum;
import com.obvavo.sdk.android.alive.interfaces.MediaRecorderView;
import com.obvavo.sdk.android.alive.interfaces.VideoPathListener;
import com.obvavo.sdk.android.alive.manager.CallbackManager;
import com.obvavo.sdk.android.alive.manager.UserConfigManager;
import com.obvavo.sdk.android.alive.utils.Nv21Converter;
import com.obvavo.sdk.android.base.tools.LogTool;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class NV21EncoderH264Present extends RecordTimerPresent implements IRecorderPresent {
    private MediaCodec encoder;
    private MediaMuxer muxer;
    private File outputFile;

    private int height;
    private int width;
    private MediaRecorderView recorderView;
    private int frameRate = 30;
    private AtomicBoolean stopped = new AtomicBoolean(false);

    public NV21EncoderH264Present(int height, int width, MediaRecorderView recorderView) {
        super(recorderView);
        this.height = height;
        this.width = width;
        this.recorderView = recorderView;
    }

    private int videoTrackIndex;

    private void generateOutputFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String fileName = "VID_" + timeStamp + ".mp4";
        outputFile = new File(AliveDetectorApplication.getContext().getFilesDir(), fileName);
    }

    private void initEncoder() {
        try {
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            // Five bits per pixel per second; for example, 640x480 gives 307200 * 5 = 1,536,000
            // bps.
            format.setInteger(MediaFormat.KEY_BIT_RATE, height * width * 5);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            // Each queued frame must be laid out as semi-planar YUV 4:2:0, the input format
            // declared here.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            // Requests a key frame every second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
        } catch (Exception e) {
            e.printStackTrace();
            CallbackManager.notifyError(String.valueOf(ResultEnum.VIDEO_PARSE_ERROR.getErrorCode()), ResultEnum.VIDEO_PARSE_ERROR.getErrorMsg());
        }
    }

    private void initMuxer() {
        // An existing muxer is reused, so only the first call chooses the output file.
        if (muxer == null) {
            try {
                // Falls back to a timestamped file in the app's files directory when the helper
                // returns null or throws.
                outputFile = CameraHelper.getOutputMediaFile(AliveDetectorApplication.getContext(), CameraHelper.MEDIA_TYPE_VIDEO);
                if (outputFile == null) {
                    generateOutputFile();
                }
            } catch (Exception e) {
                try {
                    generateOutputFile();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            try {
                // If construction fails, the muxer stays null.
                muxer = new MediaMuxer(outputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void deleteFileOnSuccess() {
        try {
            // With a registered VideoPathListener the file is handed over and kept; without one it
            // is deleted.
            if (outputFile != null && outputFile.exists()) {
                VideoPathListener pathListener = UserConfigManager.getInstance().getVideoPathListener();
                if(pathListener != null) {
                    pathListener.onVideoPath(outputFile.getAbsolutePath());
                } else {
                    boolean delete = outputFile.delete();
                    LogTool.d("NV21EncoderH264Present", "deleteFileOnSuccess() -> delete: " + delete);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int maxDuration;

    @Override
    public synchronized void encoderH264(int orientation, byte[] nv21){
        // stopReleaseMediaRecorder sets this flag, so frames that arrive after a stop are dropped
        // before they touch the released encoder.
        if (stopped.get()){
            return;
        }
        try {
            final byte[] data = Nv21Converter.convert(orientation, nv21, height, width);
            ByteBuffer[] inputBuffers = encoder.getInputBuffers();
            ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
            // A timeout of -1 blocks the calling thread until the encoder frees an input buffer.
            int inputBufferIndex = encoder.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                ((Buffer) inputBuffer).clear();
                inputBuffer.put(data);
                // Timestamps come from a monotonic clock, converted to microseconds.
                long presentationTimeUs = System.nanoTime() / 1000;
                encoder.queueInputBuffer(inputBufferIndex, 0, data.length, presentationTimeUs, 0);
            }
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // A timeout of 0 drains without waiting, so one call may write several packets or
            // none.
            int outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, 0);
            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                byte[] outData = new byte[bufferInfo.size];
                // get moves the position to the end, so position and limit are reset to
                // offset..offset+size before writeSampleData reads the packet.
                outputBuffer.get(outData);
                ((Buffer) outputBuffer).position(bufferInfo.offset);
                ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                muxer.writeSampleData(videoTrackIndex, outputBuffer, bufferInfo);
                encoder.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, 0);
            }

            // The drain loop ends on a negative index, and only the format-change signal adds the
            // track and starts the muxer. The timer therefore counts from the first encoded
            // output, not from startVideoRecorder.
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = encoder.getOutputFormat();
                videoTrackIndex = muxer.addTrack(newFormat);
                muxer.start();
                startTimer(maxDuration);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void releaseMediaRecorder() {
        // Only the timer stops here; the encoder and muxer stay open until
        // stopReleaseMediaRecorder.
        stopTimer();
    }

    @Override
    public void remove(){
        stopTimer();
        // If a stop happens later, finishWithResult runs on null, and the Throwable catch below
        // only logs it.
        recorderView = null;
    }

    @Override
    public void startVideoRecorder(int maxDuration) {
        this.maxDuration = maxDuration;
        // Clearing the flag lets a new recording accept frames again.
        stopped.set(false);
        initEncoder();
        initMuxer();
        DetectState.recordingStarted.set(true);
    }

    @Override
    public synchronized void stopReleaseMediaRecorder() {
        // Synchronized with encoderH264, so a frame being encoded finishes before the release; later
        // frames see stopped and return.
        stopped.set(true);
        try {
            encoder.stop();
            encoder.release();
            encoder = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            muxer.stop();
            muxer.release();
            muxer = null;
        } catch (RuntimeException e) {
            LogTool.d("NV21EncoderH264Present", "RuntimeException: mediaMuxer stop() is called immediately!");
            if (muxer != null) {
                muxer.release();
                muxer = null;
                outputFile.delete();
                CallbackManager.notifyError(String.valueOf(ResultEnum.VIDEO_PARSE_ERROR.getErrorCode()), ResultEnum.VIDEO_PARSE_ERROR.getErrorMsg());
            }
        }
        try {
            stopTimer();
            // After the error path above the file no longer exists, so no result is delivered.
            if(outputFile.exists()){
                recorderView.finishWithResult(outputFile.getAbsolutePath());
            }
        } catch (Throwable e) {
            LogTool.e("NV21EncoderH264Present", e.getMessage());
        }
    }
}
