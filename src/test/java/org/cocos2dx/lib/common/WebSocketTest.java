/*
 * Runs the app's WebSocket clients against a MockWebServer peer and checks the numbered events
 * they send to Lua. WebSocketClientManager and WebSocketClient log netEvent lines with the client
 * id, while TestWebsocketClient logs JSON with event and msg fields. In both forms 0 is open, 1 is
 * text, 2 is binary as Base64, 3 is close and 4 is failure. Each test starts with one upgrade
 * response followed by a plain response, so the first connection succeeds and the next one fails.
 */
package org.cocos2dx.lib.common;

import static org.junit.Assert.*;

import java.net.InetAddress;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

import org.cocos2dx.lua.TestHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebSocketTest {
    private final MockWebServer server = new MockWebServer();
    private String url;

    // Greets with "hi" and bytes 1,2,3, echoes, closes with "bye" on "close", and answers the close.
    private final WebSocketListener peer = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket ws, Response r) {
            ws.send("hi");
            ws.send(ByteString.of(new byte[]{1, 2, 3}));
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            if (text.equals("close")) {
                ws.close(1000, "bye");
                return;
            }
            ws.send("echo:" + text);
        }

        @Override
        public void onMessage(WebSocket ws, ByteString bytes) {
            ws.send(bytes);
        }

        // Answering the client's close is what lets a client-side disconnect report the reason
        // "bye".
        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, "bye");
        }
    };

    @Before
    public void start() throws Exception {
        TestHost.start();
        server.enqueue(new MockResponse().withWebSocketUpgrade(peer));
        // This plain 200 has no upgrade, so a second connection to this server fails, which is the
        // "-200_OK" failure the tests wait for.
        server.enqueue(new MockResponse());
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        url = "ws://127.0.0.1:" + server.getPort() + "/";
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void managerEventsReachLuaWithClientId() {
        // Clearing the manager's static list drops clients left by other tests, so id 0 then reads
        // -1.
        ReflectionHelpers.setStaticField(WebSocketClientManager.class, "s_listClient", null);
        WebSocketClientManager.disconnectAll();
        assertEquals(-1, WebSocketClientManager.getNetState(0));
        int id = WebSocketClientManager.createWebSocket(url, 5, 5, 5);
        String ev = "netEvent " + id + " ";
        // A client that is created but not connected reads state 3 and refuses to send.
        assertEquals(3, WebSocketClientManager.getNetState(id));
        assertFalse(WebSocketClientManager.sendMessage(id, "early"));
        assertTrue(WebSocketClientManager.connect(id));
        TestHost.awaitLua(ev + "0");
        // State 1 follows the open event.
        assertEquals(1, WebSocketClientManager.getNetState(id));
        TestHost.awaitLua(ev + "1 hi");
        TestHost.awaitLua(ev + "2 AQID");
        assertTrue(WebSocketClientManager.sendMessage(id, "ping"));
        TestHost.awaitLua(ev + "1 echo:ping");
        assertTrue(WebSocketClientManager.sendBinMessage(id, new byte[]{9}));
        TestHost.awaitLua(ev + "2 CQ==");
        // After disconnect the client reports 3 with "bye". It then reads -1, as an unknown id
        // does, and cannot connect again.
        assertTrue(WebSocketClientManager.disconnect(id));
        TestHost.awaitLua(ev + "3 bye");
        assertEquals(-1, WebSocketClientManager.getNetState(id));
        assertFalse(WebSocketClientManager.connect(id));
        // This second client gets the plain response, reports event 4 and stays in state 3.
        int bad = WebSocketClientManager.createWebSocket(url, 5, 5, 5);
        WebSocketClientManager.connect(bad);
        TestHost.awaitLua("netEvent " + bad + " 4 ", "-200_OK");
        assertEquals(3, WebSocketClientManager.getNetState(bad));
    }

    @Test
    public void javaOnlyClientEventsReachLuaCallback() {
        // create connects at once and reports under the given number 9101.
        int h = TestWebsocketClient.create(url, 9101);
        TestHost.awaitLua("9101 {\"event\":0,");
        TestHost.awaitLua("9101 {\"event\":1,\"msg\":\"hi\"}");
        TestHost.awaitLua("9101 {\"event\":2,\"msg\":\"AQID\"}");
        TestWebsocketClient.send(h, "ping");
        TestHost.awaitLua("9101 {\"event\":1,\"msg\":\"echo:ping\"}");
        TestWebsocketClient.disconnect(h);
        TestHost.awaitLua("9101 {\"event\":3,\"msg\":\"bye\"}");
        // A send after disconnect has no assertion and must only not throw.
        TestWebsocketClient.send(h, "gone");
        TestWebsocketClient.create(url, 9102);
        TestHost.awaitLua("9102 {\"event\":4,", "-200_OK");
    }

    @Test
    public void serverCloseReachesLuaAndAllowsReconnect() {
        int id = WebSocketClientManager.createWebSocket(url, 5, 5, 5);
        String ev = "netEvent " + id + " ";
        WebSocketClientManager.connect(id);
        TestHost.awaitLua(ev + "0");
        // Sending "close" makes the peer close first. The client reports 3 with "bye", keeps state
        // 3 instead of -1, and may connect again, this time failing against the plain response.
        WebSocketClientManager.sendMessage(id, "close");
        TestHost.awaitLua(ev + "3 bye");
        assertEquals(3, WebSocketClientManager.getNetState(id));
        assertTrue(WebSocketClientManager.connect(id));
        TestHost.awaitLua(ev + "4 ", "-200_OK");
        // A fresh upgrade is queued because the manager's client used up both the first upgrade
        // and the plain response.
        server.enqueue(new MockResponse().withWebSocketUpgrade(peer));
        int h = TestWebsocketClient.create(url, 9103);
        TestHost.awaitLua("9103 {\"event\":0,");
        TestWebsocketClient.send(h, "close");
        TestHost.awaitLua("9103 {\"event\":3,\"msg\":\"bye\"}");
    }

    // The old socket's late close, after disconnect and an immediate connect, leaves the new one.
    @Test
    public void reconnectAtOnceIgnoresOldSocketClose() throws Exception {
        // A separate server with two upgrades lets both the first connection and the immediate
        // reconnect succeed.
        MockWebServer two = new MockWebServer();
        two.enqueue(new MockResponse().withWebSocketUpgrade(peer));
        two.enqueue(new MockResponse().withWebSocketUpgrade(peer));
        two.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            WebSocketClient client = new WebSocketClient("ws://127.0.0.1:" + two.getPort() + "/", 5, 5, 5);
            String ev = "netEvent " + client.getID() + " ";
            assertTrue(client.connect());
            TestHost.awaitLua(ev + "0");
            assertTrue(client.disconnect());
            assertTrue(client.connect());
            // Waits, for up to about two seconds, until the open event has been logged twice, once
            // for each connection.
            for (int i = 0; i < 100 && triggers(ev + "0") < 2; i++) {
                TestHost.idle();
                Thread.sleep(20);
            }
            // The extra pause gives the first socket's close time to arrive. No close event may be
            // logged for this id, and the client must still be open.
            Thread.sleep(300);
            assertFalse(TestHost.hasLog("Cocos2dxLuaJavaBridge", ev + "3"));
            assertEquals(1, client.getNetState());
            assertTrue(client.sendMessage("ping"));
            TestHost.awaitLua(ev + "1 echo:ping");
            client.disconnect();
        } finally {
            two.shutdown();
        }
    }

    /**
     * Counts the bridge log lines that contain key, for checks that need a number of repeats
     * rather than a single line.
     */
    private static long triggers(String key) {
        return ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").stream().filter(l -> l.msg.contains(key)).count();
    }

    @Test
    public void timerTasksReachLua() throws Exception {
        TimerHelper t = TimerHelper.getInstance();
        // With a second argument of 0 the task fires once and is then removed.
        String once = t.setTask(100, 0);
        assertTrue(t.hasTask(once));
        TestHost.awaitLua("TIMER_TASK_TRIGGER", once);
        assertFalse(t.hasTask(once));
        // A second argument of 20 makes the task repeat until it is cleared. The loop waits for
        // three triggers.
        String every = t.setTask(0, 20);
        for (int i = 0; i < 100 && triggers(every) < 3; i++) {
            TestHost.idle();
            Thread.sleep(20);
        }
        assertTrue(t.clearTask(every));
        assertTrue(triggers(every) >= 3);
        assertFalse(t.hasTask(every));
        // Clearing an already-cleared task gives false, and a negative first argument gives null.
        assertFalse(t.clearTask(every));
        assertNull(t.setTask(-1, 0));
    }
}
