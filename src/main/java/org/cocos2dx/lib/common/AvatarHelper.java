/*
 * Drives avatar selection: the image comes from the gallery or the camera, is then cropped to
 * icon_pick.jpg either by the system crop intent or by uCrop when setUCrop has supplied options,
 * and can then be uploaded. All state is static, and init must run first to set the activity, the
 * file URIs and the path. The host activity must forward onActivityResult, which advances the
 * flow. Callers poll getStatus: -1 while working, 0 when done, 1 on error.
 */
package org.cocos2dx.lib.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.cocos2dx.lib.classes.TinyCommonTools;
import org.json.JSONObject;

public class AvatarHelper {
    public static final String TAG = "AvatarHelper";
    /**
     * Request codes are 0x100 (256) for the gallery, 257 for the camera and 258 for system crop.
     * uCrop reports under its own UCrop.REQUEST_CROP.
     */
    public static final int BASE_REQUEST_CODE = 0x100;

    private static final int REQUEST_CODE_GETIMAGE_BYSDCARD = BASE_REQUEST_CODE;
    private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = BASE_REQUEST_CODE + 1;
    private static final int REQUEST_CODE_CROP_IMAGE = BASE_REQUEST_CODE + 2;

    /**
     * Absolute path of icon_pick.jpg, the same file as mAvatarUri. uCrop writes its result here.
     */
    private static String mAvatarPath;

    /**
     * 0- done
     * 1- error
     * -1 progress
     */
    private static int mStatus = 0;

    private static Activity mActivity;
    /**
     * The camera writes its full-size photo to mCaptureUri; the system crop writes its output to
     * mAvatarUri.
     */
    private static Uri mCaptureUri;
    private static Uri mAvatarUri;
    /**
     * When this is null, the system crop intent is used; when set, uCrop is used with these
     * options.
     */
    private static JSONObject uCropArgs;

    /**
     * Invalid JSON, or null, resets the options to null, which sends later crops back to the
     * system crop intent.
     */
    public static void setUCrop(String args) {
        try {
            uCropArgs = new JSONObject(args);
        } catch (Exception e) {
            uCropArgs = null;
        }
    }

    public static int getStatus() {
        return mStatus;
    }

    public static String getAvatarPath() {
        return mAvatarPath;
    }

    /**
     * Both URIs point into the same directory chosen by getFilesFile. getFileUri returns null on
     * failure, so a bad setup only shows up when a picker runs.
     */
    public static void init(Activity activity) {
        mActivity = activity;
        File fileDir = TinyCommonTools.getFilesFile(activity);
        mCaptureUri = TinyCommonTools.getFileUri(mActivity, new File(fileDir, "icon_capture.jpg"));
        mAvatarUri = TinyCommonTools.getFileUri(mActivity, new File(fileDir, "icon_pick.jpg"));
        mAvatarPath = fileDir.getPath() + "/icon_pick.jpg";
    }

    /**
     * The status is set to -1 before launching so a poller sees progress at once. This method has
     * no catch, so a failed launch throws to the caller.
     */
    public static void getImageFromStorage() {
        mStatus = -1;
        Intent i = new Intent(Intent.ACTION_PICK, null);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mActivity.startActivityForResult(i, REQUEST_CODE_GETIMAGE_BYSDCARD);
    }

