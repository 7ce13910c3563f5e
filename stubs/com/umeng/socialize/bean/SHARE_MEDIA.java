// Stand-in for the Umeng share SDK's platform enum: written from this app's callers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, QQ, SINA
}
