// The host's stand-in (Android and the Dart side): see README, "Starting it".
package fimhost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.obvavo.sdk.android.alive.api.AliveDetectedListener;
import com.obvavo.sdk.android.alive.api.AliveManager;
import com.obvavo.sdk.android.alive.camera.Camera1Api;
import com.obvavo.sdk.android.alive.camera.CameraHelper;
import com.obvavo.sdk.android.alive.entity.OnlineAliveBean;
import com.obvavo.sdk.android.alive.entity.SdkConfiguration;
import com.obvavo.sdk.android.alive.interfaces.IAliveDetectedListener;
import com.obvavo.sdk.android.alive.interfaces.IVideoUploadListener;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The liveness engine's commands (`alive ...`): the device's camera (Robolectric's, a front camera
 * at 270 degrees) fed with frames from a file, a preview surface for the engine, and the host's
 * side of AliveManager's calls, whose callbacks are printed as `alive EVENT ...`.
 */
public class AliveCommands {
    /** The events printed so far, and how many of them a wait has used. */
    static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    static int waited;
    static String lastToken = "";

    static {
        HostSession.COMMANDS.put("alive", (host, argument) -> {
            String[] words = argument.trim().split("\\s+", 2);
            String rest = words.length > 1 ? words[1].trim() : "";
            device();
            switch (words[0]) {
                case "grant":
                case "deny":
                    permissions(host, words[0], rest);
                    break;
                case "network": {
                    ConnectivityManager manager = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
                    shadowOf(manager).setActiveNetworkInfo(rest.equals("off") ? null : ShadowNetworkInfo.newInstance(
                            android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
                    HostSession.print("ok alive network " + rest);
                    break;
                }
                case "token": {
                    String[] keys = rest.split("\\s+");
                    AliveManager.getInstance().getToken(keys[0], keys.length > 1 ? keys[1] : "", listener("token", true));
                    await("token", 15);
                    break;
                }
                case "match": {
                    String[] fields = rest.split("\\s+", 3);
                    AliveManager.getInstance().faceAliveMatch(token(fields[0]), fields[1], fields.length > 2 ? fields[2] : "", listener("match", false));
                    await("match", 15);
                    break;
                }
                case "start":
                    start(host, rest);
                    break;
                case "net-config": {
                    // URL KEY SECRET; "server" as URL is the stand-in server's own address
                    String[] config = (rest + "  ").split(" ", 3);
                    AliveManager.getInstance().setNetConfig(config[0].equals("server") ? sdkserver.SdkServer.start() : config[0], config[1], config[2].trim());
                    HostSession.print("ok alive net-config " + com.obvavo.sdk.android.alive.constants.RequestUrls.getGetTokenServerUrl());
                    break;
                }
                case "retry":
                    AliveManager.getInstance().tryAgain(token(rest));
                    HostSession.print("ok alive retry");
                    break;
                case "keep":
                    AliveManager.getInstance().setVideoPathListener(rest.equals("off") ? null : path ->
                            event("video " + path + " " + new File(path).length() + " bytes"));
                    HostSession.print("ok alive keep " + rest);
                    break;
                case "upload":
                    upload(rest);
                    break;
                case "makeframes":
                    makeFrames(rest.split("\\s+"));
                    break;
                case "frames":
                    frames(rest.split("\\s+"));
                    break;
                case "wait": {
                    String[] wait = rest.split("\\s+");
                    if (wait[0].matches("\\d+")) {
                        pass(Integer.parseInt(wait[0]) * 1000L);
                        HostSession.print("ok alive wait " + wait[0]);
                    } else {
                        await(wait[0], wait.length > 1 ? Integer.parseInt(wait[1]) : 30);
                    }
                    break;
                }
                default:
                    throw new IllegalArgumentException("unknown alive command " + words[0]);
            }
        });
    }

    /**
     * The device: cameras, a back one at 90 degrees and a front one at 270 as phones have them, and
     * a video encoder whose buffers hold a preview frame (Robolectric's codec copies its input).
     */
    public static void device() {
        int frameSize = 1280 * 720 * 3 / 2;
        // The encoder registered here copies each input buffer straight to its output, so recorded
        // video holds raw NV21 preview frames of 1280x720 size or less, not the compressed AVC
        // stream a real encoder produces.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(frameSize, frameSize, (in, out) -> out.put(in)));
        if (Camera.getNumberOfCameras() == 0) {
            for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                info.facing = facing;
                info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
                ShadowCamera.addCameraInfo(facing, info);
            }
        }
    }

    static void event(String line) {
        events.add(line);
        HostSession.print("alive " + line);
    }

    /** Lets the app run for a while in real time (the engine's timers and requests are real). */
    static void pass(long millis) throws InterruptedException {
        HostSession.pass(millis);
    }

    /** Waits until an event of that name has come (one not used by an earlier wait). */
    static void await(String name, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            pass(20);
            synchronized (events) {
                for (int i = waited; i < events.size(); i++) {
                    if (events.get(i).split(" ")[0].equals(name)) {
                        waited = i + 1;
                        return;
                    }
                }
            }
            if (System.currentTimeMillis() > end) {
                HostSession.print("alive wait " + name + ": not in " + seconds + " s");
                return;
            }
        }
    }

