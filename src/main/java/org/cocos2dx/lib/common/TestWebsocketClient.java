/*
 * Wraps OkHttp WebSocket connections for script code, addressed by integer handles in the static
 * _sockets map. create builds a client, registers it and starts connecting; send and disconnect
 * look the handle up. OkHttp calls the listener methods, which update mNetState and report each
 * event to the script function mCallback with the NetEvent ordinal as the event code. The handle
 * leaves the map in onClosed or onFailure.
 */
package org.cocos2dx.lib.common;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.cocos2dx.lib.CommonUtils;
import org.cocos2dx.lib.classes.TinyCommonTools;

/**
 * Java-Only使用okhttp的WebSocket实现
 *
 */
public class TestWebsocketClient extends WebSocketListener {

    private enum NetState { CONNECTING, OPEN, CLOSING, CLOSED }
    /**
     * Ordinals are the event codes the script receives: OPENED 0, MESSAGE 1, BIN_MESSAGE 2, CLOSED
     * 3, ERROR 4, so reordering changes that contract.
     */
    private enum NetEvent { evt_OPENED, evt_MESSAGE, evt_BIN_MESSAGE, evt_CLOSED, evt_ERROR }

    private OkHttpClient mOkHttpClient;
    private WebSocket mWebSocket;
    private final Request mRequest;

    private NetState mNetState;

    /**
     * Handle of the script function that receives every event of this connection.
     */
    private int mCallback;

    private int mID;
    /**
     * Next handle to give out, shared by all clients.
     */
    private static int sID;
    static Map<Integer, TestWebsocketClient> _sockets = new ConcurrentHashMap<>();

    /**
     * 创建一个连接
     * @param url
     * @param callback
     * @return 这个连接对应的ID
     */
    public static int create(String url, int callback) {
        Log.d("TestWebsocketClient", "create:" + url);
        // Read, write and connect timeouts are each fixed at 5 seconds.
        TestWebsocketClient client = new TestWebsocketClient(url, 5, 5, 5, callback);
        // Registered before connecting, so the returned handle already resolves in send and
        // disconnect.
        _sockets.put(client.mID, client);
        client.connect();
        return client.mID;
    }

    /**
     * 向指定的连接ID发送一条文本消息
     * @param handle
     * @param message 文本消息
     */
    public static void send(int handle, String message) {
        // An unknown or already removed handle is ignored.
        final TestWebsocketClient client = _sockets.get(handle);
        if (client != null) {
            client.sendMessage(message);
        }
    }

    /**
     * 主动关闭制定ID的连接
     * @param handle
     */
    public static void disconnect(int handle) {
        final TestWebsocketClient client = _sockets.get(handle);
        if (client != null) {
            client.disconnect();
        }
    }

    /**
     * 使用okhttp建立WebSocket连接
     *
     * @param url         url
     * @param read_tmo    读超时
     * @param write_tmo   写超时
     * @param connect_tmo 连接超时
     */
    public TestWebsocketClient(String url, int read_tmo, int write_tmo, int connect_tmo, int callback) {
        mCallback = callback;
        mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(read_tmo, TimeUnit.SECONDS)
                .writeTimeout(write_tmo, TimeUnit.SECONDS)
                .connectTimeout(connect_tmo, TimeUnit.SECONDS)
                .build();

        mRequest = new Request.Builder()
                .url(url)
                .build();

        // With sID at 999999999 the client takes that ID and sID wraps to 0, so IDs cycle through
        // 0 to 999999999.
        mID = sID++;
        if (sID == 1000000000) {
            sID = 0;
        }
        mNetState = NetState.CLOSED;
    }

    /**
     * 主动关闭连接
     */
    public boolean disconnect() {
        // The state becomes CLOSED at once, but the handle stays in _sockets until onClosed or
        // onFailure runs.
        if (isClosed()) {
            return false;
        }
        // 1000 is the WebSocket protocol's normal-closure status code.
        mWebSocket.close(1000, "normal close webSocket");

        mWebSocket = null;

        mNetState = NetState.CLOSED;

        return true;
    }

    /**
     * 是否已经连接
     *
     * @return
     */
    public boolean isConnected() {
        return mNetState == NetState.OPEN;
    }