    public static void getImageByCamera() {
        try {
            mStatus = -1;
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
            // Camera apps need write access to the FileProvider URI in order to store the photo
            // there.
            TinyCommonTools.grantUriPermission(mActivity, mCaptureUri, i, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            mActivity.startActivityForResult(i, REQUEST_CODE_GETIMAGE_BYCAMERA);
        } catch (Exception e) {
            mStatus = 1;
            e.printStackTrace();
            CommonInterfaces.sendMessageToLua("PLATFORM_SHOW_EXCEPTION_TAG", 1, "getImageByCamera", TinyCommonTools.getMessageFromThrowable(e));
        }
    }

    /**
     * A successful gallery pick (with a non-null URI) or camera shot starts a crop and returns
     * with the status still -1. A system crop result maps OK to 0 and anything else to 1, and so
     * does a non-error uCrop result. A uCrop error is reported to Lua first. Every other case,
     * including a cancelled pick, a null URI or an unknown code, ends at status 1.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                if (uri != null) {
                    if (uCropArgs == null)
                        startPhotoZoom(data.getData(), true);
                    else
                        tryCropImage(data.getData());
                    return;
                }
            }
        } else if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                if (uCropArgs == null)
                    startPhotoZoom(mCaptureUri, false);
                else
                    tryCropImage(mCaptureUri);
                return;
            }
        } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
            mStatus = resultCode == Activity.RESULT_OK ? 0 : 1;
            return;
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode != UCrop.RESULT_ERROR) {
            mStatus = resultCode == Activity.RESULT_OK ? 0 : 1;
            return;
        } else if (requestCode == UCrop.REQUEST_CROP) {
            Throwable err = UCrop.getError(data);
            CommonInterfaces.sendMessageToLua("PLATFORM_SHOW_EXCEPTION_TAG", 1, "UCrop", TinyCommonTools.getMessageFromThrowable(err));
        }
        // This is reached by every path that did not return early.
        mStatus = 1;
    }

    /**
     * Defaults apply when a key is absent: aspect ratio 1:1, maximum size 240x240, JPEG quality
     * 85, and a maximum bitmap of 640. For example, {"sizeW":480} gives a 480x240 maximum. A
     * non-empty titleText replaces the toolbar title. onlyScale restricts all three gesture tabs
     * to scaling.
     */
    private static void tryCropImage(Uri imgUri) {
        Uri destinationUri = Uri.fromFile(new File(mAvatarPath));
        UCrop uCrop = UCrop.of(imgUri, destinationUri);
        uCrop.withAspectRatio(uCropArgs.optInt("aspectX", 1), uCropArgs.optInt("aspectY", 1));
        uCrop.withMaxResultSize(uCropArgs.optInt("sizeW", 240), uCropArgs.optInt("sizeH", 240));

        final UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(uCropArgs.optInt("compressQuality", 85));
        options.setHideBottomControls(uCropArgs.optBoolean("hideButtons", false));
        options.setMaxBitmapSize(uCropArgs.optInt("maxBitmap", 640));

        String title = uCropArgs.optString("titleText", "");
        if (!TextUtils.isEmpty(title)) {
            options.setToolbarTitle(title);
        }

        if (uCropArgs.optBoolean("onlyScale", false)) {
            options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.SCALE, UCropActivity.SCALE);
        }

        uCrop.withOptions(options);
        uCrop.start(mActivity);
    }

    /**
     * When fromGallery is false, the URI is the camera's FileProvider URI, so read and write grant
     * flags are added for the crop app. A launch failure sets the status to 1 and is reported to
     * Lua under the tag "getImageByCamera".
     */
    public static void startPhotoZoom(Uri uri, boolean fromGallery) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            if (!fromGallery) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // 设置裁剪
            intent.putExtra("crop", "true");
            // 裁剪宽高比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // 裁剪输出大小
            intent.putExtra("outputX", 240);
            intent.putExtra("outputY", 240);
            intent.putExtra("scale", true);
            /**
             * 去黑边 可选
             */
            intent.putExtra("scaleUpIfNeeded", true);
            /**
             * return-data 为true时，会直接返回bitmap数据，会导致OOM
             * return-data 为false时，不会直接返回bitmap数据
             */
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mAvatarUri);
            TinyCommonTools.grantUriPermission(mActivity, mAvatarUri, intent, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection
            mActivity.startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
        } catch (Exception e) {
            mStatus = 1;
            e.printStackTrace();
            CommonInterfaces.sendMessageToLua("PLATFORM_SHOW_EXCEPTION_TAG", 1, "getImageByCamera", TinyCommonTools.getMessageFromThrowable(e));
        }
    }

    /**
     * Holds the handle returned by UploadHelper.upload. Each new upload replaces it, so the status
     * and result queries only follow the latest upload.
     */
    static int sLastUpload;
    public static void uploadImage(String url, String param) {
        // Uploads the content behind mAvatarUri, which is the cropped icon_pick.jpg.
        sLastUpload = UploadHelper.upload(mAvatarUri, "image/jpeg", url, param);
    }

    public static int getUploadStatus() {
        return UploadHelper.getUploadStatus(sLastUpload);
    }

    public static String getUploadResult() {
        return UploadHelper.getUploadResult(sLastUpload);
    }

    /**
     * Scans the declared methods by reflection and returns true if any method with this name is
     * public and static, overloads included. For example, "getStatus" gives true, while the
     * private "tryCropImage" gives false.
     */
    public static boolean isMethodStaticAndPublic(String name) {
        final Method[] methods = AvatarHelper.class.getDeclaredMethods();
        boolean found = false;
        for (final Method method : methods) {
            final boolean isStatic = Modifier.isStatic(method.getModifiers());
            final boolean isPublic = Modifier.isPublic(method.getModifiers());
            final boolean ok = isStatic && isPublic;
            if (ok && method.getName().equals(name)) {
                found = true;
            }
        }
        return found;
    }

}
