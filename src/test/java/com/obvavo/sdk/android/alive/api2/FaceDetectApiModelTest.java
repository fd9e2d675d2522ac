package com.obvavo.sdk.android.alive.api2;

import static org.junit.Assert.assertArrayEquals;

import com.obvavo.sdk.android.alive.utils.Nv21Converter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fimhost.AliveCommands;

/**
 * The face finder's rules on frames as the front camera (270 degrees) gives them, and the turn
 * that the recorder gives those frames.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceDetectApiModelTest {

    @Test
    public void countsFacesWithEyesTheRightWayUpAndNearEnough() {
        byte[] one = AliveCommands.frame("face", 640, 480, 0);
        assertArrayEquals(new int[]{1, 0}, FaceDetectApiModel.countFaces(one, 640, 480, 270, 3f));
        assertArrayEquals(new int[]{2, 0}, FaceDetectApiModel.countFaces(AliveCommands.frame("two", 320, 240, 1), 320, 240, 270, 3f));
        assertArrayEquals(new int[]{0, 0}, FaceDetectApiModel.countFaces(AliveCommands.frame("none", 320, 240, 0), 320, 240, 270, 3f));
        // read the wrong way up the eyes are in the lower half: no face
        assertArrayEquals(new int[]{0, 0}, FaceDetectApiModel.countFaces(one, 640, 480, 90, 3f));
        // a face narrower than the frame's width over the distance is too far
        assertArrayEquals(new int[]{0, 1}, FaceDetectApiModel.countFaces(one, 640, 480, 270, 1.5f));
        // a skin-coloured oval without eyes is no face
        byte[] noEyes = one.clone();
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                if ((one[y * 640 + x] & 0xff) < 100) {
                    // eyes and mouth painted over with skin
                    int uv = 640 * 480 + (y / 2) * 640 + (x / 2) * 2;
                    noEyes[y * 640 + x] = (byte) 175;
                    noEyes[uv] = (byte) 155;
                    noEyes[uv + 1] = (byte) 105;
                }
            }
        }
        assertArrayEquals(new int[]{0, 0}, FaceDetectApiModel.countFaces(noEyes, 640, 480, 270, 3f));
    }

    @Test
    public void theRecorderTurnsNv21IntoUprightNv12() {
        // 4x2 luma 0..7, one chroma row: V0 U0 V1 U1
        byte[] nv21 = {0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 20, 21};
        assertArrayEquals(new byte[]{3, 7, 2, 6, 1, 5, 0, 4, 21, 20, 11, 10}, Nv21Converter.convert(270, nv21, 4, 2));
        assertArrayEquals(new byte[]{4, 0, 5, 1, 6, 2, 7, 3, 11, 10, 21, 20}, Nv21Converter.convert(90, nv21, 4, 2));
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 11, 10, 21, 20}, Nv21Converter.convert(0, nv21, 4, 2));
    }
}
