/*
 * Bridges the animation player's callbacks and view input for one playing view to the game side.
 * Lifecycle events and view clicks go out through VapUtils.onEvent, tagged with the view id.
 * Completion and resource clicks go to the callback ids carried by the VapConfig. On completion it
 * also runs the supplied callback on the UI thread; the player setup uses that callback to remove
 * the view.
 */
package lib.badambiz.vap;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.qgame.animplayer.AnimConfig;
import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.inter.OnResourceClickListener;
import com.tencent.qgame.animplayer.mix.Resource;

public class VapListener implements IAnimListener, OnResourceClickListener, View.OnClickListener, View.OnLongClickListener {
    private int viewId;
    private VapConfig vapConfig;
    private VapRunnable completeCallback;

    public VapListener(int viewId, VapConfig vapConfig, VapRunnable completeCallback) {
        this.viewId = viewId;
        this.vapConfig = vapConfig;
        this.completeCallback = completeCallback;
    }
    @Override
    public boolean onVideoConfigReady(AnimConfig animConfig) {
        VapUtils.onEvent(viewId, "onVideoReady", String.valueOf(animConfig));
        return true;
    }

    @Override
    public void onVideoStart() {
        VapUtils.onEvent(viewId, "onVideoStart", "");
    }

    @Override
    public void onVideoRender(int i, AnimConfig animConfig) {
    }

    @Override
    public void onVideoComplete() {
        // The finish notification, carrying the view id as its argument, is sent first. The
        // completion callback then runs through runOnUi, so an exception inside it is reported
        // rather than thrown.
        VapUtils.sendMessage(vapConfig.getFinishCallbackId(), String.valueOf(viewId));
        VapUtils.runOnUi(completeCallback);
    }

    @Override
    public void onFailed(int errorType, String errorMsg) {
        VapUtils.onEvent(viewId, "onVideoFailed", String.valueOf(errorMsg));
    }

    @Override
    public void onVideoDestroy() {
        VapUtils.onEvent(viewId, "onVideoDestroy", "");
    }

    @Override
    public void onClick(Resource resource) {
        // Reports the clicked resource's tag to the config's click callback id rather than as a
        // generic event.
        VapUtils.sendMessage(vapConfig.getClickCallbackId(), resource.getTag());
    }

    @Override
    public void onClick(View v) {
        VapUtils.onEvent(viewId, "onShortClick", String.valueOf(v.getId()));
        // Also hands the click to the analytics auto-track helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        VapUtils.onEvent(viewId, "onLongClick", String.valueOf(v.getId()));
        // Returning false leaves the long press unconsumed, so Android may still deliver a click
        // afterward.
        return false;
    }
}
