/*
 * Stand-in for Tencent VAP's animation view; the renderer (MediaCodec, OpenGL) is not rebuilt.
 * It reads the container and reports the play events, decoding and drawing nothing.
 */
package com.tencent.qgame.animplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qgame.animplayer.file.IFileContainer;
import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.inter.IFetchResource;
import com.tencent.qgame.animplayer.inter.OnResourceClickListener;
import com.tencent.qgame.animplayer.util.ALog;
import com.tencent.qgame.animplayer.util.ScaleType;

public class AnimView extends FrameLayout {
    private static final String TAG = "AnimPlayer.AnimView";
    // REPORT_ERROR_TYPE_FILE_ERROR of the real player.
    private static final int REPORT_ERROR_TYPE_FILE_ERROR = 10007;
    private IAnimListener animListener;
    private boolean running;

    public AnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // With no decoder these settings have nothing to act on.
    public void enableVersion1(boolean enable) {
    }

    public void setVideoMode(int mode) {
    }

    public void setScaleType(ScaleType type) {
    }

    public void setFps(int fps) {
    }

    public void setLoop(int playLoop) {
    }

    public void setMute(boolean isMute) {
    }

    // Mixed resources are described inside the video, which is not decoded: none to click or fetch.
    public void setOnResourceClickListener(OnResourceClickListener resourceClickListener) {
    }

    public void setFetchResource(IFetchResource fetchResource) {
    }

    public void setAnimListener(IAnimListener animListener) {
        this.animListener = animListener;
    }

    /**
     * Reads the whole container; unreadable or empty data fails. Otherwise the play starts at once
     * and completes on the main looper's next turn.
     */
    public void startPlay(IFileContainer fileContainer) {
        ALog.INSTANCE.i(TAG, "startPlay");
        long size = 0;
        try {
            fileContainer.startRandomRead();
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = fileContainer.read(buffer, 0, buffer.length)) > 0; ) {
                    size += n;
                }
            } finally {
                fileContainer.closeRandomRead();
            }
        } catch (Exception e) {
            ALog.INSTANCE.e(TAG, "read failed", e);
            size = 0;
        }
        if (size == 0) {
            String msg = "0x7 file can't read";
            ALog.INSTANCE.e(TAG, msg);
            if (animListener != null) animListener.onFailed(REPORT_ERROR_TYPE_FILE_ERROR, msg);
            return;
        }
        ALog.INSTANCE.d(TAG, "read " + size + " bytes");
        AnimConfig config = new AnimConfig(size);
        if (animListener != null && !animListener.onVideoConfigReady(config)) return;
        running = true;
        if (animListener != null) animListener.onVideoStart();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!running) return;
            running = false;
            if (animListener != null) {
                animListener.onVideoComplete();
                animListener.onVideoDestroy();
            }
        });
    }

    public void stopPlay() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
