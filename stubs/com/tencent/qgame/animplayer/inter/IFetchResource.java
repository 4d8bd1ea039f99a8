/*
 * Stand-in for Tencent VAP's mixed-resource supplier; the renderer is not rebuilt (MediaCodec,
 * OpenGL). The real one takes Kotlin lambdas; here they are the Java interface Callback.
 */
package com.tencent.qgame.animplayer.inter;

import android.graphics.Bitmap;

import com.tencent.qgame.animplayer.mix.Resource;

import java.util.List;

public interface IFetchResource {
    interface Callback<T> {
        void onResult(T value);
    }

    void fetchImage(Resource resource, Callback<Bitmap> result);

    void fetchText(Resource resource, Callback<String> result);

    void releaseResource(List<Resource> resources);
}
