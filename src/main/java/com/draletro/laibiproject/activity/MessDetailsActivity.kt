/*
 * Fetches one message by the msgId and rctn extras from the launching intent and shows its body in
 * a WebView. The response content is wrapped in a small HTML page with inline CSS. onFinally shows
 * the server's message text whenever the response code is not "100".
 */
package com.draletro.laibiproject.activity

import android.os.Bundle
import android.webkit.WebView
import com.draletro.laibiproject.R
import com.draletro.laibiproject.base.BaseActivity
import com.draletro.laibiproject.model.MessDetailsM
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.nohttp.CallServer
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.PreferencesUtils
import com.draletro.laibiproject.utils.ToastUtils
import com.yolanda.nohttp.NoHttp
import com.yolanda.nohttp.rest.Request
import org.json.JSONObject

/**
 * 消息详情
 */
class MessDetailsActivity:BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mess_details)
        init_title("消息详情")
        getMessData(true)
    }
    /**
     * isLoading is passed only as the final argument of CallServer's add, and onCreate passes
     * true.
     */
    fun getMessData(isLoading: Boolean) {
        val request: Request<String> = NoHttp.createStringRequest(BaseHttpIP.MessDetails, BaseHttpIP.POST)
        request.addHeader("Authorization",PreferencesUtils.getString(this,"token"))
        request.add("msgId", intent.getStringExtra("msgId"))
        request.add("rctn", intent.getStringExtra("rctn"))
        CallServer.getRequestInstance().add(this, 0,request, object : CustomHttpListener(this,request,true,MessDetailsM::class.java){
            override fun doWork(any: Any, isOne: Boolean) { val data = any as MessDetailsM
                var dataBean = data.data
                // The content is placed raw inside div.con, so its own markup renders. The styles
                // center it at 90% width and cap images at the page width.
                var html = "<!doctype html><html>\n" +
                        "<meta charset=\"utf-8\"><style type=\"text/css\">body{padding:0; margin:0;}\n" +
                        ".view_h1{ width:90%;display:block; overflow:hidden; margin:0 auto; font-size:1.2em; color:#333; padding:1em 0; line-height:1.2em; text-align:center;}\n" +
                        ".view_time{ width:90%; display:block; text-align:center;overflow:hidden; margin:0 auto; font-size:1em; color:#999;}\n" +
                        ".con{width:90%; margin:0 auto; color:#fff; color:#333; padding:0.5em 0; overflow:hidden; display:block; font-size:0.92em; line-height:1.8em;}\n" +
                        ".con h1,h2,h3,h4,h5,h6{ font-size:1em;}\n"+
                        " .con img{width: auto; max-width: 100%;height: auto;margin:0 auto;}\n" +
                        "</style>\n" +
                        "<body style=\"padding:0; margin:0; \">" +
                        "<div class=\"con\">"+dataBean.content+"</div></body></html>"
                       // Using Base_IpIMage as the base URL lets relative image or link paths in
                       // the content resolve against it. The final null means no history URL is
                       // set.
                       findViewById<WebView>(R.id.webview_details)!!.loadDataWithBaseURL(BaseHttpIP.Base_IpIMage, html, "text/html", "UTF-8", null)
            }
            override fun onFinally(obj: JSONObject) {
                super.onFinally(obj)
                // Any code other than "100", for example "200", makes the response's message field
                // appear as a toast.
                if ("100" != obj.getString("code")) {
                    ToastUtils.show(this@MessDetailsActivity,obj.getString("message"))
                }
            }
        }, true, isLoading)
    }

}
