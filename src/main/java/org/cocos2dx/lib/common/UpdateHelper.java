/*
 * Asks a version server whether a newer build exists, and shows a dialog when the installed
 * version code is below the required minimum. check reads the installed package's version code and
 * sends it in an asynchronous GET, together with the package name and a channel meta-data value as
 * query parameters. It then parses the JSON reply into the nested response classes below. The
 * callback runs off the UI thread, so the dialog is posted back to the activity.
 */
package org.cocos2dx.lib.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateHelper {

    private static final String TAG = "UpdateHelper";

    /**
     * Top-level JSON reply. Gson fills fields by name, so renaming a field breaks parsing. A
     * result of 0 means success.
     */
    public static class GetVersionRspWrapper {
        public int result;
        public String message;
        public GetVersionRspMsg data;
    }

    public static class GetVersionRspMsg {
        public boolean has_new;
        public VerInfoMsg ver_info;
    }

    /**
     * Version details. Only min_vercode is read here, and it is compared against the installed
     * versionCode.
     */
    public static class VerInfoMsg {
        public int new_vercode;
        public int min_vercode;
        public String new_vername;
        public String min_vername;
        public String down_url;
        public String change_log;
        public String md5;
        public String pkg_size;
        public int pkg_bytes;
    }

    Activity mActivity;

    public UpdateHelper(Activity activity) {
        mActivity = activity;
    }

    public void check() {
        OkHttpClient okHttpClient = new OkHttpClient();

        ApplicationInfo appInfo = mActivity.getApplicationInfo();

        PackageManager pm = mActivity.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(mActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "get pkg info fail. skip get update info", e);
            return;
        }

        // A build whose versionCode is below min_vercode gets the dialog, e.g. 41 against 42. A
        // build at 42 or above does not.
        final int curVerCode = packageInfo.versionCode;

        HttpUrl url = new HttpUrl.Builder()
                .scheme("http")
                .host("ver.example")
                .addQueryParameter("appkey", appInfo.packageName)
                .addQueryParameter("subkey", CommonInterfaces.getMetaData("UMENG_CHANNEL", ""))
                .addQueryParameter("cur_vercode", String.valueOf(curVerCode))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "request update info fail", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status other than 200 stops here after the response is released, and the
                // body is never read.
                if (response.code() != 200) {
                    Log.d(TAG, String.format("request update http %d", response.code()));
                    response.close();
                    return;
                }

                Gson gson = new Gson();
                String body = response.body().string();
                GetVersionRspWrapper rspWrapper = gson.fromJson(body, GetVersionRspWrapper.class);

                if (rspWrapper.result != 0) {
                    Log.d(TAG, String.format("request udpate fail result %d message %s",
                            rspWrapper.result, rspWrapper.message));
                    return;
                }

                // has_new false ends the check even when min_vercode would exceed the installed
                // code.
                if (!rspWrapper.data.has_new) {
                    Log.i(TAG, "no new version");
                    return;
                }

                if (rspWrapper.data.ver_info.min_vercode > curVerCode) {
                    // A dialog is built and shown on the UI thread, not the HTTP client's.
                    mActivity.runOnUiThread(() -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle("请下载新版本游戏")
                                .setMessage("新版本").show();
                    });
                }
            }
        });

    }
}
