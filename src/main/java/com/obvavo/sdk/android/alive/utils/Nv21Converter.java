package com.obvavo.sdk.android.alive.utils;

/**
 * 把相机的 NV21 帧转为编码器的 NV12 (COLOR_FormatYUV420SemiPlanar) 并按图像方向旋转
 */
public class Nv21Converter {

    /**
     * @param rotation 顺时针旋转角度 (0, 90, 180, 270), 其他值不旋转
     * @param nv21     NV21 帧
     * @param width    帧宽
     * @param height   帧高
     * @return NV12 帧, 旋转 90/270 度时宽高互换
     */
    public static byte[] convert(int rotation, byte[] nv21, int width, int height) {
        byte[] out = new byte[nv21.length];
        int frameSize = width * height;
        int outWidth = (rotation == 90 || rotation == 270) ? height : width;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out[target(rotation, x, y, width, height, outWidth)] = nv21[y * width + x];
            }
        }
        int uvWidth = width / 2;
        int uvHeight = height / 2;
        for (int y = 0; y < uvHeight; y++) {
            for (int x = 0; x < uvWidth; x++) {
                int source = frameSize + y * width + x * 2;
                int target = frameSize + target(rotation, x, y, uvWidth, uvHeight, outWidth / 2) * 2;
                // NV21 是 V 在前, NV12 是 U 在前
                out[target] = nv21[source + 1];
                out[target + 1] = nv21[source];
            }
        }
        return out;
    }

    /**
     * 点 (x, y) 顺时针旋转后在输出平面里的下标
     */
    private static int target(int rotation, int x, int y, int width, int height, int outWidth) {
        switch (rotation) {
            case 90:
                return x * outWidth + (height - 1 - y);
            case 180:
                return (height - 1 - y) * outWidth + (width - 1 - x);
            case 270:
                return (width - 1 - x) * outWidth + y;
            default:
                return y * outWidth + x;
        }
    }
}