    /** "-" is the last token that `alive token` got. */
    static String token(String token) {
        return token.isEmpty() || token.equals("-") ? lastToken : token;
    }

    static AliveDetectedListener listener(String name, boolean keep) {
        return new AliveDetectedListener() {
            @Override
            public void success(String data) {
                if (keep) {
                    lastToken = data;
                }
                event(name + " ok " + data);
            }

            @Override
            public void fail(String code, String msg) {
                event(name + " fail " + code + " " + msg);
            }
        };
    }

    static void permissions(HostSession host, String verb, String names) {
        List<String> permissions = new ArrayList<>();
        for (String name : names.split("[,\\s]+")) {
            permissions.add(name.equals("camera") ? Manifest.permission.CAMERA
                    : name.equals("storage") ? Manifest.permission.WRITE_EXTERNAL_STORAGE : name);
        }
        String[] array = permissions.toArray(new String[0]);
        if (verb.equals("grant")) {
            shadowOf(host.app()).grantPermissions(array);
        } else {
            shadowOf(host.app()).denyPermissions(array);
        }
        HostSession.print("ok alive " + verb + " " + permissions);
    }

    /**
     * start [TOKEN|-] [CONFIG_JSON]: what a detection screen does with AliveManager: start with a
     * configuration (this screen, a preview surface of its own), tryAgain on resume, then hand the
     * preview surface to bindSurfaceHolder.
     */
    static void start(HostSession host, String argument) {
        String token = argument.startsWith("{") ? "" : argument.split("\\s+")[0];
        String json = argument.contains("{") ? argument.substring(argument.indexOf('{')) : "{}";
        JSONObject config;
        try {
            config = new JSONObject(json);
        } catch (Exception e) {
            throw new IllegalArgumentException("bad configuration " + json);
        }
        Activity activity = host.current();
        SurfaceView preview = new SurfaceView(activity);
        activity.addContentView(preview, new FrameLayout.LayoutParams(480, 640));
        SdkConfiguration configuration = new SdkConfiguration.Builder()
                .setAuthToken(token(token))
                .setActionSize(config.optInt("actionSize", 1))
                .setActionSecond(config.optInt("actionSecond", 2))
                .setSecurityLevel(config.optInt("securityLevel", 0))
                .setTimeout(config.optInt("timeout", 30))
                .setDistance((float) config.optDouble("distance", 3))
                .setActivity(activity)
                .setICameraConfig(camera -> {
                    Camera.Parameters parameters = camera.getParameters();
                    Camera.Size size = CameraHelper.getOptimalSize(parameters.getSupportedPreviewSizes(), preview.getWidth(), preview.getHeight());
                    parameters.setPreviewSize(size.width, size.height);
                    camera.setParameters(parameters);
                    return size;
                })
                .build();
        AliveManager.getInstance().start(configuration, new IAliveDetectedListener() {
            @Override
            public void onReady() {
                event("ready");
            }

            @Override
            public void onReceivedActions(List<OnlineAliveBean> actions) {
                StringBuilder line = new StringBuilder("actions");
                for (OnlineAliveBean action : actions) {
                    line.append(' ').append(action.getCode()).append(':').append(action.getMessage());
                }
                event(line.toString());
            }

            @Override
            public void onActionChanged(int index) {
                event("action " + index);
            }

            @Override
            public void onStateTipChanged(String tip) {
                event("tip " + tip);
            }

            @Override
            public void onFaceStateChanged(boolean hasFace) {
                event("face " + hasFace);
            }

            @Override
            public void onFaceReady() {
                event("face-ready");
            }

            @Override
            public void onStartDetect() {
                event("start-detect");
            }

            @Override
            public void onDetectComplete() {
                event("detect-complete");
            }

            @Override
            public void onPassed(String data) {
                event("passed " + data);
            }

            @Override
            public void onError(String errorCode, String msg) {
                event("error " + errorCode + " " + msg);
            }

            @Override
            public void onOverTime() {
                event("overtime");
            }
        });
        AliveManager.getInstance().tryAgain(token(token));
        AliveManager.getInstance().bindSurfaceHolder(preview.getHolder());
        Camera camera = Camera1Api.getInstance().getCamera();
        HostSession.print("ok alive start " + (camera != null && shadowOf(camera).isPreviewing()
                ? "previewing " + camera.getParameters().getPreviewSize().width + "x" + camera.getParameters().getPreviewSize().height
                : "no preview"));
    }

