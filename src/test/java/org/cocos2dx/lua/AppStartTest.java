/*
 * Checks that a start from the manifest yields a GameApplication and an AppActivity whose GL
 * surface is attached with its renderer surface created, and that CommonInterfaces.getActivity
 * returns that same activity.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.common.CommonInterfaces;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void activityStartsFromManifestAndShowsEngineSurface() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        AppActivity activity = TestHost.start();
        assertNotNull(activity.getGLSurfaceView().getParent());
        assertTrue(activity.getGLSurfaceView().getCocos2dxRenderer().isSurfaceCreated());
        assertTrue(CommonInterfaces.getActivity() == activity);
    }
}
