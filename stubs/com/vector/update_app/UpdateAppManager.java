// Stand-in for the UpdateAppManager library's update checker: written from this app's callers (check through the given HttpManager, simple dialog).
package com.vector.update_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vector.update_app.listener.ExceptionHandler;
import com.vector.update_app.listener.IUpdateDialogFragmentListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateAppManager {
    private final Builder b;
    private UpdateAppBean bean;

    private UpdateAppManager(Builder builder) {
        b = builder;
    }

    public void checkNewApp(final UpdateCallback callback) {
        if (b.activity == null || b.httpManager == null || b.updateUrl == null) {
            callback.noNewApp("activity, httpManager or updateUrl not set");
            return;
        }
        callback.onBefore();
        HttpManager.Callback cb = new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                callback.onAfter();
                try {
                    bean = callback.parseJson(result);
                    if (bean != null && bean.isUpdate()) callback.hasNewApp(bean, UpdateAppManager.this);
                    else callback.noNewApp("没有新版本");
                } catch (Exception e) {
                    report(e);
                    callback.noNewApp(String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onError(String error) {
                callback.onAfter();
                callback.noNewApp(error);
            }
        };
        if (b.post) b.httpManager.asyncPost(b.updateUrl, b.params, cb);
        else b.httpManager.asyncGet(b.updateUrl, b.params, cb);
    }

    /**
     * Builds a plain AlertDialog in code, unlike the library's own update dialog fragment, which
     * shows a progress bar.
     */
    public void showDialogFragment() {
        final Activity a = b.activity;
        if (bean == null || a == null || a.isFinishing() || a.isDestroyed()) return;
        LinearLayout box = new LinearLayout(a);
        box.setOrientation(LinearLayout.VERTICAL);
        if (b.topPic != 0) {
            ImageView top = new ImageView(a);
            top.setImageResource(b.topPic);
            top.setAdjustViewBounds(true);
            box.addView(top);
        }
        TextView log = new TextView(a);
        log.setText(bean.getUpdateLog());
        int pad = (int) (16 * a.getResources().getDisplayMetrics().density);
        log.setPadding(pad, pad, pad, pad);
        box.addView(log);
        AlertDialog.Builder db = new AlertDialog.Builder(a)
                .setTitle("是否升级到" + bean.getNewVersion() + "版本？")
                .setView(box)
                .setCancelable(!bean.isConstraint())
                .setPositiveButton("升级", (d, w) -> download());
        if (!bean.isConstraint()) {
            db.setNegativeButton("关闭", (d, w) -> {
                if (b.dialogListener != null) b.dialogListener.onUpdateNotifyDialogCancel(bean);
            });
        }
        AlertDialog dialog = db.show();
        if (b.themeColor != 0) dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(b.themeColor);
    }

    private void download() {
        final Activity a = b.activity;
        String url = bean.getApkFileUrl();
        if (url == null || url.isEmpty()) return;
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (name.isEmpty() || name.contains("?")) name = "update.apk";
        String path = b.targetPath != null ? b.targetPath : a.getCacheDir().getAbsolutePath();
        b.httpManager.download(url, path, name, new HttpManager.FileCallback() {
            // Progress is dropped here, unlike the library's dialog, which shows download
            // progress.
            @Override
            public void onProgress(float progress, long total) {
            }

            @Override
            public void onBefore() {
                Toast.makeText(a, "开始下载", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(File file) {
                try {
                    a.startActivity(new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
                } catch (Exception e) {
                    report(e);
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(a, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void report(Exception e) {
        if (b.exceptionHandler != null) b.exceptionHandler.onException(e);
    }

    public static class Builder {
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private ExceptionHandler exceptionHandler;
        private boolean post;
        private Map<String, String> params = new HashMap<>();
        private int topPic;
        private int themeColor;
        private String targetPath;
        private IUpdateDialogFragmentListener dialogListener;

        public Builder setActivity(Activity activity) { this.activity = activity; return this; }

        public Builder setHttpManager(HttpManager httpManager) { this.httpManager = httpManager; return this; }

        public Builder setUpdateUrl(String updateUrl) { this.updateUrl = updateUrl; return this; }

        public Builder handleException(ExceptionHandler handler) { this.exceptionHandler = handler; return this; }

        public Builder setPost(boolean post) { this.post = post; return this; }

        public Builder setParams(Map<String, String> params) { this.params = params; return this; }

        public Builder setTopPic(int topPic) { this.topPic = topPic; return this; }

        public Builder setThemeColor(int themeColor) { this.themeColor = themeColor; return this; }

        public Builder setTargetPath(String targetPath) { this.targetPath = targetPath; return this; }

        public Builder setUpdateDialogFragmentListener(IUpdateDialogFragmentListener l) { this.dialogListener = l; return this; }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
