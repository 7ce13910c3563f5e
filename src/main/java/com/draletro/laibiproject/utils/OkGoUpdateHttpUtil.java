/*
 * Carries the update library's HTTP calls. GET and POST go as string requests through CallServer's
 * queue and return the body or the exception text, while download streams the file to disk on a
 * new thread. onBefore runs on the calling thread before that thread starts; progress updates and
 * then either onResponse or onError are posted to the main looper.
 */
package com.draletro.laibiproject.utils;

import android.os.Handler;
import android.os.Looper;

import com.draletro.laibiproject.nohttp.CallServer;
import com.draletro.laibiproject.nohttp.HttpListener;
import com.vector.update_app.HttpManager;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The update check's HTTP calls, through the app's own request queue; the package download by
 * plain HTTP on a worker thread. Callbacks arrive on the main thread.
 */
public class OkGoUpdateHttpUtil implements HttpManager {
    @Override
    public void asyncGet(String url, Map<String, String> params, Callback callBack) {
        send(url, RequestMethod.GET, params, callBack);
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, Callback callBack) {
        send(url, RequestMethod.POST, params, callBack);
    }

    private void send(String url, RequestMethod method, Map<String, String> params, final Callback callBack) {
        Request<String> request = NoHttp.createStringRequest(url, method);
        // Every entry becomes a request field; params must not be null.
        for (Map.Entry<String, String> e : params.entrySet())
            request.add(e.getKey(), e.getValue());
        CallServer.getRequestInstance().add(null, 0, request, new HttpListener<String>() {
            @Override
            public void onStartAsync() {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                callBack.onResponse(response.get());
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // String.valueOf gives "null" for a missing exception instead of throwing.
                callBack.onError(String.valueOf(response.getException()));
            }

            @Override
            public void onFinish(int what) {
            }
        }, false, false);
    }

    @Override
    public void download(final String url, final String path, final String fileName, final FileCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        callback.onBefore();
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                // getContentLength is -1 when the server sends no length, and progress then stays
                // 0.
                final long total = c.getContentLength();
                final File file = new File(path, fileName);
                long done = 0;
                // try-with-resources closes both streams before onResponse is posted, so the file
                // is complete by then.
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        // Example: 4,096,000 of 8,192,000 bytes gives 0.5. Each chunk of up to 8
                        // KB posts one update.
                        final float progress = total > 0 ? (float) done / total : 0;
                        main.post(() -> callback.onProgress(progress, total));
                    }
                }
                main.post(() -> callback.onResponse(file));
            } catch (final Exception e) {
                // Connection errors and HTTP error statuses, which getInputStream throws as
                // IOException, end here; a partly written file stays on disk.
                main.post(() -> callback.onError(String.valueOf(e.getMessage())));
            }
        }).start();
    }
}
