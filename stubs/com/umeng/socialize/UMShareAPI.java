// Stand-in for the Umeng share SDK's sign-in API: written from this app's callers; WeChat is not installed here, so sign-in reports an error.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) return;
        main.post(() -> {
            listener.onStart(platform);
            listener.onError(platform, ACTION_GET_PROFILE,
                    new Throwable(platform == SHARE_MEDIA.WEIXIN ? "未安装微信" : "未安装该应用"));
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener != null) main.post(() -> listener.onComplete(platform, ACTION_DELETE, null));
    }

    /**
     * Does nothing here, unlike the real SDK, which needs this call to deliver sign-in results to
     * listeners.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
