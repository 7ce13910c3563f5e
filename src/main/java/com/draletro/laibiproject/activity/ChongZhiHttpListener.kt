/*
 * Receives the list of recharge amount options and replaces the activity's list_CZMoney with it.
 * It then shows the amount picker popup, wired to ChongZhiDoWorkCallback. Responses whose code is
 * not "100" show the server message as a toast.
 */
package com.draletro.laibiproject.activity

import android.content.Context

import com.draletro.laibiproject.model.ChongZhiM
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.PopupWindowChongZhiUtils
import com.draletro.laibiproject.utils.ToastUtils
import com.yolanda.nohttp.rest.Request

import org.json.JSONObject

class ChongZhiHttpListener(val activity: MyWalletActivity,private val mRequest: Request<*>, context: Context, request: Request<String>, hasLoadingFragment: Boolean, c: Class<*>) : CustomHttpListener(context, request, hasLoadingFragment,c) {
    override fun doWork(data: Any, isOne: Boolean) {
        val m=data as ChongZhiM
        // Clearing first keeps repeated taps on tv_pay from appending duplicate options to the
        // shared list.
        activity.list_CZMoney.clear()
        activity.list_CZMoney.addAll(m.data)
        PopupWindowChongZhiUtils.instance.getShareDialog(activity,activity.list_CZMoney,ChongZhiDoWorkCallback(this))
    }
    override fun onFinally(obj: JSONObject) {
        super.onFinally(obj)
        if ( "100" != obj.getString("code")) {
            ToastUtils.show(activity.baseContext,obj.getString("message"))
        }
    }
}
