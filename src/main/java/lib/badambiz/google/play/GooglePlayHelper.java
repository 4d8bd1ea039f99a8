/*
 * Wraps Google Play services checks and the in-app review flow for a Cocos2d-x activity, and
 * reports review outcomes back to Lua as JSON. getGoogleAvailabilityCode queries the services
 * status and can show the resolution dialog. isShowReviewSupported reuses that query, with no
 * dialog, as a gate. tryShowReviewWindow chains the request and launch review tasks and routes
 * each outcome, whether synchronous or asynchronous, into notifyShowReviewResult.
 */
package lib.badambiz.google.play;

import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.classes.TinyCommonTools;
import org.json.JSONObject;

public class GooglePlayHelper {

    /**
     * Returns the services status code, or -1 when the query throws. With showDialog set and a
     * user-resolvable failure, it also posts the error dialog, but it returns the code without
     * waiting for that dialog.
     */
    public static int getGoogleAvailabilityCode(Cocos2dxActivity activity, boolean showDialog){
        try {
            final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);
            //实现错误的UI引导逻辑
            if (showDialog && resultCode != ConnectionResult.SUCCESS) {
                //商店不存在或不是最新版本
                if (googleApiAvailability.isUserResolvableError(resultCode)){
                    // The dialog is a UI element, so showing it is posted to the UI thread rather
                    // than done on the calling thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            googleApiAvailability.getErrorDialog(activity, resultCode, 1024).show();
                        }
                    });
                }
            }
            return resultCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static boolean isShowReviewSupported(Cocos2dxActivity activity) {
        // Below API 21 the answer is false without querying services. Otherwise only a SUCCESS
        // status counts, and no dialog is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
        int resultCode = getGoogleAvailabilityCode(activity, false);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * A null error means success. For example, with id "r1" and no error the payload is
     * {"tag":"r1","success":true,"err":""}. With an error, success is false and err holds the
     * throwable's message.
     */
    public static void notifyShowReviewResult(Cocos2dxActivity activity, String id, Exception error) {
        try {
            JSONObject result = new JSONObject();
            result.put("tag", id);
            result.put("success", error == null);
            result.put("err", error == null ? "" : TinyCommonTools.getMessageFromThrowable(error));
            TinyCommonTools.sendMessageToLua(activity, "global_platform_android_on_review", result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The launch starts only after requestReviewFlow succeeds. A report is sent when either stage
     * fails, when the launch succeeds, or when setting up the tasks throws synchronously.
     */
    public static void tryShowReviewWindow(Cocos2dxActivity activity, String id) {
        try {
            ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnFailureListener(exception -> notifyShowReviewResult(activity, id, exception));
            request.addOnSuccessListener(reviewInfo -> {
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnFailureListener(exception -> notifyShowReviewResult(activity, id, exception));
                flow.addOnSuccessListener(aVoid -> notifyShowReviewResult(activity, id, null));
            });
        } catch (Exception e) {
            notifyShowReviewResult(activity, id, e);
        }
    }

}
