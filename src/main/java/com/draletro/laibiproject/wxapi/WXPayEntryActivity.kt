/*
 * Receives pay results from the WeChat SDK. onCreate and onNewIntent hand the intent to the API,
 * which calls onResp, and the activity then closes. Only ERR_OK posts a PayEven on the default
 * EventBus, with its text chosen by Params.IsCZ; cancels and errors post nothing.
 */
package com.draletro.laibiproject.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.draletro.laibiproject.event.PayEven
import com.draletro.laibiproject.utils.Params
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus

/**
 * WeChat calls this back with the pay result; a success is posted as the PayEven the screens wait
 * for ("微信充值成功" for a top-up, else "微信支付成功").
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, null)
        // handleIntent returns false when the intent carries no SDK data, so the activity closes
        // at once.
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(PayEven(if (Params.IsCZ) "微信充值成功" else "微信支付成功", ""))
        }
        finish()
    }
}
