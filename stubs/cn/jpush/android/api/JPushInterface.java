// Stand-in for the JPush SDK's entry point: written from this app's callers; a local push service that only keeps the alias.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JPushInterface {
    private static boolean debug;
    private static String alias;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        if (debug) Log.d("JPush", "init");
    }

    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        alias = newAlias;
        if (debug) Log.d("JPush", "alias=" + newAlias);
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, newAlias, null));
    }

    public static String getAlias() {
        return alias;
    }
}
