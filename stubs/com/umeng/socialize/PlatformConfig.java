// Stand-in for the Umeng share SDK's platform keys: written from this app's callers.
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinId;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
    }
}
