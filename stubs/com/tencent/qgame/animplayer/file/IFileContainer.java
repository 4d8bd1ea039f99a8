/*
 * Stand-in for Tencent VAP's data source; the renderer is not rebuilt (MediaCodec, OpenGL), so a
 * container is only read through, never extracted.
 */
package com.tencent.qgame.animplayer.file;

import java.io.IOException;

public interface IFileContainer {
    void startRandomRead() throws IOException;

    int read(byte[] b, int off, int len) throws IOException;

    void closeRandomRead() throws IOException;
}
