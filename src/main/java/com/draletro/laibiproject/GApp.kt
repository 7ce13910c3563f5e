/*
 * Runs once when the application process starts, initialising the NoHttp client, the ZXing display
 * options, Umeng analytics and a WeChat platform entry, then turning on analytics logging and push
 * debug mode before starting the JPush service.
 */
package com.draletro.laibiproject

import android.app.Application

import cn.jpush.android.api.JPushInterface

import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.uuzuche.lib_zxing.activity.ZXingLibrary
import com.yolanda.nohttp.NoHttp

class GApp : Application() {
    override fun onCreate() {
        super.onCreate()
        NoHttp.initialize(this)
        ZXingLibrary.initDisplayOpinion(this)
        UMConfigure.init(
            this,
            "YOUR_UMENG_APP_KEY",
            "umeng",
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET")

        UMConfigure.setLogEnabled(true)


        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)
    }
}
