/*
 * Finds faces in NV21 preview frames and gates the detection flow on them. detect runs once per
 * frame. While recording it forwards the frame, and while an action request is pending it drops
 * it. Otherwise it calls countFaces, reports face presence and a tip through CallbackManager, and
 * sets the DetectState flags and calls onFaceReady after READY_FRAMES frames in a row with exactly
 * one near face. countFaces samples the frame onto an upright grid, flood-fills skin regions,
 * filters them by shape and by hasEyes, and splits them into near and far by width.
 */
package com.obvavo.sdk.android.alive.api2;

import android.hardware.Camera;

import com.obvavo.sdk.android.alive.AliveDetectorApplication;
import com.obvavo.sdk.android.alive.camera.Camera1Api;
import com.obvavo.sdk.android.alive.constants.DetectState;
import com.obvavo.sdk.android.alive.entity.SdkConfiguration;
import com.obvavo.sdk.android.alive.interfaces.FrameListener;
import com.obvavo.sdk.android.alive.manager.CallbackManager;
import com.obvavo.sdk.android.alive.manager.UserConfigManager;
import com.obvavo.sdk.android.base.tools.SpTool;

import java.util.ArrayDeque;

/**
 * Finds faces in NV21 preview frames from their pixels: skin-coloured regions (by chroma) that are
 * face-shaped and hold a pair of dark eye spots in their upper half. A single face seen in
 * READY_FRAMES checked frames in a row is ready; from then on frames go to the recorder.
 */
public class FaceDetectApiModel {
    private static volatile FaceDetectApiModel instance;

    /**
     * 连续几帧检测到一张人脸后就绪
     */
    private static final int READY_FRAMES = 3;

    /**
     * 网格的长边格数 (每格取一个像素)
     */
    private static final int GRID = 96;

    /**
     * Count of consecutive qualifying frames. Any frame without exactly one near face resets it to
     * zero, and so does reaching READY_FRAMES.
     */
    private int faceFrames;
    /**
     * Last reported face state. It is null until the first checked frame, so that frame always
     * calls notifyFaceStateChanged; later frames call it only when the state flips.
     */
    private Boolean hasFace;

    private FaceDetectApiModel() {
    }

    public static FaceDetectApiModel getInstance() {
        if (instance == null) {
            synchronized (FaceDetectApiModel.class) {
                if (instance == null) {
                    instance = new FaceDetectApiModel();
                }
            }
        }
        return instance;
    }

    /**
     * 检测一帧: 录制中交给 onFrame, 等待随机动作时丢弃, 否则找人脸并在就绪时回调 onFaceReady
     */
    public void detect(byte[] yuvFrame, FrameListener listener) {
        // Once the recorder has started, every frame goes to onFrame and marks recording, skipping
        // the face checks.
        if (DetectState.recordingStarted.get()) {
            DetectState.recording.set(true);
            listener.onFrame(yuvFrame);
            return;
        }
        // Set when the face became ready, so frames before the recorder starts are dropped without
        // touching faceFrames.
        if (DetectState.requesting.get()) {
            return;
        }
        Camera.Size size = Camera1Api.getInstance().getPreviewSize();
        // The image orientation saved by CameraHelper.setCameraDisplayOrientation, or 270 if none
        // was saved.
        int orientation = SpTool.getInt(AliveDetectorApplication.getContext(), "alive_detected_orientation", 270);
        SdkConfiguration configuration = UserConfigManager.getInstance().getAliveDetectedConfig();
        float distance = configuration != null ? configuration.getDistance() : 3f;
        int[] faces = countFaces(yuvFrame, size.width, size.height, orientation, distance);

        // Ready only with one near face and no far one. For example {1, 1} fails and shows the
        // too-far tip, because the multi-face tip needs more than one near face.
        boolean face = faces[0] == 1 && faces[1] == 0;
        if (hasFace == null || hasFace != face) {
            hasFace = face;
            CallbackManager.notifyFaceStateChanged(face);
        }
        if (!face) {
            faceFrames = 0;
            if (faces[0] > 1) {
                CallbackManager.notifyStateTip("\u8bf7\u4fdd\u6301\u753b\u9762\u4e2d\u53ea\u6709\u4e00\u5f20\u4eba\u8138");
            } else if (faces[1] > 0) {
                CallbackManager.notifyStateTip("\u8bf7\u9760\u8fd1\u4e00\u70b9");
            } else {
                CallbackManager.notifyStateTip("\u8bf7\u5c06\u4eba\u8138\u79fb\u5165\u6846\u5185");
            }
            return;
        }
        // With READY_FRAMES at 3, the first two qualifying frames show the hold-still tip and the
        // third goes on to readiness.
        if (++faceFrames < READY_FRAMES) {
            CallbackManager.notifyStateTip("\u8bf7\u4fdd\u6301\u4e0d\u52a8");
            return;
        }
        // The flags are set before the callbacks, so the next frame is already dropped by the
        // requesting check.
        faceFrames = 0;
        DetectState.running.set(true);
        DetectState.detecting.set(true);
        DetectState.requesting.set(true);
        CallbackManager.notifyFaceReady();
        listener.onFaceReady();
    }

