/*
 * Holds one static Volley queue that init creates; both add methods put requests on it, so init
 * must run first. Requests are tagged with the passed Context, and cancelAll with that Context
 * cancels each still pending, after which Volley calls none of its listeners.
 */
package com.melvovex.smaetrader.mobile_core.connection;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;

/**
 * 应用唯一的HTTP请求队列；每个请求以发起它的Context为标记，可按标记取消。
 */
public class RequestManager {
    private static RequestQueue queue;

    /**
     * A second init replaces the queue; requests on the old one stay out of reach of cancelAll.
     */
    public static void init(Context context) {
        queue = Volley.newRequestQueue(context);
    }

    /** GET 请求，应答为文本 */
    public static void addRequest(String url, Context tag, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener);
        request.setTag(tag);
        queue.add(request);
    }

    /** POST 一个JSON数组，应答为JSON数组 */
    public static void postJsonArray(String url, JSONArray body, Context tag,
            Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, url, body, listener,
                errorListener);
        request.setTag(tag);
        queue.add(request);
    }

    public static void cancelAll(Object tag) {
        queue.cancelAll(tag);
    }
}