    /**
     * upload DIR|off: the host uploads each recorded video itself (IVideoRecordListener): it copies
     * it into DIR and hands the engine the copy's address.
     */
    static void upload(String dir) {
        if (dir.equals("off")) {
            AliveManager.getInstance().setIVideoRecordListener(null);
        } else {
            AliveManager.getInstance().setIVideoRecordListener((filePath, uploadListener) -> {
                File target = new File(dir, new File(filePath).getName());
                try {
                    Files.copy(new File(filePath).toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    event("upload failed " + e);
                    uploadListener.onFailed(500, "upload failed: " + e);
                    return;
                }
                event("upload " + target.toURI());
                uploadListener.onSuccess(target.toURI().toString());
            });
        }
        HostSession.print("ok alive upload " + dir);
    }

    /**
     * frames FILE [N]: feeds N frames (default: all in the file, repeated as needed) to the open
     * camera's preview callback at 30 a second while it previews, as the device would; frames of
     * another size than the preview are scaled to it.
     */
    static void frames(String[] args) throws Exception {
        Camera camera = Camera1Api.getInstance().getCamera();
        if (camera == null) {
            throw new IllegalStateException("no open camera");
        }
        ShadowCamera shadow = shadowOf(camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        List<byte[]> frames = new ArrayList<>();
        int width;
        int height;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(args[0])))) {
            String[] header = readLine(in).split(" ");
            if (!header[0].equals("NV21")) {
                throw new IllegalArgumentException("not an NV21 frames file");
            }
            width = Integer.parseInt(header[1]);
            height = Integer.parseInt(header[2]);
            byte[] frame = new byte[width * height * 3 / 2];
            while (in.read(frame, 0, 1) == 1) {
                in.readFully(frame, 1, frame.length - 1);
                frames.add(scale(frame, width, height, size.width, size.height));
                frame = new byte[frame.length];
            }
        }
        int count = args.length > 1 ? Integer.parseInt(args[1]) : frames.size();
        int fed = 0;
        // Frames reach the preview callback only when this loop pushes them, one for each 33 ms
        // pass, not from a sensor as on a device; the loop ends early once the shadow camera stops
        // previewing.
        while (fed < count && shadow.isPreviewing()) {
            shadow.invokePreviewCallback(frames.get(fed % frames.size()));
            fed++;
            pass(33);
        }
        HostSession.print("ok alive frames " + fed + " of " + count + " at " + size.width + "x" + size.height
                + (fed < count ? " (preview stopped)" : ""));
    }

    static String readLine(DataInputStream in) throws Exception {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            line.append((char) c);
        }
        return line.toString();
    }

    /** Nearest-neighbour scaling of an NV21 frame. */
    static byte[] scale(byte[] frame, int width, int height, int toWidth, int toHeight) {
        if (width == toWidth && height == toHeight) {
            return frame.clone();
        }
        byte[] out = new byte[toWidth * toHeight * 3 / 2];
        for (int y = 0; y < toHeight; y++) {
            for (int x = 0; x < toWidth; x++) {
                int sx = x * width / toWidth;
                int sy = y * height / toHeight;
                out[y * toWidth + x] = frame[sy * width + sx];
                if (y % 2 == 0 && x % 2 == 0) {
                    int from = width * height + (sy / 2) * width + (sx / 2) * 2;
                    int to = toWidth * toHeight + (y / 2) * toWidth + x;
                    out[to] = frame[from];
                    out[to + 1] = frame[from + 1];
                }
            }
        }
        return out;
    }

    /**
     * makeframes FILE face|two|none [WxH] [N]: writes N NV21 frames (default 640x480, 8) as a front
     * camera at 270 degrees sees them: a grey background with one face, two faces or none; a face
     * is a skin-coloured oval with dark eyes and mouth, moving a little from frame to frame.
     */
    static void makeFrames(String[] args) throws Exception {
        String kind = args.length > 1 ? args[1] : "face";
        String[] size = (args.length > 2 ? args[2] : "640x480").split("x");
        int width = Integer.parseInt(size[0]);
        int height = Integer.parseInt(size[1]);
        int count = args.length > 3 ? Integer.parseInt(args[3]) : 8;
        try (OutputStream out = new java.io.BufferedOutputStream(new FileOutputStream(args[0]))) {
            out.write(("NV21 " + width + " " + height + "\n").getBytes(StandardCharsets.US_ASCII));
            for (int n = 0; n < count; n++) {
                out.write(frame(kind, width, height, n));
            }
        }
        HostSession.print("ok alive makeframes " + args[0] + " " + kind + " " + width + "x" + height + " " + count);
    }

    /** Frame n of that kind, as makeframes writes it. */
    public static byte[] frame(String kind, int width, int height, int n) {
        // upright picture: the sensor's frame turned 270 degrees clockwise
        int uw = height;
        int uh = width;
        List<double[]> faces = new ArrayList<>();
        double shift = Math.sin(n) * uw * 0.01;
        if (kind.equals("face")) {
            faces.add(new double[]{uw / 2.0 + shift, uh * 0.45, uw * 0.28});
        } else if (kind.equals("two")) {
            faces.add(new double[]{uw * 0.27 + shift, uh * 0.45, uw * 0.2});
            faces.add(new double[]{uw * 0.73 + shift, uh * 0.45, uw * 0.2});
        }
        byte[] frame = new byte[width * height * 3 / 2];
        for (int sy = 0; sy < height; sy++) {
            for (int sx = 0; sx < width; sx++) {
                int[] yuv = pixel(faces, sy, width - 1 - sx);
                frame[sy * width + sx] = (byte) yuv[0];
                if (sx % 2 == 0 && sy % 2 == 0) {
                    int uv = width * height + (sy / 2) * width + sx;
                    frame[uv] = (byte) yuv[2];
                    frame[uv + 1] = (byte) yuv[1];
                }
            }
        }
        return frame;
    }

    /** Y, U, V of the upright picture's point (x, y). */
    static int[] pixel(List<double[]> faces, double x, double y) {
        for (double[] face : faces) {
            double rx = face[2];
            double ry = rx * 1.3;
            double dx = (x - face[0]) / rx;
            double dy = (y - face[1]) / ry;
            if (dx * dx + dy * dy > 1) {
                continue;
            }
            for (double side : new double[]{-0.38, 0.38}) {
                double ex = (dx - side) / 0.16;
                double ey = (dy + 0.25) / 0.08;
                if (ex * ex + ey * ey <= 1) {
                    return new int[]{35, 128, 128};
                }
            }
            double mx = dx / 0.4;
            double my = (dy - 0.5) / 0.08;
            if (mx * mx + my * my <= 1) {
                return new int[]{60, 128, 128};
            }
            return new int[]{175, 105, 155};
        }
        return new int[]{100, 128, 128};
    }
}
