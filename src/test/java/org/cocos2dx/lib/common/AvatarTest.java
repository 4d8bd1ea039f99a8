/*
 * Drives AvatarHelper's pick, camera, crop and upload flows against a started AppActivity, using
 * the shadow activity to take each started intent and return its result. Status reads -1 while a
 * request is pending, 0 on success and 1 on failure or cancel. A JSON setUCrop config sends
 * cropping through UCropActivity, while config that is not JSON sends it to the system crop
 * intent. Uploads run in the background and are polled until the status leaves -1.
 */
package org.cocos2dx.lib.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.yalantis.ucrop.UCropActivity;


import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.TestHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
    /**
     * The activity that every helper call reports to; a new one is started before each test.
     */
    private AppActivity activity;
    /**
     * Records activities started for a result, so each test can take the next intent and return a
     * result to it.
     */
    private ShadowActivity screens;

    @Before
    public void start() throws Exception {
        activity = TestHost.start();
        screens = shadowOf(activity);
    }

    // Runs the started uCrop screen and hands its result back to the activity.
    private void crop() {
        // Takes the crop intent AvatarHelper started and builds UCropActivity with it, so uCrop
        // does the real crop and sets its own result.
        Intent started = screens.getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), started.getComponent().getClassName());
        ShadowActivity crop = shadowOf(Robolectric.buildActivity(UCropActivity.class, started).create().get());
        // Returns uCrop's result code and intent to the activity as the answer to that request.
        screens.receiveResult(started, crop.getResultCode(), crop.getResultIntent());
    }

    @Test
    public void pickedImageIsCroppedByUCropToAvatarPath() throws Exception {
        // A 400 by 200 source cropped to 50 by 50 shows that the output was resized, not copied.
        File src = new File(activity.getFilesDir(), "src.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Deletes any earlier avatar so the size read later comes from this crop.
        new File(AvatarHelper.getAvatarPath()).delete();
        AvatarHelper.setUCrop("{\"sizeW\":50,\"sizeH\":50}");
        AvatarHelper.getImageFromStorage();
        assertEquals(-1, AvatarHelper.getStatus());
        Intent pick = screens.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        screens.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        crop();
        assertEquals(0, AvatarHelper.getStatus());
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Reads only the image size, without decoding the pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(AvatarHelper.getAvatarPath(), o);
        assertEquals(50, o.outWidth);
        assertEquals(50, o.outHeight);
    }

    @Test
    public void cameraImageGoesToSystemCrop() {
        // Config that is not JSON makes the camera flow use the system crop intent instead of
        // uCrop.
        AvatarHelper.setUCrop("not json");
        AvatarHelper.getImageByCamera();
        Intent capture = screens.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent names an output URI, and the crop intent is started on that same URI.
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        screens.receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = screens.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        // The system crop result carries no data; RESULT_OK alone sets status 0.
        screens.receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(0, AvatarHelper.getStatus());
        AvatarHelper.getImageFromStorage();
        // Cancelling a pick sets status 1.
        screens.receiveResult(screens.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, AvatarHelper.getStatus());
    }

    // With no camera or crop screen to start, the status turns to error instead of staying -1.
    @Test
    public void missingCameraOrCropScreenEndsWithError() {
        AvatarHelper.setUCrop("not json");
        AvatarHelper.getImageByCamera();
        Intent capture = screens.getNextStartedActivityForResult().intent;
        // From here on, Robolectric throws when an intent resolves to no activity, so starting the
        // crop screen fails.
        shadowOf(activity.getApplication()).checkActivities(true);
        screens.receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(1, AvatarHelper.getStatus());
        AvatarHelper.getImageByCamera();
        // A new camera request also cannot start, so the status stays at 1 at once.
        assertEquals(1, AvatarHelper.getStatus());
    }

    // Regression: a uCrop error reached Lua never (result code compared with the request code).
    @Test
    public void uCropErrorReachesLua() throws Exception {
        AvatarHelper.setUCrop("{}");
        AvatarHelper.getImageFromStorage();
        // Pointing uCrop at a file that does not exist makes it finish with an error result.
        screens.receiveResult(screens.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(activity.getFilesDir(), "missing.jpg"))));
        crop();
        assertEquals(1, AvatarHelper.getStatus());
        // The error text reaches Lua under the UCrop tag, with the exception name.
        TestHost.awaitLua("PLATFORM_SHOW_EXCEPTION_TAG", "UCrop", "FileNotFoundException");
    }

    @Test
    public void avatarIsUploadedWithParams() throws Exception {
        // Any bytes will do at the avatar path, since the test only looks for them in the request
        // body.
        Files.write(new File(AvatarHelper.getAvatarPath()).toPath(), "JPEGDATA".getBytes());
        MockWebServer server = new MockWebServer();
        // Responses are served in order: the first upload gets 200 with JSON and the second gets
        // 500.
        server.enqueue(new MockResponse().setBody("{\"ok\":1}"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
        // Port 0 lets the system pick a free port, and server.url builds the matching address.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        try {
            AvatarHelper.uploadImage(server.url("/up").toString(), "{\"uid\":\"7\"}");
            // The upload result is the assertion message, so a failed upload shows the server
            // reply or the error.
            assertEquals(AvatarHelper.getUploadResult(), 0, awaitUpload());
            assertEquals("{\"ok\":1}", AvatarHelper.getUploadResult());
            RecordedRequest r = server.takeRequest();
            String body = r.getBody().readUtf8();
            assertEquals("POST", r.getMethod());
            assertTrue(r.getHeader("Content-Type").startsWith("multipart/form-data"));
            // The file goes up as a multipart part named file with filename icon_pick.jpg, and
            // each key in the params JSON becomes its own form field, here uid with value 7.
            assertTrue(body.contains("name=\"file\"; filename=\"icon_pick.jpg\""));
            assertTrue(body.contains("JPEGDATA"));
            assertTrue(body.matches("(?s).*name=\"uid\".*\r\n\r\n7\r\n.*"));
            AvatarHelper.uploadImage(server.url("/up").toString(), "{}");
            // A 500 reply sets status 1 and keeps the response body as the result.
            assertEquals(1, awaitUpload());
            assertEquals("down", AvatarHelper.getUploadResult());
            new File(AvatarHelper.getAvatarPath()).delete();
            AvatarHelper.uploadImage(server.url("/up").toString(), "{}");
            // With the file gone, the failure is set before uploadImage returns, so no polling is
            // needed.
            assertEquals(1, AvatarHelper.getUploadStatus());
            assertTrue(AvatarHelper.getUploadResult().contains("FileNotFoundException"));
        } finally {
            server.shutdown();
        }
    }

    /**
     * Checks every 50 ms for at most 100 rounds, about 5 s, while the status is -1, and returns
     * the last status, which is still -1 if time runs out.
     */
    private int awaitUpload() throws InterruptedException {
        for (int i = 0; i < 100 && AvatarHelper.getUploadStatus() == -1; i++) {
            Thread.sleep(50);
        }
        return AvatarHelper.getUploadStatus();
    }
}
