/*
 * Stand-in for Tencent VAP's log switch (a Kotlin object, hence INSTANCE); the renderer is not
 * rebuilt (MediaCodec, OpenGL). Lines go to the sink set by setLog; debug lines only when debug.
 */
package com.tencent.qgame.animplayer.util;

public final class ALog {
    public static final ALog INSTANCE = new ALog();
    private boolean debug;
    private IALog log;

    private ALog() {
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setLog(IALog log) {
        this.log = log;
    }

    public void i(String tag, String msg) {
        if (log != null) log.i(tag, msg);
    }

    public void d(String tag, String msg) {
        if (debug && log != null) log.d(tag, msg);
    }

    public void e(String tag, String msg) {
        if (log != null) log.e(tag, msg);
    }

    public void e(String tag, String msg, Throwable tr) {
        if (log != null) log.e(tag, msg, tr);
    }
}
