/*
 * Fills the wallet screen from the balance response. doWork formats the balance with
 * ToolUtils.toTwoDecimals and writes it into tv_balance, then wraps the czhd HTML fragment in a
 * styled page and loads it into webview_balance. onFinally toasts the server message whenever the
 * response code is not "100". MyWalletActivity.getBalanceData creates this listener and passes
 * BalanceModel as the class for its data.
 */
package com.draletro.laibiproject.activity

import android.content.Context
import android.webkit.WebView
import android.widget.TextView

import com.draletro.laibiproject.R
import com.draletro.laibiproject.model.BalanceModel
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.ToastUtils
import com.draletro.laibiproject.utils.ToolUtils
import com.yolanda.nohttp.rest.Request

import org.json.JSONObject

class BalanceHttpListener(private val activity: MyWalletActivity, private val mRequest: Request<*>, context: Context, request: Request<String>, hasLoadingFragment: Boolean, c: Class<*>) : CustomHttpListener(context, request, hasLoadingFragment,c){

    override fun doWork(data: Any, isOne: Boolean) {
        // The cast relies on getBalanceData passing BalanceModel::class.java as c; any other class
        // here would throw ClassCastException.
        val model=data as BalanceModel
        activity.findViewById<TextView>(R.id.tv_balance).setText(ToolUtils.toTwoDecimals(model.data.balance))
        // czhd is inserted as raw markup into the con div, so its images are scaled by the .con
        // img rule to fit the page width.
        var html ="<!doctype html><html>\n" +
                "<meta charset=\"utf-8\"><style type=\"text/css\">body{padding:0; margin:0;}\n" +
                ".view_h1{ width:90%;display:block; overflow:hidden; margin:0 auto; font-size:1.2em; color:#333; padding:1em 0; line-height:1.2em; text-align:center;}\n" +
                ".view_time{ width:90%; display:block; text-align:center;overflow:hidden; margin:0 auto; font-size:1em; color:#999;}\n" +
                ".con{width:90%; margin:0 auto; color:#fff; color:#333; padding:0.5em 0; overflow:hidden; display:block; font-size:0.92em; line-height:1.8em;}\n" +
                ".con h1,h2,h3,h4,h5,h6{ font-size:1em;}\n" +
                " .con img{width: auto; max-width: 100%;height: auto;margin:0 auto;}\n" +
                "</style>\n" +
                "<body style=\"padding:0; margin:0; \">" +
                "<div class=\"con\">"+model.data.czhd+"</div>" +
                "</body></html>"
        // Relative image paths in that markup resolve against Base_IpIMage, which is used as the
        // base URL.
        activity.findViewById<WebView>(R.id.webview_balance)!!.loadDataWithBaseURL(
            BaseHttpIP.Base_IpIMage,
            html, "text/html", "UTF-8", null
        )
    }

    override fun onFinally(obj: JSONObject) {
        super.onFinally(obj)
        if ( "100" != obj.getString("code")) {
            ToastUtils.show(activity.baseContext,obj.getString("message"))
        }
    }
}
