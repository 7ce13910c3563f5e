/*
 * Sends requests through one NoHttp request queue, which is created on first use and shared
 * through a synchronized singleton. It passes each request's start, success, failure and finish on
 * to the caller's HttpListener. When asked, it also shows a plain progress dialog on a live
 * Activity while the request runs. If the dialog is cancelable, cancelling it cancels the request.
 */
package com.draletro.laibiproject.nohttp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;

/**
 * One request queue for the app; shows a loading dialog on an Activity while a request runs.
 */
public class CallServer {
    private static CallServer instance;
    private RequestQueue queue;

    public static synchronized CallServer getRequestInstance() {
        if (instance == null)
            instance = new CallServer();
        return instance;
    }

    public <T> void add(final Context context, int what, final Request<T> request, final HttpListener<T> listener,
                        boolean canCancel, boolean isLoading) {
        // The queue is created on the first add, so no queue exists until a request is sent.
        if (queue == null)
            queue = NoHttp.newRequestQueue();
        Dialog d = null;
        // There is no dialog for a non-Activity context or for an Activity that is finishing; the
        // request still runs, just without the progress indicator.
        if (isLoading && context instanceof Activity && !((Activity) context).isFinishing()) {
            d = new Dialog(context);
            d.setContentView(new ProgressBar(context));
            d.setCancelable(canCancel);
            // Backing out of a cancelable dialog cancels the request itself.
            d.setOnCancelListener(dialogInterface -> request.cancel());
        }
        final Dialog dialog = d;
        queue.add(what, request, new OnResponseListener<T>() {
            @Override
            public void onStart(int what) {
                // The Activity is checked again at start because it may have begun finishing while
                // the request waited in the queue. dialog is non-null only when context is an
                // Activity, so this cast always succeeds.
                if (dialog != null && !((Activity) context).isFinishing())
                    dialog.show();
                listener.onStartAsync();
            }

            @Override
            public void onSucceed(int what, Response<T> response) {
                listener.onSucceed(what, response);
            }

            @Override
            public void onFailed(int what, Response<T> response) {
                listener.onFailed(what, response);
            }

            @Override
            public void onFinish(int what) {
                // isShowing also covers a dialog that was never shown because the Activity was
                // finishing at start. The dialog is dismissed before the listener's onFinish runs.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                listener.onFinish(what);
            }
        });
    }
}
