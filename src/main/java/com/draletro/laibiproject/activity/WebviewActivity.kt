/*
 * Displays an HTML page that the server supplies. onCreate sets the header from the "title" extra.
 * getHtmlData then posts the "code" extra with the stored token to the html-info endpoint. Its
 * listener wraps the returned fragment in a styled page and loads it into the WebView.
 */
package com.draletro.laibiproject.activity

import android.os.Bundle
import android.webkit.WebView

import com.draletro.laibiproject.R
import com.draletro.laibiproject.base.BaseActivity
import com.draletro.laibiproject.model.HtmlM
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.nohttp.CallServer
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.PreferencesUtils
import com.yolanda.nohttp.NoHttp

import kotlinx.android.synthetic.main.activity_webview.*

class WebviewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        changeTitle(intent!!.getStringExtra("title"))
        getHtmlData()
    }

    // Request id 0 is passed to CallServer, and the listener is given HtmlM as the class to parse
    // the reply into before doWork receives it.
    fun getHtmlData() {
        var request = NoHttp.createStringRequest(BaseHttpIP.SyshtmlInfo, BaseHttpIP.POST)
        request.addHeader("Authorization", PreferencesUtils.getString(this, "token"))
        request.add("code", intent!!.getStringExtra("code"))
        CallServer.getRequestInstance().add(this, 0, request, object : CustomHttpListener(this, request, true,
            HtmlM::class.java) {
            override fun doWork(data: Any, isOne: Boolean) {
                var model = data as HtmlM
                // model.data is inserted as-is inside div.con. The CSS centers content at 90%
                // width and limits images to full width, so wide images shrink to fit the screen.
                var html = "<!doctype html><html>\n" +
                        "<meta charset=\"utf-8\">" +
                        "<style type=\"text/css\">" +
                        "body{padding:0; margin:0;}\n" +
                        ".view_h1{ width:90%;display:block; overflow:hidden; margin:0 auto; font-size:1.2em; color:#333; padding:1em 0; line-height:1.2em; text-align:center;}\n" +
                        ".view_time{ width:90%; display:block; text-align:center;overflow:hidden; margin:0 auto; font-size:1em; color:#999;}\n" +
                        ".con{width:90%; margin:0 auto; color:#fff; color:#333; padding:0.5em 0; overflow:hidden; display:block; font-size:0.92em; line-height:1.8em;}\n" +
                        ".con h1,h2,h3,h4,h5,h6{ font-size:1em;}\n" +
                        " .con img{width: auto; max-width: 100%;height: auto;margin:0 auto;}\n" +
                        "</style>\n" +
                        "<body style=\"padding:0; margin:0; \">" +
                        "<div class=\"con\">" + model.data + "</div></body></html>"
                // loadDataWithBaseURL resolves relative links and image paths in the fragment
                // against Base_IpIMage, and null is passed as the history URL.
                if (findViewById<WebView>(R.id.webview_html) != null) {
                    webview_html.loadDataWithBaseURL(
                        BaseHttpIP.Base_IpIMage,
                        html, "text/html", "UTF-8",
                        null
                    )
                } else {
                    throw NullPointerException()
                }
            }
        }, true, true)
    }
}
