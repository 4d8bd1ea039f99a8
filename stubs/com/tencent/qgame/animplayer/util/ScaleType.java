/*
 * Stand-in for Tencent VAP's scale types; the renderer is not rebuilt (MediaCodec, OpenGL).
 */
package com.tencent.qgame.animplayer.util;

public enum ScaleType {
    FIT_XY, FIT_CENTER, CENTER_CROP
}
