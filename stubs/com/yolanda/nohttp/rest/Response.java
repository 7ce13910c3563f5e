// Stand-in for the NoHttp library's response: written from this app's callers.
package com.yolanda.nohttp.rest;

/**
 * Bundles request, code, result and exception; success here means only that the exception is null.
 */
public class Response<T> {
    private final Request<T> request;
    private final int code;
    private final T result;
    private final Exception exception;

    public Response(Request<T> request, int code, T result, Exception exception) {
        this.request = request;
        this.code = code;
        this.result = result;
        this.exception = exception;
    }

    public T get() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Exception exception() {
        return exception;
    }

    public int responseCode() {
        return code;
    }

    public Request<T> request() {
        return request;
    }

    public boolean isSucceed() {
        return exception == null;
    }
}
