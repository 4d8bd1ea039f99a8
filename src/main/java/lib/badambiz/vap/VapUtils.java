/*
 * Plays animation files as views laid over the Cocos2d-x GL surface, with start, status and stop
 * calls keyed by generated view ids. The public play methods turn a path, raw bytes or Base64 text
 * into a container and share startPlay. startPlay creates an AnimView on the UI thread, applies a
 * JSON config, wires up a VapListener and adds the view to the surface's parent FrameLayout. The
 * static activity and frameLayout are filled lazily by initialize and shared by every call.
 * VapListener also uses runOnUi and the messaging helpers to report events and callbacks back to
 * Lua.
 */
package lib.badambiz.vap;

import android.app.Activity;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.qgame.animplayer.AnimView;
import com.tencent.qgame.animplayer.file.FileContainer;
import com.tencent.qgame.animplayer.file.IFileContainer;
import com.tencent.qgame.animplayer.file.StreamContainer;
import com.tencent.qgame.animplayer.util.ALog;
import com.tencent.qgame.animplayer.util.ScaleType;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.classes.BadamBaseBridge;
import org.cocos2dx.lib.classes.BadamLuaMessage;
import org.cocos2dx.lib.classes.TinyCommonTools;
import org.cocos2dx.lib.common.CommonInterfaces;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class VapUtils extends BadamBaseBridge {
    private static String TAG = "BADAM_VAP_PLAYER";

    /**
     * Both fields stay null until initialize has run. runOnUi needs activity to be set.
     */
    public static Activity activity;
    public static FrameLayout frameLayout;

    public static boolean isMethodStaticAndPublic(String methodName) {
        return isMethodStaticAndPublic(VapUtils.class, methodName);
    }

    /**
     * Once frameLayout is found, later calls return at once; the parent of the GL surface view
     * becomes the container. If that parent is null, frameLayout stays null and the next call
     * tries again.
     */
    public static void initialize() {
        if (frameLayout != null) return;
        Cocos2dxActivity mActivity = CommonInterfaces.getActivity();
        frameLayout = (FrameLayout)mActivity.getGLSurfaceView().getParent();
        activity = mActivity;
    }

    /**
     * An absent or empty config leaves the view's defaults and its layout params untouched.
     * Because this is called on the UI thread, runOnUi executes immediately, so the settings land
     * before playback starts.
     */
    private static void configure(AnimView view, final String config) {
        runOnUi(() -> {
            if (config == null || config.length() == 0) return;
            JSONObject configObject = new JSONObject(config);
            // These logger switches are global to the player and are only ever turned on here,
            // never off.
            if (configObject.optBoolean("isDebug", false)) ALog.INSTANCE.setDebug(true);
            if (configObject.optBoolean("useLog", false)) ALog.INSTANCE.setLog(new VapLogger());
            if (configObject.optBoolean("enableVersion1", false)) view.enableVersion1(true);
            if (configObject.has("setVideoMode")) {
                view.setVideoMode(configObject.getInt("setVideoMode"));
            }
            if (configObject.has("setScaleType")) {
                // The value must exactly match a ScaleType constant name. Otherwise valueOf
                // throws, runOnUi reports it, and the remaining keys, including the layout params,
                // are skipped.
                view.setScaleType(ScaleType.valueOf(configObject.getString("setScaleType")));
            }
            if (configObject.has("setFps")) {
                view.setFps(configObject.getInt("setFps"));
            }
            if (configObject.has("setLoop")) {
                view.setLoop(configObject.getInt("setLoop"));
            }
            if (configObject.has("setMute")) {
                view.setMute(configObject.getBoolean("setMute"));
            }
            if (configObject.has("setScaleX")) {
                view.setScaleX((float) configObject.getDouble("setScaleX"));
            }
            if (configObject.has("setScaleY")) {
                view.setScaleY((float)configObject.getDouble("setScaleY"));
            }
            if (configObject.has("setRotation")) {
                view.setRotation((float)configObject.getDouble("setRotation"));
            }
            if (configObject.has("setAlpha")) {
                view.setAlpha((float)configObject.getDouble("setAlpha"));
            }
            // A missing width or height falls back to MATCH_PARENT. For example,
            // {"width":300,"left":20} yields a 300-pixel-wide, full-height view with a 20-pixel
            // left margin.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(configObject.optInt("width", FrameLayout.LayoutParams.MATCH_PARENT),
                    configObject.optInt("height", FrameLayout.LayoutParams.MATCH_PARENT));
            if (configObject.has("left")) {
                lp.leftMargin = configObject.optInt("left", 0);
            }
            if (configObject.has("top")) {
                lp.topMargin = configObject.optInt("top", 0);
            }

            view.setLayoutParams(lp);
        });
    }

    /**
     * Returns the new view id, or -1 when no container is found. The id comes back immediately, so
     * when called off the UI thread the view may not be added yet, and isPlaying can briefly
     * report false for it.
     */
    private static int startPlay(boolean useClick, final String config, VapFetcher vapResourceFetcher, IFileContainer fileContainer) throws Exception {
        initialize();
        if (frameLayout == null) return -1;
        final int viewId = View.generateViewId();
        // Steps the parser past the document start to the root element, so the AttributeSet
        // exposes that element's attributes to the AnimView constructor.
        XmlPullParser xml = activity.getResources().getXml(R.xml.vap);
        xml.next();
        xml.nextTag();
        AttributeSet attributes = Xml.asAttributeSet(xml);
        VapConfig vapConfig = new VapConfig(config);
        // On completion the view is removed by id, so each play cleans up after itself once it
        // finishes.
        VapListener vapListener = new VapListener(viewId, vapConfig, () -> {
            AnimView view = frameLayout.findViewById(viewId);
            frameLayout.removeView(view);
        });
        runOnUi(() -> {
            AnimView view = new AnimView(activity, attributes, 0);
            configure(view, config);
            // With useClick the whole view gets short and long click handlers. Otherwise only
            // clicks on mixed-in resources are reported.
            if (useClick) {
                view.setOnClickListener(vapListener);
                view.setOnLongClickListener(vapListener);
            }else {
                view.setOnResourceClickListener(vapListener);
            }
            view.setAnimListener(vapListener);
            view.setFetchResource(vapResourceFetcher);
            view.setId(viewId);
            // Playback is started before the view is attached to the layout.
            view.startPlay(fileContainer);
            frameLayout.addView(view);
        });
        return viewId;
    }

    /**
     * The fetcher key is looked up in the path-keyed map. A failure anywhere, including inside
     * startPlay, is reported through onThrow and turns into -1.
     */
    public static int playPath(final String path, boolean useClick, String config, final String vapFetcherKey) {
        try {
            VapFetcher vapFetcher = VapFetcher.fromPathMap(vapFetcherKey);
            FileContainer fileContainer = new FileContainer(new File(path));
            return startPlay(useClick, config, vapFetcher, fileContainer);
        } catch (Exception e) {
            onThrow(e);
        }
        return -1;
    }

    /**
     * Works like playPath, but reads the animation from memory and looks the fetcher up in the
     * data-keyed map.
     */
    public static int playData(final byte[] buffer, boolean useClick, String config, final String vapFetcherKey) {
        try {
            VapFetcher vapFetcher = VapFetcher.fromDataMap(vapFetcherKey);
            StreamContainer streamContainer = new StreamContainer(buffer);
            return startPlay(useClick, config, vapFetcher, streamContainer);

        } catch (Exception e) {
            onThrow(e);
        }
        return -1;
    }

    public static int playBase64(final String base64, boolean useClick, String config, final String vapFetcherKey) {
        try {
            VapFetcher vapFetcher = VapFetcher.fromDataMap(vapFetcherKey);
            // Malformed Base64 makes decode throw IllegalArgumentException, which is caught and
            // gives -1.
            StreamContainer streamContainer = new StreamContainer(Base64.decode(base64, Base64.DEFAULT));
            return startPlay(useClick, config, vapFetcher, streamContainer);
        } catch (Exception e) {
            onThrow(e);
        }
        return -1;
    }

    /**
     * Checks on the calling thread. An unknown or already removed id gives false.
     */
    public static boolean isPlaying(int viewId) {
        initialize();
        if (frameLayout == null) return false;
        AnimView view = frameLayout.findViewById(viewId);
        if (view == null) return false;
        return view.isRunning();
    }

    /**
     * Does nothing if initialize has never run. A running view is stopped, while an idle one is
     * removed directly.
     */
    public static void stopPlay(int viewId) {
        if (frameLayout == null) return;
        runOnUi(() -> {
            AnimView view = frameLayout.findViewById(viewId);
            if (view == null) return;
            if (view.isRunning()) {
                view.stopPlay();
            }else {
                frameLayout.removeView(view);
            }
        });
    }

    protected static void onLog(String log) {
        Log.d(TAG, log);
    }

    protected static void onThrow(Throwable e) {
        TinyCommonTools.reportThrowable(e, TAG);
    }

    protected static void onEvent(int id, String event, String value) {
        // Sends the event to the Lua function with the view id, the event name and the ext value
        // as separate fields.
        new BadamLuaMessage().func("global_android_on_vap_event").put("id", id).put("event", event).put("ext", value).print().send();
    }

    /**
     * Each task posted through here has its exceptions caught and reported, so a bad config value
     * or a failed lookup does not escape on the UI thread.
     */
    protected static void runOnUi(VapRunnable vapRunnable) {
        activity.runOnUiThread(() -> {
            try {
                vapRunnable.run();
            } catch (Exception e) {
                onThrow(e);
            }
        });
    }

    /**
     * Passes value as a one-element JSON array string under args. For example, with value "7" and
     * id 3 the message carries id 3 and args ["7"].
     */
    protected static void sendMessage(int messageId, String value) {
        try {
            JSONArray arguments = new JSONArray();
            arguments.put(value);
            new BadamLuaMessage().func("global_on_local_callback")
                    .put("id", messageId).put("args", arguments.toString())
                    .print().send();
        } catch (Exception e) {
            onThrow(e);
        }

    }
}
