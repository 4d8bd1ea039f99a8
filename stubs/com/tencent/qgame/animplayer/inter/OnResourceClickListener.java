/*
 * Stand-in for Tencent VAP's mixed-resource click listener; the renderer is not rebuilt
 * (MediaCodec, OpenGL).
 */
package com.tencent.qgame.animplayer.inter;

import com.tencent.qgame.animplayer.mix.Resource;

public interface OnResourceClickListener {
    void onClick(Resource resource);
}
