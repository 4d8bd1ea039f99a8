/*
 * Static registry of WebSocket clients addressed by integer ID. createWebSocket builds a client,
 * stores it and returns its ID. The other calls find the client by a linear scan and delegate to
 * it, returning false or -1 when no client has that ID. disconnect and disconnectAll also drop
 * clients from the registry, so a disconnected ID cannot be reconnected.
 */
package org.cocos2dx.lib.common;

import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Keeps the open clients, looked up by ID. The list is created on first use.
 */
public class WebSocketClientManager {
    private static ArrayList<WebSocketClient> s_listClient;
    private static void init(){
        if ( s_listClient != null ) return;
        s_listClient = new ArrayList<>();
    }
    /**
     * Returns the first client whose ID matches, or null. If IDs repeat after the counter wraps,
     * the older client wins.
     */
    private static WebSocketClient getClient(final int id ){
        init();
        WebSocketClient wsClient = null;
        for (WebSocketClient it : s_listClient){
            if(it.getID() == id){
                wsClient = it;
                break;
            }
        }
        return wsClient;
    }

    public static int createWebSocket(String url, int readTimeout, int writeTimeout,
                                   int connectTimeout){
        init();
        final WebSocketClient wsClient = new WebSocketClient(url, readTimeout, writeTimeout,
                connectTimeout);
        s_listClient.add(wsClient);
        return wsClient.getID();
    }
    public static boolean connect( int id ){
        boolean ret = false;
        WebSocketClient wsClient = getClient(id);
        if (wsClient != null){
            ret = wsClient.connect();
        }
        return ret;
    }
    public static boolean sendMessage(int id, String text){
        boolean ret = false;
        WebSocketClient wsClient = getClient(id);
        if (wsClient != null){
            ret = wsClient.sendMessage(text);
        }
        return ret;
    }
    public static boolean sendBinMessage(int id, final byte[] bytes){
        boolean ret = false;
        WebSocketClient wsClient = getClient(id);
        if (wsClient != null){
            ret = wsClient.sendBinMessage(bytes);
        }
        return ret;
    }
    public static boolean disconnect(int id){
        boolean ret = false;
        WebSocketClient wsClient = getClient(id);
        if (wsClient != null){
            ret = wsClient.disconnect();
            // The client is removed even when disconnect returned false because it was already
            // closed.
            s_listClient.remove(wsClient);
        }
        return ret;
    }
    public static void disconnectAll(){
        init();
        for (WebSocketClient it : s_listClient){
            it.disconnect();
        }
        s_listClient.clear();
    }

    /**
     * Returns the client's state ordinal from 0 to 3, or -1 for an unknown ID.
     */
    public static int getNetState(int id){
        int ret = -1;
        final WebSocketClient wsClient = getClient(id);
        if (wsClient != null){
            ret = wsClient.getNetState();
        }
        return ret;
    }

    /**
     * Logs the array length, then one line per byte as a signed value from -128 to 127.
     */
    public static void testShowByteArray(final byte[] bytes){
        Log.d("test","testShowByteArray" + bytes.length);
        for ( int i = 0; i <  bytes.length; ++i){
            Log.d("test","byte" + i + "-" + bytes[i]);
        }
    }

    /**
     * Checks only methods declared in this class. It returns true if any method with that name is
     * both static and public, so init or getClient give false.
     */
    public static boolean isMethodStaticAndPublic( String methodName ){
        final Class<WebSocketClientManager> clazz = WebSocketClientManager.class;
        Method methods[] = clazz.getDeclaredMethods();
        boolean bRet = false;
        for(Method method : methods)
        {
            int mod = method.getModifiers();
            boolean isStaticAndPublic = Modifier.isStatic(mod) && Modifier.isPublic(mod);
            if (isStaticAndPublic && method.getName().equals(methodName)){
                bRet = true;
            }
        }
        return bRet;
    }

}
