/*
 * Shares links, photos, videos and mixed media to Facebook and keeps the latest outcome as a JSON
 * string. Each share method clears facebookShareResult, builds content and shows a dialog;
 * shareLink, sharePhoto, shareVideo and shareMedia read their fields from a JSON string through
 * FacebookShareObject. The result is filled later by the Sharer callbacks registered on the shared
 * CallbackManager, so null means the share is pending or never reached a dialog. The single
 * instance stays bound to the Activity passed on the first getInstance call.
 */
package lib.badambiz.facebook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMedia;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.List;

import org.cocos2dx.lib.classes.TinyCommonTools;
import org.json.JSONObject;

public class FacebookShareHelper implements FacebookCallback<Sharer.Result> {
    private static FacebookShareHelper facebookShareHelper = null;
    /**
     * Created once for the first Activity; every ShareDialog show in this class goes through it.
     */
    private ShareDialog shareDialog;
    /**
     * Used for MessageDialog and for turning video paths into file URIs.
     */
    private Activity currentContext;
    /**
     * Null between starting a share and its callback; after that it holds
     * {"isSuccess":...,"error":...}.
     */
    private String facebookShareResult = null;
    private static String TAG = "FACEBOOK_SHARE";

    private FacebookShareHelper(Activity context) {
        currentContext = context;
        shareDialog = new ShareDialog(context);
        shareDialog.registerCallback(FacebookTools.getCallbackManager(), this);
    }

    /**
     * Later calls ignore the context argument and return the instance bound to the first Activity.
     */
    public static FacebookShareHelper getInstance(Activity context) {
        if (facebookShareHelper == null) {
            facebookShareHelper = new FacebookShareHelper(context);
        }
        return facebookShareHelper;
    }

    public String getShareResult() {return facebookShareResult;}
    /**
     * Success gives {"isSuccess":true,"error":""}. Cancel also has an empty error but isSuccess
     * false, so callers tell cancel from error only by the error text.
     */
    private String setShareResult(boolean isSuccess, String error) {
        try {
            JSONObject result = new JSONObject();
            result.put("isSuccess", isSuccess);
            result.put("error", error);
            this.facebookShareResult = result.toString();
        } catch (Exception e) {
            this.facebookShareResult = "{}";
            e.printStackTrace();
        }

        Log.d(FacebookShareHelper.TAG, this.facebookShareResult);
        return this.facebookShareResult;
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        this.setShareResult(true, "");
    }

    @Override
    public void onCancel() {
        this.setShareResult(false, "");
    }

    @Override
    public void onError(FacebookException e) {
        this.setShareResult(false,TinyCommonTools.getMessageFromThrowable(e));
    }

    public void destroyShareHelper() {

    }


