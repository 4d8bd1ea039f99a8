package org.cocos2dx.lib.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.TestHost;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private String url(String path) throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server.url(path).toString();
    }

    /**
     * Builds a JSON object from alternating key and value arguments, so arguments must come in
     * pairs. Nested params and header are passed as JSON text strings.
     */
    private static String req(String... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put(kv[i], kv[i + 1]);
        }
        return o.toString();
    }

    /**
     * Matches the tag field as it appears in a result line, for example "tag":"g".
     */
    private static String tag(String t) {
        return "\"tag\":\"" + t + "\"";
    }

    @Test
    public void dataGetAndPostReachLuaUnderTag() throws Exception {
        AppActivity a = TestHost.start();
        // The text response is queued twice, for the first GET and for the forceDataType call. The
        // PNG body serves the POST and the 404 serves the error call.
        MockResponse text = new MockResponse().setHeader("Content-Type", "text/plain").setBody("hello");
        server.enqueue(text);
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(new byte[]{1, 2, 3})));
        server.enqueue(text);
        server.enqueue(new MockResponse().setResponseCode(404));
        String url = url("/d?a=1");
        // Members of the params JSON are appended to the URL's own query with the space encoded as
        // a plus, giving /d?a=1&q=x+y. Each header entry becomes a request header.
        assertTrue(HttpDownloadTool.httpDownloadData(req("tag", "g", "url", url, "params", "{\"q\":\"x y\"}", "header", "{\"X-K\":\"v\"}"), a));
        // The progress total is 5, the length of "hello". The escaped quotes show that the details
        // are nested as a JSON string inside the line.
        TestHost.awaitLua(tag("g"), "progress", "\\\"total\\\":5");
        TestHost.awaitLua(tag("g"), "success", "\"extra\":\"hello\"");
        RecordedRequest r = server.takeRequest();
        assertEquals("GET /d?a=1&q=x+y HTTP/1.1", r.getRequestLine());
        assertEquals("v", r.getHeader("X-K"));

        assertTrue(HttpDownloadTool.httpDownloadData(req("tag", "p", "url", url, "method", "post", "params", "k=1&m",
                "header", "{\"Content-type\":\"application/json\"}"), a));
        // The image/png body comes back flagged as Base64 binary. AQID is the Base64 form of the
        // bytes 1, 2, 3.
        TestHost.awaitLua(tag("p"), "isBase64Binary\\\":true", "\"extra\":\"AQID");
        r = server.takeRequest();
        assertEquals("POST", r.getMethod());
        // A params string that is not JSON is sent unchanged as the POST body.
        assertEquals("k=1&m", r.getBody().readUtf8());
        assertTrue(r.getHeader("Content-Type").startsWith("application/json"));

        // forceDataType -1 makes even the text/plain body come back Base64 encoded, as aGVsbG8=
        // for "hello".
        HttpDownloadTool.httpDownloadData(req("tag", "b", "url", url, "forceDataType", "-1"), a);
        TestHost.awaitLua(tag("b"), "\"extra\":\"aGVsbG8=");
        assertTrue(HttpDownloadTool.httpDownloadData(req("tag", "e", "url", url), a));
        // A 404 is reported with code -1 and the status code in the message.
        TestHost.awaitLua(tag("e"), "\"code\":-1", "CODE:404");
        // A request with no tag, or text that is not JSON, is refused at once with false.
        assertFalse(HttpDownloadTool.httpDownloadData(req("url", url), a));
        assertFalse(HttpDownloadTool.httpDownloadData("not json", a));
    }

    @Test
    public void fileLandsAtPathThroughTempFile() throws Exception {
        AppActivity a = TestHost.start();
        // A 20000-byte body with 7 in its last byte proves that the whole body is written to the
        // file, not only a prefix.
        byte[] body = new byte[20000];
        body[19999] = 7;
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        server.enqueue(new MockResponse().setBody("new"));
        server.enqueue(new MockResponse().setResponseCode(500));
        String url = url("/f");
        File f = new File(a.getFilesDir(), "dl/f.bin");
        File temp = new File(f.getPath() + ".temp");
        assertTrue(HttpDownloadTool.httpDownloadFile(req("tag", "f1", "url", url, "path", f.getPath()), a));
        TestHost.awaitLua(tag("f1"), "progress", "\\\"total\\\":20000");
        // The success line ends with the target path.
        TestHost.awaitLua(tag("f1"), "success", "f.bin\"");
        assertArrayEquals(body, Files.readAllBytes(f.toPath()));
        // A leftover temp file must be replaced rather than appended to, and it is gone after the
        // download succeeds.
        Files.write(temp.toPath(), "stale temp content".getBytes());
        HttpDownloadTool.httpDownloadFile(req("tag", "f2", "url", url, "path", f.getPath()), a);
        TestHost.awaitLua(tag("f2"), "success");
        assertEquals("new", new String(Files.readAllBytes(f.toPath())));
        assertFalse(temp.exists());
        // A 500 response reports failure with the status code.
        HttpDownloadTool.httpDownloadFile(req("tag", "f3", "url", url, "path", f.getPath()), a);
        TestHost.awaitLua(tag("f3"), "failure", "CODE:500");
        // A path with no folder part fails with code -1.
        HttpDownloadTool.httpDownloadFile(req("tag", "f4", "url", url, "path", "nofolder"), a);
        TestHost.awaitLua(tag("f4"), "\"code\":-1", "failure");
    }

    private static MockResponse version(int min) {
        return new MockResponse().setBody("{\"result\":0,\"data\":{\"has_new\":true,\"ver_info\":{\"min_vercode\":" + min + "}}}");
    }

    // Regression: the prompt was built on the HTTP client's thread and never showed.
    @Test
    public void updatePromptShowsOnlyBelowMinimumVersion() throws Exception {
        // The first start gets min_vercode 1 and the second start gets min_vercode 2.
        server.enqueue(version(1));
        server.enqueue(version(2));
        server.start(InetAddress.getByName("127.0.0.1"), 80);
        TestHost.start();
        RecordedRequest r = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("ver.example", r.getHeader("Host"));
        // The query carries the package name, the channel and the current version code, 1.
        assertEquals("/?appkey=org.cocos2dx.lua&subkey=google&cur_vercode=1", r.getPath());
        TestHost.start();
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        AlertDialog d = null;
        // The prompt appears asynchronously, so this loop runs the looper for up to about five
        // seconds.
        for (int i = 0; i < 100 && (d = ShadowAlertDialog.getLatestAlertDialog()) == null; i++) {
            TestHost.idle();
            Thread.sleep(50);
        }
        assertNotNull("no prompt", d);
        assertEquals("请下载新版本游戏", shadowOf(d).getTitle());
        // Only one dialog is shown across both starts. This proves the first reply, where
        // min_vercode equals the current code 1, raised no prompt, and only min_vercode 2 did.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
