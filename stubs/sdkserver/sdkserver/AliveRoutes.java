// Stand-in for the SDK's servers: see README.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The liveness engine's servers: token, random actions, liveness detection with the video, and
 * portrait comparison. Each checks what it can from its input (app key and secret, the token it
 * issued, the session of the actions, that a video arrived, the id card and name) and answers in
 * the shape the engine reads; the liveness and face verdict itself is plain.
 */
public class AliveRoutes {
    static final String OK = "000000";
    static final String[] ACTIONS = {"0", "4", "5", "6", "7"};

    /** Tokens issued (token to the sessions of its actions); the liveness verdicts passed, by token. */
    static final Map<String, List<String>> tokens = new ConcurrentHashMap<>();
    static final Map<String, JSONObject> passed = new ConcurrentHashMap<>();
    /** Every video that arrived (bytes after decryption), newest last. */
    public static final List<byte[]> videos = Collections.synchronizedList(new ArrayList<>());

    static {
        SdkServer.route("/alive/v1/token", AliveRoutes::token);
        SdkServer.route("/alive/v1/actions", AliveRoutes::actions);
        SdkServer.route("/alive/v1/detect", AliveRoutes::detect);
        SdkServer.route("/alive/v1/match", AliveRoutes::match);
    }

    static String token(String path, Map<String, String> headers, byte[] raw) throws Exception {
        JSONObject body = new JSONObject(new String(raw, StandardCharsets.UTF_8));
        if (!SdkServer.appKey.equals(body.optString("appKey")) || !SdkServer.appSecret.equals(body.optString("appSecret"))) {
            return SdkServer.answer("100001", "appKey或appSecret错误", null);
        }
        if (body.optString("did").isEmpty()) {
            return SdkServer.answer("100002", "缺少did", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, Collections.synchronizedList(new ArrayList<>()));
        return SdkServer.answer(OK, "success", new JSONObject().put("authToken", token));
    }

    /** The app key and an issued token, or an error answer. */
    static String checkToken(JSONObject body) {
        String key = body.optString("app_key");
        if (!SdkServer.appKey.equals(key)) {
            return SdkServer.answer("100001", "unknown app key " + key, null);
        }
        if (!tokens.containsKey(body.optString("auth_token"))) {
            return SdkServer.answer("100003", "authToken无效", null);
        }
        return null;
    }

    static String actions(String path, Map<String, String> headers, byte[] raw) throws Exception {
        JSONObject body = new JSONObject(new String(raw, StandardCharsets.UTF_8));
        String error = checkToken(body);
        if (error != null) {
            return error;
        }
        int count = Integer.parseInt(body.optString("actions_count", "0"));
        if (count < 1 || count > 3) {
            return SdkServer.answer("100004", "actions_count应为1到3", null);
        }
        List<String> pool = new ArrayList<>(List.of(ACTIONS));
        Collections.shuffle(pool);
        String session = UUID.randomUUID().toString();
        tokens.get(body.optString("auth_token")).add(session);
        return SdkServer.answer(OK, "success", new JSONObject()
                .put("session_id", session)
                .put("actions", new JSONArray(pool.subList(0, count))));
    }

    /** AES/CBC, key and iv the two halves of the given 32-character key. */
    static byte[] decrypt(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(key.substring(16).getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }

    /** A field that the engine encrypted with the app key (EncryptUtils). */
    static String decryptField(String base64) throws Exception {
        return new String(decrypt(Base64.getMimeDecoder().decode(base64), SdkServer.md5(SdkServer.appKey)), StandardCharsets.UTF_8);
    }

    static String detect(String path, Map<String, String> headers, byte[] raw) throws Exception {
        JSONObject body = new JSONObject(new String(raw, StandardCharsets.UTF_8));
        String error = checkToken(body);
        if (error != null) {
            return error;
        }
        String token = body.optString("auth_token");
        String session = body.optString("session_id");
        if (!tokens.get(token).contains(session)) {
            return SdkServer.answer("100006", "session_id无效", null);
        }
        byte[] video;
        try {
            String key = decryptField(headers.getOrDefault("randoms", ""));
            byte[] data = decrypt(Base64.getMimeDecoder().decode(body.optString("video")), key);
            if ("URL".equals(body.optString("video_type"))) {
                // the host uploaded the video: fetch it from its address (a local file)
                video = Files.readAllBytes(Paths.get(URI.create(new String(data, StandardCharsets.UTF_8))));
            } else {
                video = SdkServer.readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
            }
        } catch (Exception e) {
            return SdkServer.answer("216501", "video unreadable: " + e, null);
        }
        if (video.length == 0) {
            return SdkServer.answer("216501", "empty video", null);
        }
        videos.add(video);
        JSONObject verdict = new JSONObject()
                .put("action_verify", "pass")
                .put("score", 0.96)
                .put("session_id", session)
                .put("video_bytes", video.length);
        passed.put(token, verdict);
        return SdkServer.answer(OK, "success", verdict);
    }

    /** An 18-character resident id number with its check character (GB 11643). */
    static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    static String match(String path, Map<String, String> headers, byte[] raw) throws Exception {
        JSONObject body = new JSONObject(new String(raw, StandardCharsets.UTF_8));
        String error = checkToken(body);
        if (error != null) {
            return error;
        }
        String idCard;
        String name;
        try {
            idCard = decryptField(body.optString("id_card_no"));
            name = decryptField(body.optString("id_card_name"));
        } catch (Exception e) {
            return SdkServer.answer("100007", "身份信息无法解密", null);
        }
        if (!validIdCard(idCard) || name.trim().isEmpty()) {
            return SdkServer.answer("100008", "身份证号码或姓名有误", null);
        }
        JSONObject verdict = passed.get(body.optString("auth_token"));
        if (verdict == null) {
            return SdkServer.answer("100009", "该口令没有通过的活体检测", null);
        }
        return SdkServer.answer(OK, "success", new JSONObject()
                .put("match", "pass")
                .put("score", 90.0)
                .put("image", "")
                .put("session_id", verdict.getString("session_id")));
    }
}
