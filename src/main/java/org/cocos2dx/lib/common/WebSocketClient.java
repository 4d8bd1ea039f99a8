/*
 * Wraps one okhttp WebSocket connection and forwards its events to Lua under a numeric client ID.
 * connect opens the socket and sets CONNECTING. okhttp's listener callbacks then move the state to
 * OPEN, CLOSING or CLOSED. Each reported event is posted to the GL thread, where the Lua bridge
 * receives the ID, the event ordinal and a string or byte payload. sendMessage and sendBinMessage
 * write only while the state is OPEN, and disconnect closes the socket and marks the client CLOSED
 * at once.
 */
package org.cocos2dx.lib.common;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.classes.TinyCommonTools;

public class WebSocketClient extends WebSocketListener {

    private OkHttpClient mOkHttpClient;
    private final Request mRequest;
    private NetState mNetState;
    private WebSocket mWebSocket;
    private int mID;

    private static final String TAG = "web_socket";

    /**
     * getNetState hands these ordinals to Lua: CONNECTING 0, OPEN 1, CLOSING 2, CLOSED 3. The
     * declaration order must not change.
     */
    private enum  NetState{
        CONNECTING, OPEN, CLOSING, CLOSED;
    }

    private static int sID;

    public WebSocketClient(String url, int readTimeout, int writeTimeout, int connectTimeout){
        mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .build();
        mRequest = new Request.Builder()
                .url(url)
                .build();
        // Takes the current counter value and then increments it. Once the counter reaches
        // 1000000000 it restarts at 0, so IDs stay within 0..999999999 and can repeat after that
        // many clients.
        mID = sID++;
        if ( sID == 1000000000){ //如果超过10亿次
            sID = 0;
        }
        // A new client starts CLOSED with no socket, which is what connect requires.
        mNetState = NetState.CLOSED;
    }

    public int getID(){
        return mID;
    }

    public int getNetState(){
       return mNetState.ordinal();
    }

    public boolean disconnect(){
        boolean ret = false;
        if ( !isClosed())
        {
            //底层虽然close了，不过可能断网回调还没收到，或者还没有发送关闭回调
            //这里直接标记现在的状态是关闭状态，不会影响lua层操作逻辑
            this.mWebSocket.close( 1000, "normal close webSocket");
            this.mWebSocket = null;
            this.mNetState = NetState.CLOSED;
            ret = true;
        }
        return ret;
    }
    public boolean isConnected(){
        return this.mNetState == NetState.OPEN;
    }
    public boolean isConnecting(){
        return this.mNetState == NetState.CONNECTING;
    }
    public boolean isClosed(){
        return this.mNetState == NetState.CLOSED;
    }
    public synchronized boolean connect(){
        boolean ret = false;
        // Both conditions are needed. A client that is CONNECTING, OPEN or CLOSING, or still holds
        // a socket, returns false instead of opening a second one.
        if ( isClosed() && this.mWebSocket == null){
            Log.d(TAG, "start establish web socket");
            this.mNetState = NetState.CONNECTING;
            this.mWebSocket= this.mOkHttpClient.newWebSocket(this.mRequest, this);
            ret = true;
        }
        return ret;
    }
    public boolean sendMessage(String text){
        boolean ret = false;
        if ( isConnected() ){
            this.mWebSocket.send(text);
            ret = true;
        }
        return ret;
    }
    public boolean sendBinMessage(final byte[] bytes){
        boolean ret = false;
        if ( isConnected() ){
            this.mWebSocket.send(ByteString.of(bytes, 0, bytes.length));
            ret = true;
        }
        return ret;
    }

    /**
     * Lua receives these ordinals as event codes: OPENED 0, MESSAGE 1, BIN_MESSAGE 2, CLOSED 3,
     * ERROR 4. The order matters.
     */
    private enum NetEvent{
        evt_OPENED,
        evt_MESSAGE,
        evt_BIN_MESSAGE,
        evt_CLOSED,
        evt_ERROR;
    }

    private void sendNetEventToLua(final NetEvent evt, final String message){
        Log.d(TAG, "sendNetEventToLua:" + evt.ordinal() + "_" + message);
        // The Lua call is queued on the GL thread because okhttp invokes listener callbacks on its
        // own threads.
        CommonInterfaces.getActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaNetEventS(mID, evt.ordinal(), message);
            }
        });
    }

    private void sendNetEventToLua(final NetEvent evt, final byte[] message){
        Log.d(TAG, "sendNetEventToLuaBin:" + evt.ordinal());
        CommonInterfaces.getActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaNetEvent(mID, evt.ordinal(), message);
            }
        });
    }




    //region okhttp3 listener

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        mNetState = NetState.OPEN;
        String body = "";
        // The handshake response body is passed to Lua. If reading it throws, an empty string is
        // sent instead.
        try {
            body = response.body().string();
        }catch (Exception ex){}
        sendNetEventToLua(NetEvent.evt_OPENED, body );
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // Empty frames are dropped, and so are frames that arrive while the state is not OPEN, for
        // example after disconnect.
        if (!text.isEmpty() && isConnected()){
            sendNetEventToLua(NetEvent.evt_MESSAGE, text );
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        if (bytes.size() > 0 && isConnected()){
            sendNetEventToLua(NetEvent.evt_BIN_MESSAGE, bytes.toByteArray() );
        }
    }

    @Override
    public synchronized void onClosing(WebSocket webSocket, int code, String reason) {
        // A socket left by disconnect() while connect() already opened a newer one is ignored
        // here, in onClosed and in onFailure, so it cannot touch the newer connection. connect()
        // holds the same lock, so a close that arrives while it runs waits for the newer socket.
        if (this.mWebSocket != null && webSocket != this.mWebSocket) return;
        // Lua is not told about CLOSING. Answering the peer's close makes okhttp call onClosed,
        // which reports the event.
        mNetState = NetState.CLOSING;
        webSocket.close(code, reason);
    }

    @Override
    public synchronized void onClosed(WebSocket webSocket, int code, String reason) {
        if (this.mWebSocket != null && webSocket != this.mWebSocket) return;
        Log.d(TAG, "web socket onClosed:" + reason);
        this.mWebSocket = null;
        mNetState = NetState.CLOSED;
        sendNetEventToLua(NetEvent.evt_CLOSED, reason );
    }

    @Override
    public synchronized void onFailure(WebSocket webSocket, Throwable t, Response response) {
        if (this.mWebSocket != null && webSocket != this.mWebSocket) return;
        // A socket still held is closed with code 4000 and the response message, or with an empty
        // reason when okhttp passed no response.
        if (this.mWebSocket != null){
            this.mWebSocket.close(4000,response == null ? "" : response.message());
            this.mWebSocket = null;
        }
        this.mNetState = NetState.CLOSED;

        // The message joins the throwable text and, when a response exists, '-' plus the status
        // and reason. For example, a 403 Forbidden handshake appends '-403_Forbidden'.
        String errorMsg = "";
        if ( t != null ){
            errorMsg += TinyCommonTools.getMessageFromThrowable(t);
        }
        if (response != null){
            errorMsg += "-" + response.code() + "_" + response.message();
        }
        Log.d(TAG, "web socket onFailure:" + errorMsg);
        sendNetEventToLua(NetEvent.evt_ERROR, errorMsg );
    }
    //endregion
}
