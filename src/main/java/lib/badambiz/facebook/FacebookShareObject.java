/*
 * Reads share parameters from a JSON string for FacebookShareHelper. The constructor parses once
 * and falls back to an empty object on malformed JSON, so the getters then report absence instead
 * of throwing: missing strings come back null, media lists come back empty and people ids come
 * back null. Media entries sit in the MEDIA_LIST_KEY array, each with a path and a type (1 photo,
 * 2 video). The photo, video and mixed getters each walk that array, decoding photos from file and
 * turning video paths into file URIs.
 */
package lib.badambiz.facebook;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.facebook.share.model.ShareMedia;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.classes.TinyCommonTools;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FacebookShareObject {
    // Media info from json
    private static String MEDIA_LIST_KEY = "MEDIA_LIST_KEY";
    /**
     * Keys read inside each media entry: the file path and the numeric type.
     */
    private static String MEDIA_PATH_KEY = "MEDIA_PATH_KEY";
    private static String MEDIA_TYPE_KEY = "MEDIA_TYPE_KEY";
    private static String CONTENT_TILE = "CONTENT_TILE";
    private static String CONTENT_DESCRIPTION = "CONTENT_DESCRIPTION";
    private static String CONTENT_URL = "CONTENT_URL";
    private static String REF_STRING = "REF_STRING";
    private static String QUOTE_STRING = "QUOTE_STRING";
    private static String PLACE_ID = "PLACE_ID";
    private static String PEOPLE_IDS = "PEOPLE_IDS";
    private static String PAGE_ID = "PAGE_ID";
    /**
     * Optional per-photo keys, applied only when the entry has them.
     */
    private static String PHOTO_USER_GENERATED_BOOLEAN = "PHOTO_USER_GENERATED_BOOLEAN";
    private static String PHOTO_CAPTION_STRING = "PHOTO_CAPTION_STRING";
    /**
     * Compared with MEDIA_TYPE_KEY. Any other value, or a missing key (read as -1), makes the
     * entry ignored.
     */
    private static int MEDIA_TYPE_PHOTO = 1;
    private static int MEDIA_TYPE_VIDEO = 2;
    /**
     * Never null after construction, so getters need no null check on it.
     */
    private JSONObject shareObject;

    FacebookShareObject(String jsonContent) {
        super();
        try {
            shareObject = new JSONObject(jsonContent);
        } catch (JSONException e) {
            e.printStackTrace();
            shareObject = new JSONObject();
        }
    }

    String getContentUrl() { return shareObject.optString(CONTENT_URL, null);}
    String getQuote() {return shareObject.optString(QUOTE_STRING, null);}
    String getRef() {return shareObject.optString(REF_STRING, null);}
    String getPageId() {return shareObject.optString(PAGE_ID, null);}
    String getPlaceId() {return  shareObject.optString(PLACE_ID, null);}
    /**
     * If PEOPLE_IDS is absent or not an array, optJSONArray returns null and the resulting
     * exception is caught, so null means no ids while an empty list means an empty array.
     * getString also converts numbers, so [12,"34"] gives ["12","34"].
     */
    List<String> getPeopleIds() {
        try {
            List<String> ids = new ArrayList<String>();
            JSONArray array = shareObject.optJSONArray(PEOPLE_IDS);
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getString(i));
            }

            return ids;
        }catch (Exception e) {
            return null;
        }
    }

    String getContentTile() {return shareObject.optString(CONTENT_TILE, null);}
    String getContentDescription() { return shareObject.optString(CONTENT_DESCRIPTION, null);}
    /**
     * Keeps list order and skips entries that are not photos or have no path. A failure partway,
     * such as a non-object element, ends the loop but keeps what was built: [photoA, 5, photoB]
     * yields only photoA.
     */
    List<SharePhoto> getSharePhotos() {
        List<SharePhoto> photos = new ArrayList<>();
        try {
            JSONArray mediaList = shareObject.getJSONArray(MEDIA_LIST_KEY);
            for (int i = 0; i < mediaList.length(); i++) {
                JSONObject item = mediaList.getJSONObject(i);
                int mediaType = item.optInt(MEDIA_TYPE_KEY, -1);
                String path = item.optString(MEDIA_PATH_KEY, null);
                if (mediaType == MEDIA_TYPE_PHOTO &&  !TextUtils.isEmpty(path)) {
                    SharePhoto.Builder builder = new SharePhoto.Builder().setBitmap(BitmapFactory.decodeFile(path));
                    if (item.has(PHOTO_CAPTION_STRING)) {
                        builder.setCaption(item.optString(PHOTO_CAPTION_STRING, null));
                    }

                    if (item.has(PHOTO_USER_GENERATED_BOOLEAN)) {
                        builder.setUserGenerated(item.optBoolean(PHOTO_USER_GENERATED_BOOLEAN, false));
                    }

                    photos.add(builder.build());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return photos;
    }

    /**
     * Video entries become a ShareVideo with a local URI from TinyCommonTools.getFileUri for the
     * path. A failure partway keeps the videos built before it, as in getSharePhotos.
     */
    List<ShareVideo> getShareVideos(Context context) {
        List<ShareVideo> videos = new ArrayList<>();
        try {
            JSONArray mediaList = shareObject.getJSONArray(MEDIA_LIST_KEY);
            for (int i = 0; i < mediaList.length(); i++) {
                JSONObject item = mediaList.getJSONObject(i);
                int mediaType = item.optInt(MEDIA_TYPE_KEY, -1);
                String path = item.optString(MEDIA_PATH_KEY, null);
                if (mediaType == MEDIA_TYPE_VIDEO &&  !TextUtils.isEmpty(path)) {
                    videos.add(new ShareVideo.Builder().setLocalUrl(TinyCommonTools.getFileUri(context, new File(path))).build());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return videos;
    }

    /**
     * One pass over the list keeps photos and videos in their relative order, so [video, photo]
     * yields [video, photo]. Caption and user-generated handling match getSharePhotos.
     */
    List<ShareMedia<?, ?>> getShareMedia(Context context) {
        List<ShareMedia<?, ?>> medias = new ArrayList<>();
        try {
            JSONArray mediaList = shareObject.getJSONArray(MEDIA_LIST_KEY);
            for (int i = 0; i < mediaList.length(); i++) {
                JSONObject item = mediaList.getJSONObject(i);
                int mediaType = item.optInt(MEDIA_TYPE_KEY, -1);
                String path = item.optString(MEDIA_PATH_KEY, null);
                if (!TextUtils.isEmpty(path)) {
                    if (mediaType == MEDIA_TYPE_PHOTO) {
                        SharePhoto.Builder builder = new SharePhoto.Builder().setBitmap(BitmapFactory.decodeFile(path));
                        if (item.has(PHOTO_CAPTION_STRING)) {
                            builder.setCaption(item.optString(PHOTO_CAPTION_STRING, null));
                        }

                        if (item.has(PHOTO_USER_GENERATED_BOOLEAN)) {
                            builder.setUserGenerated(item.optBoolean(PHOTO_USER_GENERATED_BOOLEAN, false));
                        }

                        medias.add(builder.build());
                    } else if (mediaType == MEDIA_TYPE_VIDEO) {
                        medias.add(new ShareVideo.Builder().setLocalUrl(TinyCommonTools.getFileUri(context, new File(path))).build());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return medias;
    }




}
