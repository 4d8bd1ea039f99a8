/*
 * Stand-in for Tencent VAP's animation config; the renderer is not rebuilt, so nothing is parsed
 * from the video: it holds only the size of the data read.
 */
package com.tencent.qgame.animplayer;

public class AnimConfig {
    private final long dataSize;

    AnimConfig(long dataSize) {
        this.dataSize = dataSize;
    }

    @Override
    public String toString() {
        return "AnimConfig(dataSize=" + dataSize + ")";
    }
}
