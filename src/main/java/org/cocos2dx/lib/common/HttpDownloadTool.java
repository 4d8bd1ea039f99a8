/*
 * Runs asynchronous HTTP requests for a Lua layer and reports each outcome back through
 * CommonInterfaces.sendMessageToLua under the caller's tag. Each of the two public entry points
 * parses a JSON request string, requires a "tag", and hands off to a private worker. One worker
 * returns the response body as text or Base64. The other streams the body into a ".temp" file and
 * renames it to the target path when done. Each worker lazily builds its own shared OkHttpClient
 * and enqueues the call, so callers get their answer later as "progress", "success" or "failure"
 * messages.
 */
package org.cocos2dx.lib.common;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.cocos2dx.lib.classes.BadamBaseActivity;
import org.cocos2dx.lib.classes.TinyCommonTools;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDownloadTool {
    /**
     * Set only by the first caller of either entry point; later calls leave it unchanged.
     */
    private static BadamBaseActivity mContext;
    /**
     * Separate clients keep separate settings: the data client sets connect and read timeouts,
     * while the file client sets only a connect timeout.
     */
    private static OkHttpClient downloadDataClient;
    private static OkHttpClient downloadFileClient;
    /**
     * Compared against the request's "forceDataType": 0 lets the Content-Type decide, 1 forces
     * UTF-8 text, and -1 or any other value forces Base64.
     */
    private static int FORCE_DATA_TYPE_NONE = 0;
    private static int FORCE_DATA_TYPE_BINARY = -1;
    private static int FORCE_DATA_TYPE_UTF8 = 1;

    /**
     * Single exit point for replies; in the data path code 1 marks progress or success and -1
     * marks failure.
     */
    private static void sendMessageToLua(String tag, int code, String msg, String extra) {
        CommonInterfaces.sendMessageToLua(tag, code, msg, extra);
    }


    /**
     * Reads the JSON keys url, method, params, header, forceDataType, step, millisecStep and
     * timeout, enqueues one request and returns true as soon as it is queued. Exceptions thrown
     * before enqueue propagate to httpDownloadData, which reports them to Lua.
     */
    private static boolean httpDownloadDataSafe(final String tag, JSONObject jsonObject) throws Exception {
        final String url = jsonObject.optString("url", "");
        // Any method other than post, including an unknown one, is sent as GET.
        String method = jsonObject.optString("method", "get").toUpperCase();
        String requestData = jsonObject.optString("params", "");
        String headers = jsonObject.optString("header", "");
        int forceDataType = jsonObject.optInt("forceDataType", FORCE_DATA_TYPE_NONE);
        int percentStep = jsonObject.optInt("step", 1);
        int milliStep = jsonObject.optInt("millisecStep", 100);
        Request.Builder requestBuilder = new Request.Builder();

        String realUrl = url;
        if (method.equalsIgnoreCase("post")) {
            RequestBody requestBody;
            try {
                // The body's media type comes from the exact key "Content-type" in the header
                // JSON. If the headers are not JSON or lack that key, it falls back to text/plain
                // UTF-8. params is sent unchanged as the body.
                requestBody = RequestBody.create(MediaType.parse(new JSONObject(headers).getString("Content-type")), requestData);
            } catch (Exception e) {
                requestBody = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), requestData);
            }

            requestBuilder.post(requestBody);
        } else {
            //method is get
            try {
                String key;
                JSONObject data = new JSONObject(requestData);
                Iterator<String> iterator = data.keys();

                while (iterator.hasNext()) {
                    key = iterator.next();
                    if (realUrl.contains("?")) {
                        realUrl = realUrl + "&" + key + "=" + URLEncoder.encode(data.optString(key, ""), "UTF-8");
                    } else {
                        realUrl = realUrl + "?" + key + "=" + URLEncoder.encode(data.optString(key, ""), "UTF-8");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestBuilder.get();
        }
        requestBuilder.url(realUrl);
        try {
            // Every entry of the header JSON becomes a request header. Invalid JSON adds no
            // headers but does not stop the request.
            JSONObject headObj = new JSONObject(headers);
            Iterator<String> iterator = headObj.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                requestBuilder.addHeader(key, headObj.optString(key, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Request request = requestBuilder.build();
        // Built once, so the first request's timeout (default 30 seconds) applies to every later
        // data request. The pool keeps at most 5 idle connections for 1 second.
        if (null == downloadDataClient) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(jsonObject.optInt("timeout", 30), TimeUnit.SECONDS);
            builder.readTimeout(jsonObject.optInt("timeout", 30), TimeUnit.SECONDS);
            builder.connectionPool(new ConnectionPool(5, 1, TimeUnit.SECONDS));
            downloadDataClient = builder.build();
        }
        downloadDataClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    JSONObject replyObj = new JSONObject();
                    replyObj.put("url", url);
                    replyObj.put("funcName", "failure");
                    replyObj.put("msg", "OKHTTP ON FAILURE, MESSAGE:" + TinyCommonTools.getSummaryFromThrowable(e));
                    sendMessageToLua(tag, -1, replyObj.toString(), "");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                InputStreamReader reader = null;
                try {
                    // A non-2xx status closes the response and throws, so the catch below turns it
                    // into a failure reply.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new RuntimeException("OKHTTP NOT SUCCESSFUL, CODE:" + response.code());
                    }
                    if (null == response.body()) {
                        throw new Exception("response body is empty");
                    }
                    JSONObject replyObj = new JSONObject();
                    StringBuilder data = new StringBuilder();
                    char[] chars = new char[4096];
                    int len;
                    // A missing Content-Type becomes "EMPTY". That matches none of the text
                    // markers, so the body is Base64-encoded unless forced.
                    String contentType = response.header("Content-Type", "EMPTY").toLowerCase();
                    boolean shouldBase64Encode = true;

                    if (contentType.contains("text") || contentType.contains("json") || contentType.contains("xml")) {
                        shouldBase64Encode = false;
                    }
                    // && binds tighter than ||, so text is read when the type is textual and
                    // forceDataType is 0, or whenever it is 1. Example: "application/json" with -1
                    // goes to Base64, while "image/png" with 1 is read as UTF-8.
                    if (!shouldBase64Encode && forceDataType == FORCE_DATA_TYPE_NONE || forceDataType == FORCE_DATA_TYPE_UTF8) {
                        is = response.body().byteStream();
                        reader = new InputStreamReader(is, "UTF-8");
                        // contentLength is -1 when the server sends no length, which makes percent
                        // negative, so no progress is sent. len_current counts decoded characters
                        // while total is in bytes.
                        long len_max = response.body().contentLength();
                        long len_current = 0;

                        int currentStep = 0;
                        long currentMilli = 0;
                        while ((len = reader.read(chars, 0, 4096)) != -1) {
                            data.append(chars, 0, len);
                            len_current += len;
                            // Example: 2048 of 8192 units gives 25. With step 1 and millisecStep
                            // 100, a report is sent once percent has risen by at least 1 and more
                            // than 100 ms have passed. The first check always passes on time
                            // because currentMilli starts at 0.
                            int percent = (int) (1f * len_current / len_max * 100);
                            long now = System.currentTimeMillis();
                            if(percent - currentStep >= percentStep && now - currentMilli > milliStep) {
                                currentStep = percent;
                                currentMilli = now;
                                JSONObject progressObj = new JSONObject();
                                progressObj.put("url", url);
                                progressObj.put("funcName", "progress");
                                progressObj.put("msg", "progress");
                                progressObj.put("total", len_max);
                                progressObj.put("current", len_current);
                                sendMessageToLua(tag, 1, progressObj.toString(), "");
                            }
                        }
                        replyObj.put("isBase64Binary", false);
                    } else {
                        // Non-text bodies are read wholly into memory and encoded with DEFAULT
                        // flags, which insert line breaks into the Base64 text.
                        byte[] bytes = response.body().bytes();
                        data.append(Base64.encodeToString(bytes, Base64.DEFAULT));
                        replyObj.put("isBase64Binary", true);
                    }
                    replyObj.put("url", url);
                    replyObj.put("funcName", "success");
                    replyObj.put("msg", "success");
                    // The body travels in the extra argument, not inside the reply JSON, so it is
                    // never escaped into msg.
                    sendMessageToLua(tag, 1, replyObj.toString(), data.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        JSONObject replyObj = new JSONObject();
                        replyObj.put("url", url);
                        replyObj.put("funcName", "failure");
                        StringWriter errors = new StringWriter();
                        e.printStackTrace(new PrintWriter(errors));
                        // msg keeps only the first 100 characters of the printed stack trace.
                        replyObj.put("msg", errors.toString().substring(0, 100));
                        sendMessageToLua(tag, -1, replyObj.toString(), "failure");
                    } catch (Exception nE) {
                        nE.printStackTrace();
                    }

                } catch (Error e) {
                    // Errors thrown while reading, such as running out of memory on a large body,
                    // are reported to Lua the same way as exceptions.
                    e.printStackTrace();
                    try {
                        JSONObject replyObj = new JSONObject();
                        replyObj.put("url", url);
                        replyObj.put("funcName", "failure");
                        StringWriter errors = new StringWriter();
                        e.printStackTrace(new PrintWriter(errors));
                        replyObj.put("msg", errors.toString().substring(0, 100));
                        sendMessageToLua(tag, -1, replyObj.toString(), "failure");
                    } catch (Exception nE) {
                        nE.printStackTrace();
                    }
                } finally {
                    // The stream and the reader that wraps it are both closed on every path out of
                    // onResponse.
                    if(null != is) {    
                        is.close();
                    }
                    if (null != reader) {
                        reader.close();
                    }
                }
            }

        });
        return true;
    }

    /**
     * Entry point for data requests. It returns false only when the JSON cannot be parsed or has
     * no tag; then reportThrowable gets the error and Lua gets nothing, since there is no tag to
     * reply to. Failures while building the request are sent to Lua with -1, and the method still
     * returns true.
     */
    public static boolean httpDownloadData(final String json, final BadamBaseActivity myContext) {
        if (mContext == null) {
            mContext = myContext;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The null default means only an absent key counts as missing; an empty string tag
            // passes.
            final String tag = jsonObject.optString("tag", null);
            final String url = jsonObject.optString("url", null);
            if (null == tag) {
                throw new Exception("tag is empty in http download data request");
            }
            try {
                return httpDownloadDataSafe(tag, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                JSONObject replyObj = new JSONObject();
                replyObj.put("funcName", "failure");
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                // url is added only when present, so a failure reply may lack it.
                replyObj.put("msg", errors.toString().substring(0, 100));
                if (null != url) {
                    replyObj.put("url", url);
                }
                sendMessageToLua(tag, -1, replyObj.toString(), "");
                return true;
            }
        } catch (Exception e) {
            TinyCommonTools.reportThrowable(e, "httpDownloadData");
            return false;
        }
    }

    /**
     * Reads url, path, step, millisecStep and timeout, prepares the folders, and queues a download
     * into path + ".temp". Exceptions before enqueue propagate to httpDownloadFile.
     */
    private static boolean httpDownloadFileSafe(final String tag, JSONObject jsonObject) throws Exception {
        final String url = jsonObject.optString("url", "");
        String filePath = jsonObject.optString("path", "");
        int percentStep = jsonObject.optInt("step", 1);
        int milliStep = jsonObject.optInt("millisecStep", 100);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Request request = requestBuilder.build();
        // Writing to a sibling temp file keeps partial data out of the final path until the
        // rename.
        final File tempFile = new File(filePath + ".temp");
        final File mediaTargetFile = new File(filePath);

        // Both old files are removed before the request is sent, so an earlier copy at path is
        // gone even if this download later fails.
        if (tempFile.isFile()) {
            tempFile.delete();
        }
        if (mediaTargetFile.isFile()) {
            mediaTargetFile.delete();
        }
        // Example: path "/data/x/a.zip" needs "/data/x", which is created with all missing
        // parents; if creation fails, the request is aborted and the failure reaches Lua.
        File parent = mediaTargetFile.getParentFile();
        if (!parent.isDirectory()) {
            if (!parent.mkdirs()) {
                throw new Exception("creating folder failed");
            }
        }
        // Built once from the first request's timeout; no read timeout is set here, so OkHttp's
        // default read timeout applies.
        if (null == downloadFileClient) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(jsonObject.optInt("timeout", 30), TimeUnit.SECONDS);
            builder.connectionPool(new ConnectionPool(5, 1, TimeUnit.SECONDS));
            downloadFileClient = builder.build();
        }

        downloadFileClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    JSONObject replyObj = new JSONObject();
                    replyObj.put("url", url);
                    replyObj.put("funcName", "failure");
                    replyObj.put("msg", "OKHTTP ON FAILURE, MESSAGE:" + TinyCommonTools.getSummaryFromThrowable(e));
                    sendMessageToLua(tag, -1, replyObj.toString(), "");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                RandomAccessFile mediaRandomFile = null;
                try {
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new RuntimeException("OKHTTP NOT SUCCESSFUL, CODE:" + response.code());
                    }
                    is = response.body().byteStream();
                    int len;

                    long lengthMax = response.body().contentLength();
                    // "rw" creates the temp file, and since any old one was deleted above, writing
                    // starts on an empty file.
                    mediaRandomFile = new RandomAccessFile(tempFile, "rw");     //save to file
                    byte[] b = new byte[8192];
                    long lengthCurrent = 0;

                    int currentStep = 0;
                    long currentMilli = 0;
                    while ((len = is.read(b)) != -1) {
                        mediaRandomFile.write(b, 0, len);
                        lengthCurrent += len;
                        // Same throttle as the data path, counted in bytes here; an unknown length
                        // (-1) suppresses progress messages.
                        int percent = (int) (1f * lengthCurrent / lengthMax * 100);
                        long now = System.currentTimeMillis();
                        if (percent - currentStep >= percentStep && now - currentMilli > milliStep) {
                            currentStep = percent;
                            currentMilli = now;
                            JSONObject progressObj = new JSONObject();
                            progressObj.put("url", url);
                            progressObj.put("funcName", "progress");
                            progressObj.put("msg", "progress");
                            progressObj.put("total", lengthMax);
                            progressObj.put("current", lengthCurrent);
                            sendMessageToLua(tag, 1, progressObj.toString(), "");
                        }
                    }
                    // The success reply carries the target's absolute path as extra, and it is
                    // sent whatever renameTo returns.
                    tempFile.renameTo(mediaTargetFile);
                    JSONObject replyObj = new JSONObject();
                    replyObj.put("url", url);
                    replyObj.put("funcName", "success");
                    replyObj.put("msg", "success");
                    sendMessageToLua(tag, 1, replyObj.toString(), mediaTargetFile.getAbsolutePath());
                } catch (SocketException e) {
                    try {
                        JSONObject replyObj = new JSONObject();
                        replyObj.put("url", url);
                        replyObj.put("funcName", "failure");
                        replyObj.put("msg", "network is disconnected:" + e.getMessage());
                        sendMessageToLua(tag, 1, replyObj.toString(), "");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        JSONObject replyObj = new JSONObject();
                        replyObj.put("url", url);
                        replyObj.put("funcName", "failure");
                        replyObj.put("msg", "occurred exception in onResponse:" + e.getMessage());
                        sendMessageToLua(tag, 1, replyObj.toString(), "");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } finally {
                    // Closing the stream and file in finally releases the temp file handle on
                    // success and failure alike.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (mediaRandomFile != null) {
                        try {
                            mediaRandomFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // chmod 644 runs on the target path after every response, including failed
                        // ones. The process is started but not waited on.
                        String[] cmds = new String[]{"chmod", "644", mediaTargetFile.getPath()};
                        ProcessBuilder processBuilder = new ProcessBuilder(cmds);
                        processBuilder.start();
                    } catch (IOException e) {
                        // a failed chmod is ignored
                    }
                }
            }
        });
        return true;
    }

    /**
     * Same contract as httpDownloadData, but for file downloads. It returns false only for
     * unparseable JSON or a missing tag; other setup failures are sent to Lua with -1 and it
     * returns true.
     */
    public static boolean httpDownloadFile(final String json, final BadamBaseActivity myContext) {
        if (mContext == null) {
            mContext = myContext;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            final String tag = jsonObject.optString("tag", null);
            final String url = jsonObject.optString("url", null);
            if (null == tag) {
                throw new Exception("tag is empty in http download data request");
            }
            try {
                return httpDownloadFileSafe(tag, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                JSONObject replyObj = new JSONObject();
                replyObj.put("funcName", "failure");
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                replyObj.put("msg", errors.toString().substring(0, 100));
                if (null != url) {
                    replyObj.put("url", url);
                }
                sendMessageToLua(tag, -1, replyObj.toString(), "");
                return true;
            }
        } catch (Exception e) {
            TinyCommonTools.reportThrowable(e, "httpDownloadFile");
            return false;
        }
    }
}
