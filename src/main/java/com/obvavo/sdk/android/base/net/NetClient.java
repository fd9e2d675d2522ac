/*
 * Sends one POST per call: the params map becomes a JSON body, optionally gzip-compressed, the
 * given headers are added, and the status and body text go to the listener as onSuccess for 200 or
 * onFailure otherwise. post runs execute either on the caller's thread or on a shared pool that
 * the first asynchronous request creates and every instance reuses. resolve reads an override
 * server from a system property on each request and redirects https URLs to it. Any exception,
 * from building the URL to reading the answer, becomes code -1 with the exception's text.
 */
package com.obvavo.sdk.android.base.net;

import com.obvavo.sdk.android.base.async.AsyncPool;
import com.obvavo.sdk.android.base.constant.LogConstant;
import com.obvavo.sdk.android.base.tools.LogTool;
import com.obvavo.sdk.android.base.utils.DataProcessUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.zip.GZIPInputStream;

/**
 * Posts a JSON body to one URL. When the system property obvavo.sdk.server is set, an https URL
 * is sent to that server instead, with the same path and query.
 */
public class NetClient {

    public static final String SERVER_PROPERTY = "obvavo.sdk.server";
    /**
     * Shared by all instances and created lazily under the class lock on the first asynchronous
     * post.
     */
    private static ExecutorService executor;
    private final String url;

    public NetClient(String url) {
        this.url = url;
    }

    public void post(final Map<String, Object> params, final Map<String, Object> headers, NetConfig config, final NetListener listener) {
        // A null config means the defaults: synchronous, no gzip, 10 s connect and read timeouts.
        final NetConfig netConfig = config == null ? new NetConfig() : config;
        if (netConfig.isAsynchronousRequest()) {
            // The class lock keeps two threads from each creating a pool.
            synchronized (NetClient.class) {
                if (executor == null) {
                    executor = AsyncPool.newThreadExecutor("net", 4, 60 * 1000);
                }
            }
            // The listener is then called on the pool thread, not on the caller's thread.
            executor.execute(() -> execute(params, headers, netConfig, listener));
        } else {
            execute(params, headers, netConfig, listener);
        }
    }

    static String resolve(String url) throws Exception {
        String server = System.getProperty(SERVER_PROPERTY);
        // An unset or empty property, or a URL that is not https, passes through unchanged.
        if (server == null || server.isEmpty() || !url.startsWith("https://")) {
            return url;
        }
        if (server.endsWith("/")) {
            // Drops one trailing slash, because getFile starts with a slash and the join would
            // otherwise double it.
            server = server.substring(0, server.length() - 1);
        }
        return server + new URL(url).getFile();
    }

    private void execute(Map<String, Object> params, Map<String, Object> headers, NetConfig config, NetListener listener) {
        int code;
        String response;
        HttpURLConnection connection = null;
        try {
            String target = resolve(url);
            // A null params map still sends {}; JSONObject turns the values into JSON.
            byte[] body = new JSONObject(params == null ? new HashMap<String, Object>() : params).toString().getBytes("UTF-8");
            // Logged before compression, so the debug output shows readable JSON.
            if (LogConstant.IS_REQUEST_DEBUGGABLE) {
                LogTool.d("NetClient", "post", config.getUuid(), target, new String(body, "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(config.getConnectTimeout());
            connection.setReadTimeout(config.getReadTimeout());
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            // Set before the caller's headers, so a Content-Type in headers replaces this one.
            connection.setRequestProperty("Content-Type", "application/json");
            if (headers != null) {
                for (Map.Entry<String, Object> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
                }
            }
            // The Content-Encoding header tells the server to decompress the body.
            if (config.isHandleGzip()) {
                body = DataProcessUtils.compressForGzip(body);
                connection.setRequestProperty("Content-Encoding", "gzip");
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // getResponseCode completes the exchange and reads the status line; 4xx and 5xx codes
            // do not throw here.
            code = connection.getResponseCode();
            // Codes of 400 and above carry their body on the error stream, where getInputStream
            // would throw; getErrorStream may be null when there is no body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // The answer is decompressed only when the server marks it gzip; the request's own
            // gzip setting plays no part here.
            if (in != null && "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            response = in == null ? "" : read(in);
        } catch (Exception e) {
            // -1 marks any failure before or during the exchange, such as a timeout, a bad URL or
            // unserialisable params.
            code = -1;
            response = e.toString();
        } finally {
            // Disconnect runs on success and failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (LogConstant.IS_REQUEST_DEBUGGABLE) {
            LogTool.d("NetClient", "answer", config.getUuid(), code, response);
        }
        if (listener != null) {
            // Only exactly 200 counts as success; 201, 204 or a 3xx code goes to onFailure with
            // its body.
            if (code == HttpURLConnection.HTTP_OK) {
                listener.onSuccess(response);
            } else {
                listener.onFailure(code, response);
            }
        }
    }

    private static String read(InputStream in) throws Exception {
        // try-with-resources closes the stream, including a gzip wrapper, even if reading fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decodes all bytes at once as UTF-8, so a multi-byte character split across two
            // buffer reads stays intact.
            return out.toString("UTF-8");
        }
    }
}
