/*
 * Stand-in for Tencent VAP's mixed resource; the renderer is not rebuilt (MediaCodec, OpenGL), so
 * nothing reads resources from a video: a test builds one from its tag.
 */
package com.tencent.qgame.animplayer.mix;

public class Resource {
    private final String tag;

    public Resource(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
