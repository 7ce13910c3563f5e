/*
 * Shows the detail of one slider item. It sends a POST with the stored "token" as the
 * Authorization header and the "id" intent extra as sliderId. The returned content is wrapped in a
 * small styled HTML page and rendered in a WebView. The request is started only after
 * setContentView because the callback looks up the WebView in that layout.
 */
package com.draletro.laibiproject.activity

import android.os.Bundle
import android.webkit.WebView
import com.draletro.laibiproject.R
import com.draletro.laibiproject.base.BaseActivity
import com.draletro.laibiproject.model.SliderDetailsM
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.nohttp.CallServer
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.PreferencesUtils
import com.yolanda.nohttp.NoHttp

class SliderDetailsActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_slider_details)
        changeTitle("详情")
        getHtmlData()
    }
    fun getHtmlData() {
        val request = NoHttp.createStringRequest(BaseHttpIP.SliderInfo, BaseHttpIP.POST)
        // The header is added per request, so whatever token is stored when the screen opens is
        // the one sent.
        request.addHeader("Authorization", PreferencesUtils.getString(this@SliderDetailsActivity, "token"))
        request.add("sliderId", intent.getStringExtra("id"))
        CallServer.getRequestInstance().add(this@SliderDetailsActivity, 0, request, object : CustomHttpListener(this@SliderDetailsActivity, request, true, SliderDetailsM::class.java) {
            override fun doWork(any: Any, isOne: Boolean) { val data = any as SliderDetailsM
                val detail = data.data
                // The content string goes into the page unescaped as body HTML. The styles centre
                // it at 90% width and shrink images to fit the screen width.
                val html = ("<!doctype html><html>\n"
                        + "<meta charset=\"utf-8\"><style type=\"text/css\">body{padding:0; margin:0;}\n"
                        + ".view_h1{ width:90%;display:block; overflow:hidden; margin:0 auto; font-size:1.2em; color:#333; padding:1em 0; line-height:1.2em; text-align:center;}\n"
                        + ".view_time{ width:90%; display:block; text-align:center;overflow:hidden; margin:0 auto; font-size:1em; color:#999;}\n"
                        + ".con{width:90%; margin:0 auto; color:#fff; color:#333; padding:0.5em 0; overflow:hidden; display:block; font-size:0.92em; line-height:1.8em;}\n"
                        + ".con h1,h2,h3,h4,h5,h6{ font-size:1em;}\n"
                        + " .con img{width: auto; max-width: 100%;height: auto;margin:0 auto;}\n"
                        + "</style>\n"
                        + "<body style=\"padding:0; margin:0; \"><div class=\"con\">" + detail.content + "</div></body></html>")
                val webView: WebView? = this@SliderDetailsActivity.findViewById(R.id.webview_detail)
                // The base URL lets relative image paths in the content resolve against
                // BaseHttpIP.Base_IpIMage. The trailing null leaves no history URL.
                webView!!.loadDataWithBaseURL(BaseHttpIP.Base_IpIMage, html, "text/html", "UTF-8", null)
            }
        }, true, true)
    }
}