    /**
     * @return { 足够近的人脸数, 太远 (宽度不到画面宽 1/distance) 的人脸数 }
     */
    static int[] countFaces(byte[] nv21, int width, int height, int orientation, float distance) {
        // Sample stride, rounded up, so the long side spans at most GRID cells. A 640x480 frame
        // gives step (640+95)/96 = 7, so cols is 91 and rows is 68.
        int step = Math.max(1, (Math.max(width, height) + GRID - 1) / GRID);
        int cols = width / step;
        int rows = height / step;
        // For 90 or 270 the grid is transposed so faces stand upright. With 270, the 91x68 sample
        // field becomes gw 68 by gh 91.
        boolean swap = orientation == 90 || orientation == 270;
        // 正向 (人脸朝上) 的网格
        int gw = swap ? rows : cols;
        int gh = swap ? cols : rows;
        int[] luma = new int[gw * gh];
        boolean[] skin = new boolean[gw * gh];
        int frameSize = width * height;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int x = c * step;
                int y = r * step;
                // NV21 chroma follows the luma plane as interleaved V,U pairs at half resolution,
                // with one chroma row of width bytes per two pixel rows. So V is at uv and U at
                // uv+1.
                int uv = frameSize + (y / 2) * width + (x / 2) * 2;
                int cr = nv21[uv] & 0xff;
                int cb = nv21[uv + 1] & 0xff;
                int gx;
                int gy;
                // Maps camera cell (c, r) into the upright grid. With 270, camera row r becomes
                // column gx = r and camera column c becomes row cols-1-c.
                switch (orientation) {
                    case 90:
                        gx = rows - 1 - r;
                        gy = c;
                        break;
                    case 180:
                        gx = cols - 1 - c;
                        gy = rows - 1 - r;
                        break;
                    case 270:
                        gx = r;
                        gy = cols - 1 - c;
                        break;
                    default:
                        gx = c;
                        gy = r;
                        break;
                }
                int i = gy * gw + gx;
                luma[i] = nv21[y * width + x] & 0xff;
                skin[i] = cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
            }
        }
        int near = 0;
        int far = 0;
        boolean[] seen = new boolean[gw * gh];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        // Each unvisited skin cell seeds a breadth-first fill over 4-connected neighbours. A cell
        // is marked seen when it is queued, so each cell is handled once.
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start] || seen[start]) {
                continue;
            }
            // 一块相连的肤色区域
            int area = 0;
            long lumaSum = 0;
            int left = gw;
            int right = -1;
            int top = gh;
            int bottom = -1;
            seen[start] = true;
            queue.add(start);
            while (!queue.isEmpty()) {
                int i = queue.poll();
                int x = i % gw;
                int y = i / gw;
                area++;
                lumaSum += luma[i];
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
                // A neighbour across a grid edge becomes -1, so the fill never wraps from the end
                // of one row to the start of the next.
                int[] next = {x > 0 ? i - 1 : -1, x < gw - 1 ? i + 1 : -1, y > 0 ? i - gw : -1, y < gh - 1 ? i + gw : -1};
                for (int n : next) {
                    if (n >= 0 && skin[n] && !seen[n]) {
                        seen[n] = true;
                        queue.add(n);
                    }
                }
            }
            int w = right - left + 1;
            int h = bottom - top + 1;
            // 太小的区域, 不像脸的形状 (高宽比, 填充率)
            if (area < 30 || h < w * 0.9 || h > w * 2.0 || area < w * h * 0.45) {
                continue;
            }
            if (!hasEyes(luma, skin, gw, left, right, top, h, (int) (lumaSum / area))) {
                continue;
            }
            // A region narrower than 1/distance of the grid width counts as far. With gw 68 and
            // distance 3, w 22 gives 66 < 68 and is far, while w 23 is near.
            if (w * distance < gw) {
                far++;
            } else {
                near++;
            }
        }
        return new int[]{near, far};
    }

    /**
     * 区域上半部 (15% 到 55% 高) 的左右两半各有被肤色围住 (上下左右都有肤色) 且比肤色暗得多的点,
     * 中线上 (鼻梁) 没有: 两只眼睛, 而不是一张横跨中线的嘴
     */
    private static boolean hasEyes(int[] luma, boolean[] skin, int gw, int left, int right, int top, int h, int skinLuma) {
        int middle = (left + right) / 2;
        int leftEye = 0;
        int rightEye = 0;
        int bridge = 0;
        // Scans rows 15% to 55% down the box; for example top 10 and h 40 scans rows 16 to 32.
        // Edge columns are skipped because they cannot have skin on both sides.
        for (int y = top + h * 15 / 100; y <= top + h * 55 / 100; y++) {
            for (int x = left + 1; x < right; x++) {
                int i = y * gw + x;
                // A candidate is a non-skin cell darker than 60% of the region's mean luma (below
                // 90 for a mean of 150) with skin on all four sides. Cells in the exact middle
                // column count as bridge, and any bridge cell rejects the region.
                if (skin[i] || luma[i] >= skinLuma * 0.6 || !enclosed(skin, gw, left, right, top, top + h - 1, x, y)) {
                    continue;
                }
                if (x < middle) {
                    leftEye++;
                } else if (x > middle) {
                    rightEye++;
                } else {
                    bridge++;
                }
            }
        }
        return leftEye > 0 && rightEye > 0 && bridge == 0;
    }

    /**
     * Looks along the row and the column through (x, y), inside the box, for any skin cell on each
     * side. Skin cells of other regions inside the box count too, and each scan stops at its first
     * hit.
     */
    private static boolean enclosed(boolean[] skin, int gw, int left, int right, int top, int bottom, int x, int y) {
        boolean l = false;
        boolean r = false;
        boolean u = false;
        boolean d = false;
        for (int i = left; i < x && !l; i++) {
            l = skin[y * gw + i];
        }
        for (int i = x + 1; i <= right && !r; i++) {
            r = skin[y * gw + i];
        }
        for (int i = top; i < y && !u; i++) {
            u = skin[i * gw + x];
        }
        for (int i = y + 1; i <= bottom && !d; i++) {
            d = skin[i * gw + x];
        }
        return l && r && u && d;
    }
}
