/*
 * Receives the pay order created by getChongZhiPayData and hands its data string to the payment
 * path that matches the activity's payType. A payType of 1 goes to payMoney for Alipay and 2 goes
 * to payWX for WeChat; any other value starts no payment. Codes other than "100" are toasted.
 */
package com.draletro.laibiproject.activity

import android.content.Context

import com.draletro.laibiproject.model.ChongZhiPayM
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.Params
import com.draletro.laibiproject.utils.ToastUtils
import com.yolanda.nohttp.rest.Request

import org.json.JSONObject

class ChongZhiPayHttpListener(val activity: MyWalletActivity,private val mRequest: Request<*>, context: Context, request: Request<String>, hasLoadingFragment: Boolean, c: Class<*>) : CustomHttpListener(context, request, hasLoadingFragment,c) {
    override fun doWork(data: Any, isOne: Boolean) {
        val m=data as ChongZhiPayM
        // Params.IsCZ is set on every parsed response before branching, including when payType
        // matches neither branch.
        Params.IsCZ=true
        if (activity.payType==1) {
            //支付宝
            activity.payMoney(m.data)
        } else if (activity.payType==2) {
            //微信
            activity.payWX(m.data)

        }
    }

    override fun onFinally(obj: JSONObject) {
        super.onFinally(obj)
        if ( "100" != obj.getString("code")) {
            ToastUtils.show(activity.baseContext,obj.getString("message"))
        }
    }
}
