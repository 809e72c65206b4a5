/*
 * Wraps the framework HTTP helper so every request goes to App.HOST plus the given path and
 * carries two headers: the stored login token as Authorization and the current local time as Time.
 * post and put serialize the parameter map to a JSON body, get passes the map on as it is, and
 * posts sends a body the caller has already serialized. The token is read again from SpHelper on
 * each call, so a token saved after login applies to the next request without rebuilding this
 * object.
 */
package com.health.remode.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.health.remode.base.App;
import com.health.remode.tools.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import lib.frame.utils.SpHelper;

import okhttp3.Headers;

public class HttpHelper extends lib.frame.module.http.HttpHelper {
    private static final String TAG = HttpHelper.class.getSimpleName();
    private Context mContext;

    public HttpHelper(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public <T> void post(int requestCode, String url, Map<String, String> params, Object tag, boolean isAsync, Headers.Builder headers, TypeToken<T> type) {
        // Empty default: with no saved token, or if reading it throws, the request still goes out
        // with an empty Authorization value.
        String token = "";
        try {
            token = SpHelper.getInstance(mContext).getString("token", "");
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        // Only the two headers added here are sent; a builder passed in by the caller does not
        // reach the parent.
        Headers.Builder builder = new Headers.Builder();
        builder.add("Authorization", token);
        // A new SimpleDateFormat per call, since instances are not thread-safe; seconds precision,
        // device default time zone, Latin digits whatever the device locale.
        builder.add("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        // Gson turns the map into a flat JSON object of string values, e.g.
        // {"mobile":"…","type":"1005"}; a null map becomes the text "null".
        String paramsStr = new Gson().toJson(params);
        super.postRequest(requestCode, App.HOST + url, paramsStr, tag, isAsync, builder, type);
    }

    @Override
    public <T> void get(int requestCode, String url, Map<String, String> params, Object tag, boolean isAsync, Headers.Builder headers, TypeToken<T> type) {
        String token = "";
        try {
            token = SpHelper.getInstance(mContext).getString("token", "");
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        Headers.Builder builder = new Headers.Builder();
        builder.add("Authorization", token);
        builder.add("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        // Unlike post and put, the map reaches the parent unserialized.
        super.get(requestCode, App.HOST + url, params, tag, isAsync, builder, type);
    }

    @Override
    public <T> void put(int requestCode, String url, Map<String, String> params, Object tag, boolean isAsync, Headers.Builder headers, TypeToken<T> type) {
        String token = "";
        try {
            token = SpHelper.getInstance(mContext).getString("token", "");
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        Headers.Builder builder = new Headers.Builder();
        builder.add("Authorization", token);
        builder.add("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        // Same JSON-object body as post, sent through the parent's PUT path.
        super.putRequest(requestCode, App.HOST + url, new Gson().toJson(params), tag, isAsync, builder, type);
    }

    /**
     * 上传计划数据专用
     *
     * @param requestCode
     * @param url
     * @param paramsStr
     * @param tag
     * @param isAsync
     * @param headers
     * @param type
     * @param <T>
     */
    @Override
    public <T> void posts(int requestCode, String url, String paramsStr, Object tag, boolean isAsync, Headers.Builder headers, TypeToken<T> type) {
        // There is no try/catch here, unlike the other three methods, so a failure while reading
        // the token reaches the caller.
        String token = SpHelper.getInstance(mContext).getString("token", "");
        Headers.Builder builder = new Headers.Builder();
        builder.add("Authorization", token);
        builder.add("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        // paramsStr goes out unchanged, so the body can be a JSON array, as uploadPlanData builds,
        // which a Map<String, String> could not express.
        super.postRequest(requestCode, App.HOST + url, paramsStr, tag, isAsync, builder, type);
    }
}