    /**
     * If link content cannot be shown, no dialog opens, the result stays null and true is still
     * returned.
     */
    public boolean shareUrlToFacebook(String urlToShare) {
        this.facebookShareResult = null;
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                                                           .setContentUrl(Uri.parse(urlToShare))
                                                           .build();
            shareDialog.show(content);
        }
        return true;
    }

    /**
     * decodeFile loads the whole image at full size, with no sampling options. Returns true once
     * show has been called.
     */
    public boolean shareImageToFacebook(String imagePath) {
        this.facebookShareResult = null;
        Bitmap image = BitmapFactory.decodeFile(imagePath);
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        shareDialog.show(content);
        return true;
    }

    /**
     * Builds the same photo content as shareImageToFacebook but sends it through the static
     * MessageDialog.show on currentContext; no callback is registered on that dialog here.
     */
    public boolean shareImageToFacebookDialog(String imagePath) {
        this.facebookShareResult = null;
        Bitmap image = BitmapFactory.decodeFile(imagePath);
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        MessageDialog.show(currentContext, content);
        return true;
    }

    /**
     * Returns false without showing anything when CONTENT_URL is missing or empty. Each optional
     * field is set only when present, so {"CONTENT_URL":...,"QUOTE_STRING":"hi"} gives a link with
     * a quote and no ref, page, place or people.
     */
    public boolean shareLink(String shareInfoJson) {
        this.facebookShareResult = null;
        FacebookShareObject shareObject = new FacebookShareObject(shareInfoJson);
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();

        String urlStr = shareObject.getContentUrl();
        if (TextUtils.isEmpty(urlStr)) {
            return false;
        }
        builder.setContentUrl(Uri.parse(urlStr));

        if (!TextUtils.isEmpty(shareObject.getQuote())) {
            builder.setQuote(shareObject.getQuote());
        }

        if (!TextUtils.isEmpty(shareObject.getRef())) {
            builder.setRef(shareObject.getRef());
        }

        if (!TextUtils.isEmpty(shareObject.getPageId())) {
            builder.setPageId(shareObject.getPageId());
        }

        if (!TextUtils.isEmpty(shareObject.getPlaceId())) {
            builder.setPlaceId(shareObject.getPlaceId());
        }

        // getPeopleIds returns null when PEOPLE_IDS is absent, so the builder keeps its default.
        if (shareObject.getPeopleIds() != null) {
            builder.setPeopleIds(shareObject.getPeopleIds());
        }

        // canShow is checked after building, so an unsupported dialog returns false; no callback
        // then fires and the result stays null.
        boolean isSuccess = ShareDialog.canShow(ShareLinkContent.class);
        if (isSuccess) {
            shareDialog.show(builder.build());
        }

        return isSuccess;
    }

    /**
     * Needs at least one MEDIA_LIST_KEY entry of photo type with a non-empty path, or it returns
     * false before any dialog. Unlike shareLink, there is no quote.
     */
    public boolean sharePhoto(String shareInfoJson) {
        facebookShareResult = null;
        FacebookShareObject shareObject = new FacebookShareObject(shareInfoJson);
        SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
        List<SharePhoto> photos = shareObject.getSharePhotos();
        if (photos.size() == 0) {
            return false;
        }
        builder.setPhotos(photos);

        if (!TextUtils.isEmpty(shareObject.getContentUrl())) {
            builder.setContentUrl(Uri.parse(shareObject.getContentUrl()));
        }

        if (!TextUtils.isEmpty(shareObject.getRef())) {
            builder.setRef(shareObject.getRef());
        }

        if (!TextUtils.isEmpty(shareObject.getPageId())) {
            builder.setPageId(shareObject.getPageId());
        }

        if (!TextUtils.isEmpty(shareObject.getPlaceId())) {
            builder.setPlaceId(shareObject.getPlaceId());
        }

        if (shareObject.getPeopleIds() != null) {
            builder.setPeopleIds(shareObject.getPeopleIds());
        }

        boolean isSuccess = ShareDialog.canShow(SharePhotoContent.class);
        if (isSuccess) {
            shareDialog.show(builder.build());
        }

        return isSuccess;
    }

    /**
     * Video entries decide whether anything is shared; photo entries are used only as the preview.
     */
    public boolean shareVideo(String shareInfoJson) {
        facebookShareResult = null;
        FacebookShareObject shareObject = new FacebookShareObject(shareInfoJson);
        ShareVideoContent.Builder builder = new ShareVideoContent.Builder();

        List<ShareVideo> videos = shareObject.getShareVideos(currentContext);
        if (videos.size() == 0) {
            return false;
        }
        // ShareVideoContent takes a single video, so only the first video entry is used.
        builder.setVideo(videos.get(0));

        if (!TextUtils.isEmpty(shareObject.getContentUrl())) {
            builder.setContentUrl(Uri.parse(shareObject.getContentUrl()));
        }

        if (!TextUtils.isEmpty(shareObject.getRef())) {
            builder.setRef(shareObject.getRef());
        }

        if (!TextUtils.isEmpty(shareObject.getPageId())) {
            builder.setPageId(shareObject.getPageId());
        }

        if (!TextUtils.isEmpty(shareObject.getPlaceId())) {
            builder.setPlaceId(shareObject.getPlaceId());
        }

        if (shareObject.getPeopleIds() != null) {
            builder.setPeopleIds(shareObject.getPeopleIds());
        }

        if (!TextUtils.isEmpty(shareObject.getContentTile())) {
            builder.setContentTitle(shareObject.getContentTile());

        }

        if (!TextUtils.isEmpty(shareObject.getContentDescription())) {
            builder.setContentDescription(shareObject.getContentDescription());
        }

        // The first photo entry in the same list becomes the preview, so [video, photo] shares the
        // video with that photo as its preview.
        if (shareObject.getSharePhotos().size() != 0) {
            builder.setPreviewPhoto(shareObject.getSharePhotos().get(0));
        }

        boolean isSuccess = ShareDialog.canShow(ShareVideoContent.class);
        if (isSuccess) {
            shareDialog.show(builder.build());
        }

        return isSuccess;
    }


    /**
     * Photo and video entries are mixed in list order. Entries with another type or no path are
     * dropped, and false is returned if none remain.
     */
    public boolean shareMedia(String shareInfoJson) {
        facebookShareResult = null;
        FacebookShareObject shareObject = new FacebookShareObject(shareInfoJson);
        ShareMediaContent.Builder builder = new ShareMediaContent.Builder();

        List<ShareMedia<?, ?>> medias = shareObject.getShareMedia(currentContext);
        if (medias.size() == 0) {
            return false;
        }
        builder.setMedia(medias);

        if (!TextUtils.isEmpty(shareObject.getContentUrl())) {
            builder.setContentUrl(Uri.parse(shareObject.getContentUrl()));
        }

        if (!TextUtils.isEmpty(shareObject.getRef())) {
            builder.setRef(shareObject.getRef());
        }

        if (!TextUtils.isEmpty(shareObject.getPageId())) {
            builder.setPageId(shareObject.getPageId());
        }

        if (!TextUtils.isEmpty(shareObject.getPlaceId())) {
            builder.setPlaceId(shareObject.getPlaceId());
        }

        if (shareObject.getPeopleIds() != null) {
            builder.setPeopleIds(shareObject.getPeopleIds());
        }

        boolean isSuccess = ShareDialog.canShow(ShareMediaContent.class);
        if (isSuccess) {
            shareDialog.show(builder.build());
        }

        return isSuccess;
    }

}