    /**
     * 是否连接中
     *
     * @return
     */
    public boolean isConnecting() {
        return mNetState == NetState.CONNECTING;
    }

    public boolean isClosed() {
        return mNetState == NetState.CLOSED;
    }

    /**
     * 开始连接
     */
    public boolean connect() {
        // Refuses unless fully closed with no socket object, so a client that is connecting, open
        // or closing is not connected twice.
        if (!isClosed() || mWebSocket != null) {
            return false;
        }

        mNetState = NetState.CONNECTING;

        // newWebSocket returns at once; the handshake finishes asynchronously and ends in onOpen
        // or onFailure.
        mWebSocket = mOkHttpClient.newWebSocket(mRequest, this);
        return true;
    }

    /**
     * 发送一条消息
     *
     * @param message
     * @return 是否发送成功(主要取决于连接状态)
     */
    public boolean sendMessage(String message) {
        // Returns false unless OPEN; OkHttp's own send result is discarded, so true means only
        // that the message was handed to OkHttp.
        if (!isConnected()) {
            return false;
        }

        mWebSocket.send(message);
        return true;

    }

    public boolean sendBinMessage(byte[] message) {
        if (!isConnected()) {
            return false;
        }

        mWebSocket.send(ByteString.of(message, 0, message.length));
        return true;
    }


    /**
     * 规定WebSocket协议应用层可以传递Text或者Binary消息，对于Text消息，直接传递给Cocos层，作为字符串解释。
     * 对于Binary消息，统一使用Base64封装成String之后再传递给Cocos解析。
     */
    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // The handshake response body becomes the event text; an empty or unreadable body gives
        // "".
        mNetState = NetState.OPEN;

        String msg = "";
        try {
            msg = response.body().string();
        } catch (Exception ignored) {

        }

        CommonUtils.callLocalScriptFunction(mCallback, NetEvent.evt_OPENED.ordinal(), msg);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // Empty texts, and messages arriving after a local disconnect set the state to CLOSED, are
        // dropped.
        if (text.isEmpty() || !isConnected()) {
            return;
        }
        CommonUtils.callLocalScriptFunction(mCallback, NetEvent.evt_MESSAGE.ordinal(), text);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        if (bytes.size() <= 0 || !isConnected()) {
            return;
        }
        CommonUtils.callLocalScriptFunction(mCallback, NetEvent.evt_BIN_MESSAGE.ordinal(),
                CommonUtils.base64(bytes.toByteArray()));
    }

    /**
     * 连接正在关闭，在这个方法中无法再发送消息
     *
     * @param webSocket
     * @param code
     * @param reason
     */
    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // From here on, sendMessage returns false. Answering the peer's close brings onClosed.
        mNetState = NetState.CLOSING;
        webSocket.close(code, reason);
    }

    /**
     * 连接已经关闭，在这个方法中无法再发送消息
     *
     * @param webSocket
     * @param code
     * @param reason
     */
    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        // Reports with the close reason, then removes the handle, so script code can no longer
        // reach this client.
        mWebSocket = null;
        mNetState = NetState.CLOSED;
        CommonUtils.callLocalScriptFunction(mCallback, NetEvent.evt_CLOSED.ordinal(), reason);

        _sockets.remove(mID);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // mWebSocket is already null after a local disconnect, so no second close is sent then;
        // 4000 lies in the protocol's range for application-defined codes.
        if (null != mWebSocket) {
            mWebSocket.close(4000, null == response ? "" : response.message());
            mWebSocket = null;
        }

        mNetState = NetState.CLOSED;

        String errMsg = "";

        // Error text is the throwable's message, followed by "-code_message" when an HTTP response
        // exists, so a 404 "Not Found" adds "-404_Not Found".
        if (null != t) {
            errMsg += TinyCommonTools.getMessageFromThrowable(t);
        }

        if (null != response) {
            errMsg += ("-" + response.code() + "_" + response.message());
        }

        CommonUtils.callLocalScriptFunction(mCallback, NetEvent.evt_ERROR.ordinal(), errMsg);
        _sockets.remove(mID);
    }
}
