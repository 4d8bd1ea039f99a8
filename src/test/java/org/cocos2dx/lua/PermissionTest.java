/*
 * Checks the SpecialInterfaces permission calls against Robolectric's permission state.
 * isPermissionGranted reads that state, and the demand calls return true only when every named
 * permission is granted. Otherwise they request only the missing ones, with request code 1, and a
 * multiple request passes its names as one string joined by &.
 */
package org.cocos2dx.lua;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    @Test
    public void grantedStateIsReadAndOnlyMissingOnesAreRequested() {
        AppActivity activity = TestHost.start();
        // A null name counts as not granted.
        assertFalse(SpecialInterfaces.isPermissionGranted(null));
        assertFalse(SpecialInterfaces.isPermissionGranted(CAMERA));
        // Demanding a permission that is not granted returns false and requests it.
        assertFalse(SpecialInterfaces.demandPermissionGranted(CAMERA));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {CAMERA}, request.requestedPermissions);
        assertEquals(1, request.requestCode);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertTrue(SpecialInterfaces.isPermissionGranted(CAMERA));
        assertTrue(SpecialInterfaces.demandPermissionGranted(CAMERA));
        // CAMERA is already granted, so only RECORD_AUDIO is requested.
        assertFalse(SpecialInterfaces.demandMutilPermissionGranted(CAMERA + "&" + RECORD_AUDIO));
        assertArrayEquals(new String[] {RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        assertTrue(SpecialInterfaces.demandMutilPermissionGranted(CAMERA + "&" + RECORD_AUDIO));
    }
}
