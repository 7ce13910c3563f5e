// Stand-in for the NoHttp library's request queue: written from this app's callers (work on background threads, callbacks on the main thread).
package com.yolanda.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private final ExecutorService executor;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> running = ConcurrentHashMap.newKeySet();

    public RequestQueue(int threads) {
        executor = Executors.newFixedThreadPool(threads, r -> {
            Thread t = new Thread(r, "nohttp-standin");
            t.setDaemon(true);
            return t;
        });
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        running.add(request);
        main.post(() -> {
            if (!request.isCanceled()) listener.onStart(what);
        });
        executor.execute(() -> {
            if (request.isCanceled()) return;
            final Response<T> response = request.execute();
            main.post(() -> {
                running.remove(request);
                if (request.isCanceled()) return;
                if (response.isSucceed()) listener.onSucceed(what, response);
                else listener.onFailed(what, response);
                listener.onFinish(what);
            });
        });
    }

    public void cancelAll() {
        for (Request<?> r : running) r.cancel();
        running.clear();
    }
}
