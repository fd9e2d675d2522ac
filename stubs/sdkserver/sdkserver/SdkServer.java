// Stand-in for the SDK's servers: see README.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's servers on 127.0.0.1. {@link #start()} starts them once and sets the system property
 * {@code obvavo.sdk.server}, which makes the SDK's NetClient send its https requests here (same
 * path and query). Each path is answered by a {@link Handler}; the base part's update and report
 * routes are here, the engine's in {@code sdkserver.AliveRoutes} when that class is built.
 */
public class SdkServer {

    public static final String PROPERTY = "obvavo.sdk.server";

    /** Answers one request: headers with lower-case names, the body un-gzipped; returns the JSON body. */
    public interface Handler {
        String handle(String path, Map<String, String> headers, byte[] body) throws Exception;
    }

    /** The app key and secret that the servers accept; tests may change them. */
    public static volatile String appKey = "fim-app-key", appSecret = "fim-app-secret";
    /** What the update route answers: validity period (ms) and the report domain. */
    public static volatile long validityPeriod = 60 * 60 * 1000L;
    public static volatile String reportDomain = "log.gateway.example";
    /** When set, the update route answers HTTP 500. */
    public static volatile boolean updateFails;
    /** Every request that reached the update route, and every report accepted, newest last. */
    public static final List<JSONObject> updates = Collections.synchronizedList(new ArrayList<>());
    public static final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<>());

    /** The report key pair: its public key goes out as "pks" with the key id in front. */
    static final String KEY_ID = "1";
    static final KeyPair reportKeys;

    private static final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static String baseUrl;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            reportKeys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        route("/plat_app/platform/app/commonSdk/querySdkUpdates", SdkServer::update);
        route("/sdk-log/sdk/log/appLogReport", SdkServer::report);
        try {
            Class.forName("sdkserver.AliveRoutes");
        } catch (ClassNotFoundException e) {
            // the engine's routes are not built yet
        }
    }

    /** Starts the server once on 127.0.0.1 (a free port), sets the property and returns the base URL. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", SdkServer::serve);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread thread = new Thread(r, "sdk-server");
                    thread.setDaemon(true);
                    return thread;
                }));
                server.start();
                baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(PROPERTY, baseUrl);
        return baseUrl;
    }

    public static void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private static void serve(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> headers = new HashMap<>();
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(Locale.ROOT), values.get(0)));
            byte[] body = readAll(exchange.getRequestBody());
            if ("gzip".equalsIgnoreCase(headers.get("content-encoding"))) {
                body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
            }
            Handler handler = routes.get(path);
            int status = 200;
            String answer;
            if (handler == null) {
                status = 404;
                answer = "{\"code\":\"404\",\"message\":\"no route " + path + "\"}";
            } else {
                try {
                    answer = handler.handle(path, headers, body);
                } catch (Exception e) {
                    status = 500;
                    answer = JSONObject.quote(String.valueOf(e));
                }
            }
            byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String answer(String code, String message, Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code).put("message", message);
            if (data != null) {
                json.put("data", data);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** HMAC-SHA256 (hex) of the body's fields sorted by name, "k=v" joined by "&", keyed by md5(app key). */
    public static String sign(JSONObject body, String key) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (java.util.Iterator<String> it = body.keys(); it.hasNext(); ) {
            String name = it.next();
            sorted.put(name, String.valueOf(body.get(name)));
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return hex(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
    }

    public static String md5(String text) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b & 0xff));
        }
        return out.toString();
    }

    /** The update check: the app key and the sign must match; answers for each module type sent. */
    static String update(String path, Map<String, String> headers, byte[] raw) throws Exception {
        JSONObject body = new JSONObject(new String(raw, StandardCharsets.UTF_8));
        updates.add(body);
        if (updateFails) {
            throw new IllegalStateException("update server failing");
        }
        String key = body.optString("appKey");
        if (!appKey.equals(key)) {
            return answer("100001", "unknown app key " + key, null);
        }
        if (!sign(body, md5(key)).equals(headers.get("sign"))) {
            return answer("100002", "sign mismatch", null);
        }
        if (body.optString("packageName").isEmpty()) {
            return answer("100003", "no package name", null);
        }
        JSONObject updatesInfos = new JSONObject();
        JSONArray types = new JSONArray(body.optString("sdkTypes", "[]"));
        for (int i = 0; i < types.length(); i++) {
            updatesInfos.put(types.getString(i), new JSONObject().put("sdkType", types.getString(i)).put("packageName", body.optString("packageName")).put("update", false));
        }
        JSONObject report = new JSONObject()
                .put("domainName", reportDomain)
                .put("pks", KEY_ID + Base64.getEncoder().encodeToString(reportKeys.getPublic().getEncoded()));
        JSONObject data = new JSONObject()
                .put("validityPeriod", validityPeriod)
                .put("report", report)
                .put("updatesInfos", updatesInfos);
        return answer("000000", "success", data);
    }

    /**
     * A log report: the app key must match; when the Data-Key header names this server's key, the
     * id it carries must be the body's; the data must be JSON. Answers how many records arrived.
     */
    static String report(String path, Map<String, String> headers, byte[] raw) throws Exception {
        JSONObject body = new JSONObject(new String(raw, StandardCharsets.UTF_8));
        String key = body.optString("appKey");
        if (!appKey.equals(key)) {
            return answer("100001", "unknown app key " + key, null);
        }
        String dataKey = headers.get("data-key");
        if (dataKey == null || dataKey.isEmpty()) {
            return answer("100004", "no data key", null);
        }
        if (dataKey.startsWith(KEY_ID)) {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, reportKeys.getPrivate());
            String id = new String(cipher.doFinal(Base64.getMimeDecoder().decode(dataKey.substring(1))), StandardCharsets.UTF_8);
            if (!id.equals(body.optString("uuid"))) {
                return answer("100005", "data key does not match", null);
            }
        }
        String data = body.optString("data");
        Object records = data.trim().startsWith("[") ? new JSONArray(data) : new JSONObject(data);
        body.put("keyId", dataKey.substring(0, 1));
        reports.add(body);
        int count = records instanceof JSONArray ? ((JSONArray) records).length() : 1;
        return answer("000000", "success", new JSONObject().put("received", count));
    }
}
