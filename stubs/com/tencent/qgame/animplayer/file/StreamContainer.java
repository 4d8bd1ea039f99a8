/*
 * Stand-in for Tencent VAP's in-memory data source; the renderer is not rebuilt (MediaCodec,
 * OpenGL). Null data fails when reading starts.
 */
package com.tencent.qgame.animplayer.file;

import java.io.ByteArrayInputStream;

public class StreamContainer implements IFileContainer {
    private final byte[] bytes;
    private ByteArrayInputStream stream;

    public StreamContainer(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public void startRandomRead() {
        stream = new ByteArrayInputStream(bytes);
    }

    @Override
    public int read(byte[] b, int off, int len) {
        return stream.read(b, off, len);
    }

    @Override
    public void closeRandomRead() {
        stream = null;
    }
}
