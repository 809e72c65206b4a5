// Stands in for the lib.frame framework: JSON requests over OkHttp, replies parsed by Gson and delivered on the main thread.
package lib.frame.module.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHelper {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private HttpCallBack callBack;
    private Runnable onFailure;

    public HttpHelper(Context context) {
        this.context = context;
        if (context instanceof HttpCallBack) callBack = (HttpCallBack) context;
    }

    public void setCallBack(HttpCallBack cb) {
        callBack = cb;
    }

    /** Runs on the main thread after a failed request, once its toast is shown. */
    public void setOnFailure(Runnable r) {
        onFailure = r;
    }

    public <T> void post(int requestCode, String url, Map<String, String> params, Object tag, boolean isAsync, TypeToken<T> type) {
        post(requestCode, url, params, tag, isAsync, null, type);
    }

    public <T> void get(int requestCode, String url, Map<String, String> params, Object tag, boolean isAsync, TypeToken<T> type) {
        get(requestCode, url, params, tag, isAsync, null, type);
    }

    public <T> void put(int requestCode, String url, Map<String, String> params, Object tag, boolean isAsync, TypeToken<T> type) {
        put(requestCode, url, params, tag, isAsync, null, type);
    }

    /** Sends the map as a JSON object body. */
    public <T> void post(int requestCode, String url, Map<String, String> params, Object tag, boolean isAsync, Headers.Builder headers, TypeToken<T> type) {
        postRequest(requestCode, url, GSON.toJson(params), tag, isAsync, headers, type);
    }

    /** A url ending in "?" gets the map appended as its query string. */
    public <T> void get(int requestCode, String url, Map<String, String> params, Object tag, boolean isAsync, Headers.Builder headers, TypeToken<T> type) {
        StringBuilder sb = new StringBuilder(url);
        if (url.endsWith("?") && params != null) {
            String sep = "";
            for (Map.Entry<String, String> e : params.entrySet()) {
                Object v = e.getValue();
                sb.append(sep).append(encode(e.getKey())).append('=').append(encode(v == null ? "" : String.valueOf(v)));
                sep = "&";
            }
        }
        send(requestCode, sb.toString(), "GET", null, tag, headers, type);
    }

    public <T> void put(int requestCode, String url, Map<String, String> params, Object tag, boolean isAsync, Headers.Builder headers, TypeToken<T> type) {
        putRequest(requestCode, url, GSON.toJson(params), tag, isAsync, headers, type);
    }

    /** Sends the given JSON string as the body. */
    public <T> void posts(int requestCode, String url, String paramsStr, Object tag, boolean isAsync, Headers.Builder headers, TypeToken<T> type) {
        postRequest(requestCode, url, paramsStr, tag, isAsync, headers, type);
    }

    public <T> void postRequest(int requestCode, String url, String body, Object tag, boolean isAsync, Headers.Builder headers, TypeToken<T> type) {
        send(requestCode, url, "POST", body, tag, headers, type);
    }

    public <T> void putRequest(int requestCode, String url, String body, Object tag, boolean isAsync, Headers.Builder headers, TypeToken<T> type) {
        send(requestCode, url, "PUT", body, tag, headers, type);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private <T> void send(final int requestCode, String url, String method, String body, final Object tag, Headers.Builder headers, final TypeToken<T> type) {
        Request request;
        try {
            Request.Builder rb = new Request.Builder().url(url)
                    .method(method, body == null ? null : RequestBody.create(JSON, body));
            if (headers != null) rb.headers(headers.build());
            request = rb.build();
        } catch (IllegalArgumentException e) {
            fail(e.getMessage());
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e.getMessage() != null ? e.getMessage() : e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text;
                try {
                    text = response.body().string();
                } finally {
                    response.close();
                }
                Object parsed;
                try {
                    parsed = GSON.fromJson(text, type.getType());
                } catch (RuntimeException e) {
                    parsed = null;
                }
                if (!(parsed instanceof HttpResult)) {
                    fail("HTTP " + response.code());
                    return;
                }
                final HttpResult<?> result = (HttpResult<?>) parsed;
                if (!result.isSuccess()) {
                    String msg = result.getUserMsg();
                    if (TextUtils.isEmpty(msg)) msg = result.getMsg();
                    fail(TextUtils.isEmpty(msg) ? "code " + result.getCode() : msg);
                    return;
                }
                final int status = response.code();
                main.post(() -> {
                    if (callBack != null) callBack.onHttpCallBack(status, requestCode, result.getMsg(), tag, result);
                });
            }
        });
    }

    private void fail(final String msg) {
        main.post(() -> {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            if (onFailure != null) onFailure.run();
        });
    }
}
