/*
 * Robolectric tests of the Facebook login and share paths through SpecialInterfaces. Each call is
 * expected to start an activity for result with a known action; the test reads that intent's
 * extras and answers with a result code, then checks the JSON that the result getters return.
 * setUp clears the share helper singleton, starts a fresh host activity and logs out, so each test
 * begins signed out with no pending result.
 */
package lib.badambiz.facebook;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;


import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.SpecialInterfaces;
import org.cocos2dx.lua.TestHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * Actions the tests expect the login and share calls to start.
     */
    private static final String LOGIN = "com.facebook.stub.LOGIN", SHARE = "com.facebook.stub.SHARE";
    /**
     * What getFacebookLoginInfo answers whenever no valid login is held.
     */
    private static final String FAIL = "{\"isSuccess\":false,\"message\":\"failure\"}";
    private AppActivity activity;
    private Intent last;

    @Before
    public void setUp() throws Exception {
        // singletons from earlier tests hold their activity and files dir: start afresh
        field(FacebookShareHelper.class, "facebookShareHelper").set(null, null);
        activity = TestHost.start();
        // Logging out clears any token or result left by an earlier test.
        SpecialInterfaces.startFacebookLogout();
    }

    private static Field field(Class<?> c, String name) throws Exception {
        // getDeclaredField finds only fields declared on c itself; setAccessible lets set and get
        // reach a private field.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private Bundle screen(String action) {
        // Takes the next activity started for result and keeps its intent in last for answer; a
        // NullPointerException here means no screen was started.
        last = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, last.getAction());
        return last.getExtras();
    }

    private void answer(int code, Intent data) {
        // Delivers code and data as the result of the screen last opened, which runs the
        // activity's onActivityResult.
        shadowOf(activity).receiveResult(last, code, data);
    }

    private static AccessToken token(long expiry) {
        // expiry is in milliseconds since the epoch; tk, app and u1 reappear in the login JSON.
        return new AccessToken("tk", "app", "u1", new Date(expiry));
    }

    @Test
    public void loginResultBecomesJsonAndLogoutClearsIt() {
        assertTrue(SpecialInterfaces.startFacebookLogin());
        assertTrue(screen(LOGIN).getStringArrayList("permissions").contains("user_friends"));
        // No result while the login screen is still open.
        assertNull(SpecialInterfaces.getFacebookLoginResult());
        // The success JSON takes token, userId and applicationId from this token, so it is set
        // before the answer.
        AccessToken.setCurrentAccessToken(token(System.currentTimeMillis() + 60000));
        answer(RESULT_OK, new Intent());
        String ok = "{\"isSuccess\":true,\"token\":\"tk\",\"userId\":\"u1\",\"applicationId\":\"app\",\"message\":\"";
        // The result message is spelled succecss in the produced JSON, while the info call reports
        // old for the same login.
        assertEquals(ok + "succecss\"}", SpecialInterfaces.getFacebookLoginResult());
        assertEquals(ok + "old\"}", SpecialInterfaces.getFacebookLoginInfo());
        assertTrue(SpecialInterfaces.startFacebookLogout());
        // After logout the result is null again and the info falls back to FAIL.
        assertNull(SpecialInterfaces.getFacebookLoginResult());
        assertEquals(FAIL, SpecialInterfaces.getFacebookLoginInfo());
        // A token that expired 1000 ms after the epoch also counts as no login.
        AccessToken.setCurrentAccessToken(token(1000));
        assertEquals(FAIL, SpecialInterfaces.getFacebookLoginInfo());
    }

    @Test
    public void cancelledOrFailedLoginIsReported() {
        SpecialInterfaces.startFacebookLogin();
        screen(LOGIN);
        answer(RESULT_CANCELED, null);
        assertEquals("{\"isSuccess\":false,\"message\":\"cancel\"}", SpecialInterfaces.getFacebookLoginResult());
        SpecialInterfaces.startFacebookLogin();
        screen(LOGIN);
        // RESULT_OK with no token, as left by setUp's logout, is still a failure, reported with an
        // error: prefix.
        answer(RESULT_OK, new Intent());
        assertTrue(SpecialInterfaces.getFacebookLoginResult().startsWith("{\"isSuccess\":false,\"message\":\"error:"));
    }

    @Test
    public void sharedPhotosReachShareScreenAndResultComesBack() {
        // The share JSON is lenient, with unquoted keys and single quotes; MEDIA_TYPE_KEY 1 is a
        // photo and 2 a video. The video is left out of a photo share, so one photo remains.
        assertTrue(SpecialInterfaces.facebookSharePhoto("{CONTENT_URL:'https://g.example/p',PEOPLE_IDS:['a','b'],MEDIA_LIST_KEY:["
                + "{MEDIA_TYPE_KEY:1,MEDIA_PATH_KEY:'/p.png',PHOTO_CAPTION_STRING:'cap',PHOTO_USER_GENERATED_BOOLEAN:true},"
                + "{MEDIA_TYPE_KEY:2,MEDIA_PATH_KEY:'/v.mp4'}]}"));
        Bundle b = screen(SHARE);
        assertEquals("https://g.example/p", b.getParcelable("content_url").toString());
        assertEquals(Arrays.asList("a", "b"), b.getStringArrayList("people_ids"));
        ArrayList<Bundle> photos = b.getParcelableArrayList("photos");
        assertEquals(1, photos.size());
        assertEquals("cap", photos.get(0).getString("caption"));
        assertTrue(photos.get(0).getBoolean("user_generated"));
        assertNull(SpecialInterfaces.getFacebookShareResult());
        // A RESULT_OK answer counts as success with an empty error; the postId is not part of the
        // result.
        answer(RESULT_OK, new Intent().putExtra("postId", "p1"));
        assertEquals("{\"isSuccess\":true,\"error\":\"\"}", SpecialInterfaces.getFacebookShareResult());
    }

    @Test
    public void eachShareKindBuildsItsContent() throws Exception {
        // A real 3x2 PNG is written so the image share can decode it; the width 3 is checked
        // below.
        File image = new File(activity.getFilesDir(), "i.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(SpecialInterfaces.shareUrlToFacebook("https://g.example/u"));
        assertEquals("https://g.example/u", screen(SHARE).getParcelable("content_url").toString());
        assertTrue(SpecialInterfaces.shareImageToFacebook(image.getPath()));
        ArrayList<Bundle> photos = screen(SHARE).getParcelableArrayList("photos");
        assertEquals(3, ((Bitmap) photos.get(0).getParcelable("bitmap")).getWidth());
        assertTrue(SpecialInterfaces.shareImageToFacebookDialog(image.getPath()));
        // The dialog variant starts an ordinary activity with the message action, not one for
        // result.
        assertEquals("com.facebook.stub.MESSAGE", shadowOf(activity).getNextStartedActivity().getAction());

        assertTrue(SpecialInterfaces.facebookShareLink("{CONTENT_URL:'https://g.example/l',QUOTE_STRING:'q',REF_STRING:'r',PAGE_ID:'pg',PLACE_ID:'pl'}"));
        Bundle b = screen(SHARE);
        // Link keys map to extras: QUOTE_STRING to quote, REF_STRING to ref, PAGE_ID to page_id
        // and PLACE_ID to place_id.
        assertEquals("ShareLinkContent q r pg pl", b.getString("content_type") + " " + b.getString("quote") + " "
                + b.getString("ref") + " " + b.getString("page_id") + " " + b.getString("place_id"));
        // Four entries: a video in the files dir, an unknown type 3, a captioned photo and a video
        // outside the files dir.
        String media = "[{MEDIA_TYPE_KEY:2,MEDIA_PATH_KEY:'" + activity.getFilesDir() + "/v1.mp4'},{MEDIA_TYPE_KEY:3,MEDIA_PATH_KEY:'/x'},"
                + "{MEDIA_TYPE_KEY:1,MEDIA_PATH_KEY:'" + image + "',PHOTO_CAPTION_STRING:'pre'},{MEDIA_TYPE_KEY:2,MEDIA_PATH_KEY:'/v2.mp4'}]";
        assertTrue(SpecialInterfaces.facebookShareVideo("{CONTENT_TILE:'t',CONTENT_DESCRIPTION:'d',MEDIA_LIST_KEY:" + media + "}"));
        b = screen(SHARE);
        // The first video, in the files dir, becomes a content URI under the package's .provider
        // authority; the photo becomes the preview photo.
        assertEquals("content://" + activity.getPackageName() + ".provider/files/v1.mp4",
                b.getBundle("video").getParcelable("local_url").toString());
        assertEquals("t d pre", b.getString("content_title") + " " + b.getString("content_description") + " "
                + b.getBundle("preview_photo").getString("caption"));
        assertTrue(SpecialInterfaces.facebookShareMedia("{MEDIA_LIST_KEY:" + media + "}"));
        ArrayList<Bundle> list = screen(SHARE).getParcelableArrayList("media");
        // Three of the four entries stay: the type-3 entry is dropped and the order is kept, so v1
        // comes first, then the photo.
        assertEquals(3, list.size());
        assertEquals("ShareVideo SharePhoto", list.get(0).getString("media_type") + " " + list.get(1).getString("media_type"));
    }

    @Test
    public void badShareRequestsShowNothingAndFailuresAreReported() {
        // A link without CONTENT_URL, unparsable JSON, a photo share holding only a video, a video
        // share holding only a photo, and a media share of a pathless photo plus an unknown type
        // each return false.
        assertFalse(SpecialInterfaces.facebookShareLink("{QUOTE_STRING:'q'}"));
        assertFalse(SpecialInterfaces.facebookSharePhoto("not json"));
        assertFalse(SpecialInterfaces.facebookSharePhoto("{MEDIA_LIST_KEY:[{MEDIA_TYPE_KEY:2,MEDIA_PATH_KEY:'/v.mp4'}]}"));
        assertFalse(SpecialInterfaces.facebookShareVideo("{MEDIA_LIST_KEY:[{MEDIA_TYPE_KEY:1,MEDIA_PATH_KEY:'/p.png'}]}"));
        assertFalse(SpecialInterfaces.facebookShareMedia("{MEDIA_LIST_KEY:[{MEDIA_TYPE_KEY:1},{MEDIA_TYPE_KEY:3,MEDIA_PATH_KEY:'/x'}]}"));
        // None of the five rejected requests started a screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        SpecialInterfaces.facebookShareLink("{CONTENT_URL:'https://g.example'}");
        screen(SHARE);
        answer(RESULT_CANCELED, null);
        assertEquals("{\"isSuccess\":false,\"error\":\"\"}", SpecialInterfaces.getFacebookShareResult());
        SpecialInterfaces.facebookShareLink("{CONTENT_URL:'https://g.example'}");
        screen(SHARE);
        // RESULT_CANCELED is 0, so this answers code 5, which the error text names.
        answer(RESULT_CANCELED + 5, null);
        String result = SpecialInterfaces.getFacebookShareResult();
        assertTrue(result, result.startsWith("{\"isSuccess\":false,\"error\":\"") && result.contains("result code 5"));
    }

    @Test
    public void facebookInfoHasSdkGraphVersionAndAppId() throws Exception {
        // The application id is put into the meta-data Robolectric serves for the package, so the
        // info reads 4242.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("com.facebook.sdk.ApplicationId", "4242");
        FacebookTools.setGraphVersion("v17.0");
        assertEquals("{\"sdkVersion\":\"" + FacebookSdk.getSdkVersion() + "\",\"graphVersion\":\"v17.0\",\"applicationId\":\"4242\"}",
                FacebookTools.getFacebookInfo());
    }
}
