/*
 * Checks that animation views started through VapUtils are placed in the container that holds the
 * engine's GL view and sized from a JSON config. It also checks that they report their events and
 * finish callback to Lua, and that they are removed when done or stopped. A second test checks
 * that bad input is reported to Lua as an exception.
 */
package lib.badambiz.vap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qgame.animplayer.AnimView;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.TestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VapTest {
    private static final String DATA = Base64.encodeToString(new byte[] {1, 2, 3}, Base64.DEFAULT);

    @Test
    public void viewJoinsEngineContainerReportsEventsAndLeaves() {
        // Clears the cached container so it is looked up again in the activity this test starts.
        VapUtils.frameLayout = null;
        AppActivity a = TestHost.start();
        ViewGroup box = (ViewGroup) a.getGLSurfaceView().getParent();
        // Width, height and left margin go to the FrameLayout params, setAlpha goes to the view,
        // and finishCallbackId names the Lua callback run when playback ends.
        String config = "{\"width\":100,\"height\":50,\"left\":7,\"setAlpha\":0.5,\"finishCallbackId\":42}";
        int id = VapUtils.playBase64(DATA, false, config, null);
        AnimView view = box.findViewById(id);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(100, lp.width);
        assertEquals(50, lp.height);
        assertEquals(7, lp.leftMargin);
        assertEquals(0.5f, view.getAlpha(), 0);
        assertTrue(VapUtils.isPlaying(id));
        TestHost.awaitLua("global_android_on_vap_event", "\"id\":" + id + ",", "onVideoStart");
        // The finish callback gets id 42 and the view id as a quoted string in an array; by the
        // time it arrives the view has been removed.
        TestHost.awaitLua("global_on_local_callback", "\"id\":42", "[\\\"" + id + "\\\"]");
        assertNull(box.findViewById(id));
        assertFalse(VapUtils.isPlaying(id));

        int running = VapUtils.playData(new byte[] {1}, true, null, null);
        // Stopping halts playback but leaves the view attached, so it still reports clicks; a
        // second stopPlay removes it.
        VapUtils.stopPlay(running);
        assertFalse(VapUtils.isPlaying(running));
        box.findViewById(running).performClick();
        TestHost.awaitLua("global_android_on_vap_event", "\"id\":" + running + ",", "onShortClick");
        assertTrue(box.findViewById(running) != null);
        VapUtils.stopPlay(running);
        assertNull(box.findViewById(running));
    }

    @Test
    public void failuresReachLua() {
        VapUtils.frameLayout = null;
        TestHost.start();
        // The missing file and the unknown scale type fail separately: the player reports
        // onVideoFailed, and the bad setScaleType value is reported under the BADAM_VAP_PLAYER
        // tag.
        int id = VapUtils.playPath("/no/such.mp4", false, "{\"setScaleType\":\"NOPE\"}", null);
        TestHost.awaitLua("global_android_on_vap_event", "\"id\":" + id + ",", "onVideoFailed");
        TestHost.awaitLua("PLATFORM_SHOW_EXCEPTION_TAG", "BADAM_VAP_PLAYER", "NOPE");
        // Base64 that cannot be decoded returns -1 in place of a view id and reports the decoding
        // error.
        assertEquals(-1, VapUtils.playBase64("A=", false, null, null));
        TestHost.awaitLua("PLATFORM_SHOW_EXCEPTION_TAG", "BADAM_VAP_PLAYER", "bad base-64");
    }
}
