/*
 * Robolectric tests of Google sign-in, Play services availability and the review window through
 * SpecialInterfaces. A package installed in Robolectric's package manager makes Play services or
 * the Play Store present to the code under test. signIn starts the login, checks the request and
 * answers it with a chosen code and data, so each test decides the sign-in outcome.
 */
package lib.badambiz.google;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.android.gms.common.ConnectionResult;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.SpecialInterfaces;
import org.cocos2dx.lua.TestHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GoogleTest {
    private static final String GMS = "com.google.android.gms", FAIL = "{\"isSuccess\":false,\"message\":\"failure\"}";
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = TestHost.start();
    }

    private void install(String name) {
        // A bare PackageInfo with an ApplicationInfo is enough for installPackage to list the
        // package.
        PackageInfo p = new PackageInfo();
        p.packageName = name;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = name;
        shadowOf(activity.getPackageManager()).installPackage(p);
    }

    private void signIn(int code, Intent data) {
        assertTrue(SpecialInterfaces.startGoogleLogin());
        // No result while the sign-in screen is open.
        assertNull(SpecialInterfaces.getGoogleLoginResult());
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", request.getAction());
        assertTrue(request.getBooleanExtra("requestEmail", false));
        shadowOf(activity).receiveResult(request, code, data);
    }

    @Test
    public void signInResultBecomesJsonAndStoredAccountAnswersOld() {
        install(GMS);
        assertTrue(SpecialInterfaces.initGoogleLogin());
        assertTrue(SpecialInterfaces.startGoogleLogout());
        // Signed out, the info call answers FAIL.
        assertEquals(FAIL, SpecialInterfaces.getGoogleLoginInfo());
        // The id and idToken extras become userId and token in the JSON.
        signIn(RESULT_OK, new Intent().putExtra("id", "g1").putExtra("idToken", "it"));
        String ok = "{\"isSuccess\":true,\"token\":\"it\",\"userId\":\"g1\",\"message\":\"";
        assertEquals(ok + "success\"}", SpecialInterfaces.getGoogleLoginResult());
        assertEquals(ok + "old\"}", SpecialInterfaces.getGoogleLoginInfo());
        // Once signed in, starting login answers old at once from the stored account and opens no
        // screen.
        assertTrue(SpecialInterfaces.startGoogleLogin());
        assertEquals(ok + "old\"}", SpecialInterfaces.getGoogleLoginResult());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(SpecialInterfaces.startGoogleLogout());
        assertNull(SpecialInterfaces.getGoogleLoginResult());
        assertEquals(FAIL, SpecialInterfaces.getGoogleLoginInfo());
    }

    @Test
    public void cancelledSignInFailsAndLogoutNeedsPlayServices() {
        install(GMS);
        SpecialInterfaces.startGoogleLogout();
        signIn(RESULT_CANCELED, new Intent());
        // A cancelled sign-in reports error code 12501 in the failure message.
        assertTrue(SpecialInterfaces.getGoogleLoginResult().startsWith("{\"isSuccess\":false,\"message\":\"failure, error_code:12501"));
        signIn(RESULT_OK, new Intent().putExtra("id", "g2"));
        // Without Play services logout returns false and the account stays: the info still reports
        // g2 as old.
        shadowOf(activity.getPackageManager()).removePackage(GMS);
        assertFalse(SpecialInterfaces.startGoogleLogout());
        assertTrue(SpecialInterfaces.getGoogleLoginInfo().contains("\"userId\":\"g2\",\"message\":\"old\""));
        // Play services is restored and the account logged out, so no session is left behind.
        install(GMS);
        SpecialInterfaces.startGoogleLogout();
    }

    @Test
    public void availabilityAndReviewFollowWhatIsInstalled() {
        // Nothing installed gives SERVICE_MISSING; with false no dialog appears, with true an
        // error dialog shows once idle runs posted work.
        assertEquals(ConnectionResult.SERVICE_MISSING, SpecialInterfaces.getGoogleAvailabilityCode(false));
        assertFalse(SpecialInterfaces.isShowReviewSupported());
        TestHost.idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(ConnectionResult.SERVICE_MISSING, SpecialInterfaces.getGoogleAvailabilityCode(true));
        TestHost.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        install(GMS);
        assertEquals(ConnectionResult.SUCCESS, SpecialInterfaces.getGoogleAvailabilityCode(true));
        assertTrue(SpecialInterfaces.isShowReviewSupported());
        // Review fails while the Play Store package is missing, and the failure is matched
        // together with com.android.vending.
        SpecialInterfaces.tryShowReviewWindow("r1");
        TestHost.awaitLua("global_platform_android_on_review {\"tag\":\"r1\",\"success\":false,\"err\":\"", "com.android.vending");
        // With the Play Store installed the review succeeds with an empty err.
        install("com.android.vending");
        SpecialInterfaces.tryShowReviewWindow("r2");
        TestHost.awaitLua("global_platform_android_on_review {\"tag\":\"r2\",\"success\":true,\"err\":\"\"}");
    }
}
