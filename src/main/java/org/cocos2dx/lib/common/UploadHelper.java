/*
 * Starts multipart POST uploads of content-URI data and lets callers poll each one by an integer
 * handle. upload reads the content, adds the JSON param's fields and enqueues the request with
 * OkHttp, so it returns before the upload ends. finish records each outcome in two concurrent
 * maps, which getUploadStatus and getUploadResult read from any thread. A caller polls the status
 * until it leaves -1, then reads the result text: the response body or an error message.
 */
package org.cocos2dx.lib.common;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.cocos2dx.lib.CommonUtils;
import org.cocos2dx.lib.classes.BadamJsonObject;
import org.cocos2dx.lib.classes.TinyCommonTools;
import org.json.JSONObject;

/**
 * Multipart POST uploads. Status per handle: -1 running, 0 done, 1 error.
 */
public class UploadHelper {
    /**
     * Pre-incremented in upload, so the first handle is 1.
     */
    private static int sNextHandle = 0;
    private static final Map<Integer, Integer> sStatus = new ConcurrentHashMap<>();
    private static final Map<Integer, String> sResult = new ConcurrentHashMap<>();

    /**
     * The content at uri is the part "file"; each key of the JSON param is a form field.
     */
    public static int upload(Uri uri, String mimeType, String url, String param) {
        final int handle = ++sNextHandle;
        // Marked running before any work, so a poll made while the content is still being read
        // sees -1 rather than the unknown-handle error.
        sStatus.put(handle, -1);
        try {
            byte[] data;
            // The whole content is read into memory before the request is built;
            // try-with-resources closes the stream even when reading fails.
            try (InputStream in = CommonUtils.getContext().getContentResolver().openInputStream(uri)) {
                data = TinyCommonTools.cloneInputStream(in).toByteArray();
            }
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", uri.getLastPathSegment(), RequestBody.create(MediaType.parse(mimeType), data));
            JSONObject params = new BadamJsonObject(param).value();
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                body.addFormDataPart(key, params.optString(key));
            }
            Request request = new Request.Builder().url(url).post(body.build()).build();
            // enqueue runs the call on OkHttp's threads; the callbacks below fire later, after
            // upload has returned.
            new OkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    finish(handle, 1, TinyCommonTools.getMessageFromThrowable(e));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-2xx answer still stores its body, with status 1.
                    finish(handle, response.isSuccessful() ? 0 : 1, response.body().string());
                }
            });
        } catch (Exception e) {
            // A failure before the call is enqueued, such as an unopenable URI or an invalid url,
            // also ends with status 1 and the throwable's message, and the handle is still
            // returned.
            finish(handle, 1, TinyCommonTools.getMessageFromThrowable(e));
        }
        return handle;
    }

    private static void finish(int handle, int status, String result) {
        // The result is stored before the status, so a caller that sees 0 or 1 finds the result
        // already in place.
        sResult.put(handle, result);
        sStatus.put(handle, status);
    }

    /**
     * An unknown handle counts as an error.
     */
    public static int getUploadStatus(int handle) {
        // Entries are kept after reading, so the same handle can be polled again.
        Integer status = sStatus.get(handle);
        return status == null ? 1 : status;
    }

    public static String getUploadResult(int handle) {
        return sResult.get(handle);
    }
}
