/*
 * Turns a string answer from the request queue into screen callbacks: onSucceed parses the body as
 * JSON, gives doWork a Gson model of clazz only when the code is "100", then passes the JSON to
 * onFinally. A transport failure or an unreadable body reaches onFinally as a built object with
 * code "-1" and a fixed message.
 */
package com.draletro.laibiproject.nohttp;

import android.content.Context;

import com.google.gson.Gson;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the answer {code, message, data}: on code "100" parses the whole answer into clazz and calls
 * doWork; then always calls onFinally with the answer (code "-1" when no answer could be read).
 */
public abstract class CustomHttpListener implements HttpListener<String> {
    private final Class<?> clazz;

    public CustomHttpListener(Context context, Request<String> request, boolean isLoading, Class<?> clazz) {
        this.clazz = clazz;
    }

    public abstract void doWork(Object data, boolean isOne);

    public void onFinally(JSONObject obj) {
    }

    @Override
    public void onStartAsync() {
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        JSONObject obj;
        try {
            obj = new JSONObject(response.get());
        } catch (Exception e) {
            onFinally(error("数据解析失败"));
            return;
        }
        // A missing code reads as "" and skips doWork, but onFinally still runs; isOne is always
        // false from here.
        if ("100".equals(obj.optString("code")))
            doWork(new Gson().fromJson(response.get(), clazz), false);
        onFinally(obj);
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        onFinally(error("网络连接失败，请稍后再试"));
    }

    @Override
    public void onFinish(int what) {
    }

    private static JSONObject error(String message) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", "-1").put("message", message);
        } catch (JSONException ignored) {
        }
        return obj;
    }
}
