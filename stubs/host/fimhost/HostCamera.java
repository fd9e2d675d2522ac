// The host's stand-in (Android and the Dart side): see README, "Starting it".
package fimhost;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's camera: its sensor keeps its orientation when the app turns the preview display
 * (Robolectric's camera writes the display orientation into the camera's info).
 */
@Implements(Camera.class)
public class HostCamera extends ShadowCamera {
    @Implementation
    @Override
    protected void setDisplayOrientation(int degrees) {
        int id = ReflectionHelpers.getField(this, "id");
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        super.setDisplayOrientation(degrees);
        ShadowCamera.addCameraInfo(id, info);
    }
}
