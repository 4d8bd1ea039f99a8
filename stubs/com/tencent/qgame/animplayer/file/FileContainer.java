/*
 * Stand-in for Tencent VAP's file data source; the renderer is not rebuilt (MediaCodec, OpenGL).
 * A missing or unreadable file fails when reading starts.
 */
package com.tencent.qgame.animplayer.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileContainer implements IFileContainer {
    private final File file;
    private RandomAccessFile randomAccessFile;

    public FileContainer(File file) {
        this.file = file;
    }

    @Override
    public void startRandomRead() throws IOException {
        randomAccessFile = new RandomAccessFile(file, "r");
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return randomAccessFile.read(b, off, len);
    }

    @Override
    public void closeRandomRead() throws IOException {
        randomAccessFile.close();
    }
}
