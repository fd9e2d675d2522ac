/*
 * Checks NetClient.post against two SdkServer routes. /net/echo returns the JSON fields n and s
 * and the trace header as text, while /net/broken throws. The listener logs each failure as its
 * code and text, and each success with the name of the thread that delivered it, which tells
 * synchronous answers from asynchronous ones.
 */
package com.obvavo.sdk.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvavo.sdk.android.base.net.NetClient;
import com.obvavo.sdk.android.base.net.NetConfig;
import com.obvavo.sdk.android.base.net.NetListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class NetClientTest {
    /**
     * Thread-safe list, because the asynchronous answer is added from another thread while the
     * test polls its size.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private final NetListener listener = new NetListener() {
        @Override
        public void onSuccess(String response) {
            answers.add("ok " + response + " " + Thread.currentThread().getName());
        }

        @Override
        public void onFailure(int code, String response) {
            answers.add(code + " " + response);
        }
    };

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        SdkServer.route("/net/echo", (path, headers, body) -> {
            JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
            return "n=" + json.opt("n") + ",s=" + json.opt("s") + ",trace=" + headers.get("x-trace");
        });
        SdkServer.route("/net/broken", (path, headers, body) -> {
            throw new IllegalStateException("broken");
        });
    }

    @Test
    public void theSdkHostIsReplacedByTheServerAndTheJsonBodyArrivesPlainOrGzipped() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("n", 7);
        params.put("s", "x");
        Map<String, Object> headers = new HashMap<>();
        headers.put("X-Trace", "t1");
        NetConfig gzip = new NetConfig();
        gzip.setHandleGzip(true);
        // Neither host belongs to the server, yet both posts reach the echo route. The query
        // string v=1 does not change the route, and the gzip config still yields the same decoded
        // fields.
        new NetClient("https://gateway.example/net/echo?v=1").post(params, headers, new NetConfig(), listener);
        new NetClient("https://other.example/net/echo").post(params, headers, gzip, listener);

        // Both answers carry the test thread's name, so default and gzip posts deliver on the
        // calling thread before post returns.
        String expected = "ok n=7,s=x,trace=t1 " + Thread.currentThread().getName();
        assertEquals(List.of(expected, expected), answers);
    }

    @Test
    public void failuresGiveTheStatusOrMinusOneAndAsynchronousAnswersComeOnAnotherThread() throws Exception {
        // Null headers and null config are accepted. A route that throws gives status 500 with the
        // error text.
        new NetClient("https://gateway.example/net/broken").post(new HashMap<>(), null, null, listener);
        // Nothing listens on port 1, so the failure code is -1 and the text is the connection
        // exception.
        new NetClient("http://127.0.0.1:1/net/echo").post(new HashMap<>(), null, null, listener);
        NetConfig async = new NetConfig();
        async.setAsynchronousRequest(true);
        new NetClient("https://gateway.example/net/echo").post(new HashMap<>(), null, async, listener);
        // Polls because the third, asynchronous post may answer after post has returned.
        SdkTestSupport.waitFor(() -> answers.size() == 3);

        assertTrue(answers.get(0), answers.get(0).startsWith("500 ") && answers.get(0).contains("broken"));
        assertTrue(answers.get(1), answers.get(1).startsWith("-1 java.net.ConnectException"));
        // An empty params map sends neither n nor s, and no header is sent, so all three echoed
        // values are null.
        assertTrue(answers.get(2), answers.get(2).startsWith("ok n=null,s=null,trace=null "));
        assertFalse(answers.get(2).endsWith(" " + Thread.currentThread().getName()));
    }
}
