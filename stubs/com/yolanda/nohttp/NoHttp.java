// Stand-in for the NoHttp library's entry point: written from this app's callers.
package com.yolanda.nohttp;

import android.content.Context;

import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

public class NoHttp {
    private static Context sContext;

    public static void initialize(Context context) {
        // Stores it only; the library also configures cookies and caching.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<>(url, method);
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue(3);
    }
}
