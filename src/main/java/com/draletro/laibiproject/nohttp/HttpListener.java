package com.draletro.laibiproject.nohttp;

import com.yolanda.nohttp.rest.Response;

/**
 * Answer callbacks of CallServer, delivered on the main thread.
 */
public interface HttpListener<T> {
    void onStartAsync();

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
