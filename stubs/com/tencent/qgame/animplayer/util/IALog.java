/*
 * Stand-in for Tencent VAP's log sink; the renderer is not rebuilt (MediaCodec, OpenGL).
 */
package com.tencent.qgame.animplayer.util;

public interface IALog {
    void i(String tag, String msg);

    void d(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);
}
