/*
 * Shows the user's balance and runs the recharge flow. onCreate loads the balance; tapping tv_pay
 * fetches the amount options, and the chosen amount and pay method lead to getChongZhiPayData. The
 * resulting order is paid through Alipay or WeChat. Alipay results return through mHandler and
 * WeChat success arrives as an EventBus PayEven, and each success reloads the balance. The
 * listener classes read and write amountId, amount, payType and list_CZMoney directly, so these
 * fields carry state between the steps.
 */
package com.draletro.laibiproject.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.draletro.laibiproject.R
import com.draletro.laibiproject.base.BaseActivity
import com.draletro.laibiproject.event.PayEven
import com.draletro.laibiproject.model.BalanceModel
import com.draletro.laibiproject.model.ChongZhiM
import com.draletro.laibiproject.model.ChongZhiPayM
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.nohttp.CallServer
import com.draletro.laibiproject.utils.PreferencesUtils
import com.draletro.laibiproject.utils.ToastUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.yolanda.nohttp.NoHttp

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class MyWalletActivity : BaseActivity() {
    /**
     * Shared with ChongZhiHttpListener, which refills it on each amount-options response.
     */
    var list_CZMoney = ArrayList<ChongZhiM.DataBean>()
    var amountId=""
    var amount=""
    /**
     * 1 means Alipay and 2 means WeChat; ChongZhiDoWorkCallback sets it, and it is sent as the
     * payType parameter.
     */
    var payType=1
    override fun onClick(v: View?) {
        super.onClick(v)
        when(v?.id){
            R.id.tv_pay->{
                getChongZhiData()
            }
            R.id.li_wallet_details->{
                //交易明细
                startActivity(Intent(this, PayDetailsActivity::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_wallet)
        // Registration must be in place before a WeChat payment can deliver PayEven to finashZF;
        // it is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)

        changeTitle("我的钱包")
        getBalanceData()
    }

    override fun init_Listener() {
        super.init_Listener()
        findViewById<LinearLayout>(R.id.li_wallet_details).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pay).setOnClickListener(this)
    }
    //余额
    fun getBalanceData(){
        // Each request carries the stored token in the Authorization header. The listener receives
        // BalanceModel as the class that its doWork data is cast to.
        val request = NoHttp.createStringRequest(BaseHttpIP.Balance, BaseHttpIP.POST)
        request.addHeader("Authorization", PreferencesUtils.getString(this, "token"))
        CallServer.getRequestInstance().add(this@MyWalletActivity, 0, request, BalanceHttpListener(this,request,this@MyWalletActivity, request, true,BalanceModel::class.java), true,true)
    }
    //充值金额
    fun getChongZhiData(){
        val request = NoHttp.createStringRequest(BaseHttpIP.RechargeAmount, BaseHttpIP.POST)
        request.addHeader("Authorization", PreferencesUtils.getString(this, "token"))
        CallServer.getRequestInstance().add(this@MyWalletActivity, 0, request, ChongZhiHttpListener(this,request,this@MyWalletActivity, request, true,ChongZhiM::class.java), true,true)
    }
    //充值
    fun getChongZhiPayData(){
        val request = NoHttp.createStringRequest(BaseHttpIP.RechargePay, BaseHttpIP.POST)
        request.addHeader("Authorization", PreferencesUtils.getString(this, "token"))
        // Sends the pay method and amount choice stored by ChongZhiDoWorkCallback.
        request.add("payType",payType)
        request.add("amountId",amountId)
        request.add("amount",amount)
        CallServer.getRequestInstance().add(this@MyWalletActivity, 0, request, ChongZhiPayHttpListener(this,request,this@MyWalletActivity, request, true,ChongZhiPayM::class.java), true,true)
    }
    fun payMoney( alipayRes:String) {
        // 必须异步调用
        val payRunnable = Runnable {
            try {
                val alipay = PayTask(baseContext)
                val result = alipay.payV2(alipayRes, true)
                Log.i("AliPay", result.toString())
                val msg = Message()
                msg.what = SDK_PAY_FLAG
                msg.obj = result
                mHandler.sendMessage(msg)
            } catch (e: Exception) {
                // A failure here sends no message, so the handler shows nothing to the user.
                Log.i("AlipayError", e.toString())
                e.printStackTrace()
            }
        }

        // 必须异步调用
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    private val SDK_PAY_FLAG = 1
    /**
     * Created with the main thread's looper when the activity is built, so handleMessage runs on
     * the UI thread, where the toasts and the balance request are made.
     */
    internal var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    @Suppress("UNCHECKED_CAST")
                    val resultInfo = msg.obj as Map<String, String>
                    val resultStatus = resultInfo["resultStatus"]
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        getBalanceData()
                    } else if(TextUtils.equals(resultStatus, "6001")){
                        ToastUtils.show(baseContext,"支付已取消")
                    }else{
                        ToastUtils.show(baseContext,"支付失败")
                    }
                }
            }
        }
    }
    fun payWX(data:String){
        // The data string is a JSON object whose appid, partnerid, prepayid, noncestr, timestamp
        // and sign fields fill the WeChat PayReq; a missing field throws JSONException.
        val jsonObject=JSONObject(data)
        //判断是否安装微信客户端
        val api = WXAPIFactory.createWXAPI(this,null)

        val req= PayReq()
        req.appId=jsonObject.getString("appid")
        req.partnerId=jsonObject.getString("partnerid")
        req.prepayId=jsonObject.getString("prepayid")
        req.packageValue="Sign=WXPay";
        req.nonceStr=jsonObject.getString("noncestr")
        req.timeStamp=""+jsonObject.getString("timestamp")
        req.sign=jsonObject.getString("sign")
        // Without the WeChat app installed, no request is sent and only a toast appears.
        if (api.isWXAppInstalled) {
            api.sendReq(req)
        } else {
            ToastUtils.show(baseContext, "没有安装微信")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finashZF(even: PayEven) {
        // Only the exact text "微信充值成功" triggers a balance reload; other PayEven values are
        // ignored.
        when ( even.even) {
            "微信充值成功" -> {
                getBalanceData()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
