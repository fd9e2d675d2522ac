/*
 * Camera helpers for recording. setCameraDisplayOrientation turns the preview to match the screen
 * and saves the frame's image orientation under alive_detected_orientation, which
 * FaceDetectApiModel reads. getOptimalSize picks a preview size for the view, getOutputMediaFile
 * names the recording file, and convertFileToByteArray reads a whole file into memory.
 */
package com.obvavo.sdk.android.alive.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Surface;

import com.obvavo.sdk.android.base.tools.SpTool;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 相机相关工具
 */
public class CameraHelper {

    /**
     * getOutputMediaFile 的视频类型
     */
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * 按屏幕方向设置预览角度, 并保存预览帧的图像方向 (Camera1Api 读取, 默认 270)
     *
     * @param activity 预览页面
     * @param cameraId 相机 id
     * @param camera   已打开的相机
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Screen rotation in degrees. Any rotation other than 90, 180 or 270 is treated as 0.
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int imageOrientation;
        int displayOrientation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera example: sensor 270 with screen 0 gives image orientation 270 and
            // display orientation (360-270)%360 = 90.
            imageOrientation = (info.orientation + degrees) % 360;
            // 前置相机预览是镜像的
            displayOrientation = (360 - imageOrientation) % 360;
        } else {
            // Back camera: adding 360 keeps the result non-negative. Sensor 90 with screen 90
            // gives 0.
            imageOrientation = (info.orientation - degrees + 360) % 360;
            displayOrientation = imageOrientation;
        }
        camera.setDisplayOrientation(displayOrientation);
        // Stored through the application context. FaceDetectApiModel reads it back, with 270 as
        // its default.
        SpTool.putInt(activity.getApplicationContext(), "alive_detected_orientation", imageOrientation);
    }

    /**
     * 读取整个文件
     */
    public static byte[] convertFileToByteArray(String path) throws IOException {
        // Loads the whole file into one array. IO errors propagate to the caller.
        return Files.readAllBytes(new File(path).toPath());
    }

    /**
     * 在应用的外部文件目录 (Movies) 下按时间生成视频文件
     *
     * @param type 只支持 MEDIA_TYPE_VIDEO
     * @return 文件, 外部存储不可用或类型不支持时为 null
     */
    public static File getOutputMediaFile(Context context, int type) {
        if (type != MEDIA_TYPE_VIDEO) {
            return null;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        // Only the path is built and no file is created. Two calls within the same second give the
        // same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        return new File(dir, "VID_" + timeStamp + ".mp4");
    }

    /**
     * 选择与预览控件宽高比最接近 (相差 0.1 以内再比短边) 的预览尺寸
     *
     * @param sizes  相机支持的预览尺寸
     * @param width  预览控件宽
     * @param height 预览控件高
     * @return 最合适的尺寸, 无可选尺寸时为 null
     */
    public static Camera.Size getOptimalSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int shortSide = Math.min(width, height);
        // 控件还没有尺寸时按 4:3
        double targetRatio = shortSide > 0 ? (double) Math.max(width, height) / shortSide : 4.0 / 3;
        Camera.Size optimal = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            // The first pass keeps sizes within 0.1 of the target ratio and picks the one whose
            // short side is closest. With a 1080x1920 view, 1280x720 (diff 360) loses to 1920x1080
            // (diff 0).
            if (Math.abs(ratio - targetRatio) > 0.1) {
                continue;
            }
            int diff = Math.abs(Math.min(size.width, size.height) - shortSide);
            if (diff < minDiff) {
                optimal = size;
                minDiff = diff;
            }
        }
        // Reached only when no size was within 0.1, so minDiff is still MAX_VALUE and this pass
        // takes the closest ratio. On a tie, the earlier size is kept.
        if (optimal == null) {
            for (Camera.Size size : sizes) {
                double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
                if (Math.abs(ratio - targetRatio) < minDiff) {
                    optimal = size;
                    minDiff = Math.abs(ratio - targetRatio);
                }
            }
        }
        return optimal;
    }
}
