/*
 * Shows a recharge promotion: it loads the promotion's amount tiers into a three-column grid, lets
 * the user pick one, then asks the server for a payment order and hands that order to Alipay or
 * WeChat Pay. onCreate starts two separate requests, one for the tiers and one for an HTML
 * description shown in a WebView. The selection lives in each tier's check flag and in amountId,
 * and the payment method lives in payType; getChongZhiPayData reads all three when the confirm
 * popup closes. Alipay results come back through mHandler, while a WeChat success arrives as a
 * PayEven over EventBus.
 */
package com.draletro.laibiproject.activity

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.draletro.laibiproject.R
import com.draletro.laibiproject.base.BaseActivity
import com.draletro.laibiproject.event.PayEven
import com.draletro.laibiproject.model.ActivityChongZhiM
import com.draletro.laibiproject.model.ChongZhiPayM
import com.draletro.laibiproject.model.HtmlM
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.nohttp.CallServer
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.LoadUtils
import com.draletro.laibiproject.utils.MultiGapDecoration
import com.draletro.laibiproject.utils.Params
import com.draletro.laibiproject.utils.PopupWindowCommonBottomUtils
import com.draletro.laibiproject.utils.PreferencesUtils
import com.draletro.laibiproject.utils.SystemBarTintManager
import com.draletro.laibiproject.utils.ToastUtils
import com.draletro.laibiproject.utils.ToolUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.yolanda.nohttp.NoHttp

import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class ChongZhiHuoDongActivity : BaseActivity(){
    /**
     * Tiers shown in the grid, handed to the adapter in init_title and refilled by
     * getChongZhiData; only one item at a time should have check set to 1.
     */
    var list_CZMoney = ArrayList<ActivityChongZhiM.DataBean>()
    /**
     * activityDetailId of the selected tier, sent as amountId when ordering; stays empty until
     * tiers load or one is tapped.
     */
    var amountId = ""
    /**
     * 1 selects Alipay and 2 selects WeChat Pay, matching popup index 0 and 1; starts at 1.
     */
    var payType = 1
    private val SDK_PAY_FLAG = 0x0001
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can show toasts and call finish for the background Alipay thread.
     */
    internal var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == SDK_PAY_FLAG) {
                // payV2 returns a string map; this cast is unchecked.
                val result = msg.obj as Map<String, String>
                val resultStatus = result.get("resultStatus")
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastUtils.show(this@ChongZhiHuoDongActivity, "充值成功")
                    // Only a successful payment closes the screen; after a cancel or failure the
                    // user stays and can pay again.
                    finish()
                } else if(TextUtils.equals(resultStatus, "6001")){
                    ToastUtils.show(this@ChongZhiHuoDongActivity, "支付已取消")

                } else {
                    ToastUtils.show(this@ChongZhiHuoDongActivity, "支付失败")

                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chong_zhi_huo_dong)
        // Registered before any request starts, so a WeChat result event can reach finashZF; it is
        // balanced by unregister in onDestroy.
        EventBus.getDefault().register(this);

        setToolbarVisibility(false)

        // init_title must run before getChongZhiData, because the tier response calls
        // mAdapter.notifyDataSetChanged and relies on the adapter already showing list_CZMoney.
        init_title()
        initSystemBar()
        init_Listener()
        getChongZhiData()
        getHtmlData()
    }
    /**
     * On KitKat and later the status bar is made translucent so the layout can draw under it;
     * tinting stays off, so nothing is painted behind the bar.
     */
    fun initSystemBar() {
//设置透明状态栏,这样才能让 ContentView 向上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true)
        }
//创建状态栏的管理实例
        val tintManager = SystemBarTintManager(this)
//关闭状态栏着色
        tintManager.setStatusBarTintEnabled(false)
    }
    /**
     * Turns FLAG_TRANSLUCENT_STATUS on with OR or off with AND-NOT, leaving every other window
     * flag unchanged; the attributes must be assigned back to the window to take effect.
     */
    private fun setTranslucentStatus(on: Boolean) {
        val win = window
        val winParams = win.attributes
        val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        win.attributes = winParams
    }
    override fun init_Listener(){
        findViewById<TextView>(R.id.tv_czsure).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Popup type 4 offers the payment methods; the callback maps the tapped index to
                // payType before ordering.
                PopupWindowCommonBottomUtils.getInstance().getCommonDialog(this@ChongZhiHuoDongActivity, 4,
                        object :PopupWindowCommonBottomUtils.PopupYearWindowCallBack{
                    override fun doWork(index: Int) {
                        // Any index other than 0 or 1 leaves payType unchanged, and
                        // getChongZhiPayData is still called.
                        if(index==0){
                            payType = 1
                        }else if(index==1){
                            payType = 2
                        }
                        // The order request uses whatever amountId holds at that moment.
                        getChongZhiPayData()
                    }
                    override fun doBack() {
                    }
                })
            }
        })
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
    }
    override fun init_title(){
        super.init_title()
        // Shows the device number passed in the "deviceNum" extra.
        findViewById<TextView>(R.id.tv_deviceId).setText(intent.getStringExtra("deviceNum"))

        // Adds a 10-unit gap between cells; LoadUtils then lays the list out as a three-column
        // grid.
        findViewById<RecyclerView>(R.id.recycle_czactivity).addItemDecoration(MultiGapDecoration(10))
        LoadUtils.loadingasGridview(this, null, findViewById<RecyclerView>(R.id.recycle_czactivity),3, object : LoadUtils.WindowCallBack {
            override fun doWork() {
            }
        })
        mAdapter = SlimAdapter.create()
                .register<ActivityChongZhiM.DataBean>(
                    R.layout.item_cza,
                    object : SlimInjector<ActivityChongZhiM.DataBean> {
                        override fun onInject(data: ActivityChongZhiM.DataBean, injector: IViewInjector<*>) {
                            // amountSum and giveSum are strings; the bonus gets the "送" prefix.
                            injector.text(R.id.tv_cz_price, ToolUtils.toTwoDecimals(data.amountSum))
                            injector.text(R.id.tv_cz_free,"送"+ToolUtils.toTwoDecimals(data.giveSum))
                            injector .visible(R.id.tv_renminbi)
                                    .visible(R.id.tv_cz_free)
                             // Single-select: the tapped tier's id goes to amountId, the two price
                             // labels are updated, every check flag is cleared and this one is
                             // set, and the whole list is redrawn so every cell repaints its
                             // highlight.
                             injector.clicked(R.id.li_cz,object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                    amountId = data.activityDetailId
                                    findViewById<TextView>(R.id.tv_cza_oldprice).setText("¥"+ToolUtils.toTwoDecimals(data.amountSum))
                                    // The amount received is the bonus plus the paid amount, both
                                    // parsed as doubles; for example amountSum "100" and giveSum
                                    // "20" give "120.0", which toTwoDecimals then formats.
                                    findViewById<TextView>(R.id.tv_cza_getprice).setText("¥"+ ToolUtils.toTwoDecimals((data.giveSum.toDouble()+data.amountSum.toDouble()).toString()))
                                    for(bean in list_CZMoney){
                                        bean.check=0
                                    }
                                    data.check = 1
                                    mAdapter.notifyDataSetChanged()
                                }
                            })

                            // These actions run on every bind. Both branches set the look
                            // explicitly, so a recycled cell never keeps the previous tier's
                            // highlight: check 0 gets the plain border and grey text, anything
                            // else gets the chosen border and red text.
                            injector.with(R.id.li_cz, object :IViewInjector.Action<View>{
                                override fun action(view: View?) {
                                    var li = view as LinearLayout
                                    if( data.check==0){
                                        li.setBackgroundResource(R.drawable.ed_line5)}
                                    else{
                                        li.setBackgroundResource(R.drawable.ed_line5choose)
                                    }
                                }
                            })
                            injector.with(R.id.tv_cz_price, object :IViewInjector.Action<View>{
                                override fun action(view: View?) {
                                    var tv = view as TextView
                                    if( data.check==0){
                                        tv.setTextColor(resources.getColor(R.color.Color_333333))
                                    }
                                    else{
                                        tv.setTextColor(resources.getColor(R.color.Color_E60112))
                                    }
                                }
                            })
                            injector.with(R.id.tv_renminbi, object :IViewInjector.Action<View>{
                                override fun action(view: View?) {
                                    var tv = view as TextView
                                    if( data.check==0){
                                        tv.setTextColor(resources.getColor(R.color.Color_333333))
                                    }
                                    else{
                                        tv.setTextColor(resources.getColor(R.color.Color_E60112))
                                    }
                                }
                            })
                            injector.with(R.id.tv_cz_free, object :IViewInjector.Action<View>{
                                override fun action(view: View?) {
                                    var tv = view as TextView
                                    if( data.check==0){
                                        tv.setTextColor(resources.getColor(R.color.Color_333333))
                                    }
                                    else{
                                        tv.setTextColor(resources.getColor(R.color.Color_E60112))
                                    }
                                }
                            })
                        }
                    })
                .attachTo(findViewById<RecyclerView>(R.id.recycle_czactivity))
        // The list is empty at this point; the grid fills once getChongZhiData adds the tiers and
        // calls notifyDataSetChanged.
        mAdapter.updateData(list_CZMoney).notifyDataSetChanged()
    }

    /**
     * Loads the tiers for the promotion given by the "id" extra, sending the stored token as the
     * Authorization header.
     */
    fun getChongZhiData(){
        val request = NoHttp.createStringRequest(BaseHttpIP.rechargeActivity, BaseHttpIP.POST)
        request.addHeader("Authorization", PreferencesUtils.getString(this, "token"))
        request.add("activityId",intent.getStringExtra("id"))
        CallServer.getRequestInstance().add(this, 0, request,
                object : CustomHttpListener(this, request,true, ActivityChongZhiM::class.java) {
                    override fun doWork(data: Any, isOne: Boolean) {
                        var m = data as ActivityChongZhiM
                        // The list is cleared and refilled, so a repeated response replaces the
                        // tiers instead of adding to them.
                        list_CZMoney.clear()
                        list_CZMoney.addAll(m.data)

                        // Preselects the first tier and fills both price labels the same way a tap
                        // would. With no tiers, amountId and the labels keep their earlier values.
                        if(!list_CZMoney.isEmpty()) {
                            list_CZMoney[0].check = 1
                            amountId = list_CZMoney[0].activityDetailId
                            findViewById<TextView>(R.id.tv_cza_oldprice).setText(
                                "¥" + ToolUtils.toTwoDecimals(
                                    list_CZMoney[0].amountSum
                                )
                            )
                            findViewById<TextView>(R.id.tv_cza_getprice).setText(
                                "¥" + ToolUtils.toTwoDecimals(
                                    (list_CZMoney[0].giveSum.toDouble() + list_CZMoney[0].amountSum.toDouble()).toString()
                                )
                            )
                        }
                        mAdapter.notifyDataSetChanged()
                    }
                    override fun onFinally(obj: JSONObject) {
                        super.onFinally(obj)
                        // Any code other than "100" counts as an error, and the server's message
                        // is shown to the user.
                        if ("100" != obj.getString("code")) {
                            ToastUtils.show(this@ChongZhiHuoDongActivity, obj.getString("message"))
                        }
                    }
                }, true, true)
    }

    /**
     * Asks the server for a payment order for the selected tier and method, then hands the
     * returned data to the SDK that payType selects.
     */
    fun getChongZhiPayData(){
        val request = NoHttp.createStringRequest(BaseHttpIP.RechargePay, BaseHttpIP.POST)
        request.addHeader("Authorization", PreferencesUtils.getString(this, "token"))
        request.add("payType",payType)
        request.add("amountId",amountId)
        request.add("activityId",intent.getStringExtra("id"))
        CallServer.getRequestInstance()
                .add(this, 0, request, object : CustomHttpListener(this, request,true, ChongZhiPayM::class.java) {
                    override fun doWork(data: Any, isOne: Boolean) {
                        var m = data as ChongZhiPayM

                        // Shared flag set in Params just before either payment SDK is launched.
                        Params.IsCZ = true
                        if(payType==1){
                            // For Alipay the data is the order string passed to payV2; for WeChat
                            // it is a JSON string that payWX parses.
                            payMoney(m.getData())
                        }else   if(payType==2){
                            payWX(m.getData())
                        }
                    }

                    override fun onFinally(obj: JSONObject) {
                        super.onFinally(obj)
                        if ("100" != obj.getString("code")) {
                            ToastUtils.show(this@ChongZhiHuoDongActivity, obj.getString("message"))
                        }

                    }
                }, true, true)
    }
    /**
     * Fetches the promotion text under code "czhd" and wraps it in a page whose CSS keeps content
     * at 90% width and shrinks images to fit the screen.
     */
    fun getHtmlData() {
        val request = NoHttp.createStringRequest(BaseHttpIP.SyshtmlInfo, BaseHttpIP.POST)
        request.addHeader("Authorization", PreferencesUtils.getString(this, "token"))
        request.add("code", "czhd")
        CallServer.getRequestInstance()
                .add(this, 0, request, object : CustomHttpListener(this, request,true, HtmlM::class.java) {
                    override fun doWork(data: Any, isOne: Boolean) {
                        val html = "<!doctype html><html>\n" +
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
                                "<div class=\"con\">" + (data as HtmlM).data + "</div>" +
                                "</body>" +
                                "</html>"
                        // Using Base_IpIMage as the base URL lets relative image paths in the
                        // fetched HTML resolve against that host.
                        findViewById<WebView>(R.id.webview_czhtml).loadDataWithBaseURL(
                            BaseHttpIP.Base_IpIMage,
                            html,
                            "text/html",
                            "UTF-8",
                            null
                        )
                    }
                }, true, true)
    }
    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread; the result is sent to
     * mHandler, which handles it on the main thread.
     */
    fun payMoney(alipayRes: String) {
        val payRunnable = Runnable {
            try {
            val alipay = PayTask(this@ChongZhiHuoDongActivity)
            val result = alipay.payV2(alipayRes, true)
                Log.i("AliPay", result.toString())
            val msg = Message()
            msg.what = SDK_PAY_FLAG
        msg.obj = result
        mHandler.sendMessage(msg)
            }catch (e:Exception){
                Log.i("AlipayError", e.toString())
                e.printStackTrace()
            }
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }
    fun payWX(data:String){
        // Copies the server's signed fields into a PayReq; getString throws if any key is missing.
        // packageValue is the fixed "Sign=WXPay".
        val obj = JSONObject(data)
        var api = WXAPIFactory.createWXAPI(this,null)
        val req = PayReq()
        req.appId = obj.getString("appid")
        req.partnerId = obj.getString("partnerid")
        req.prepayId = obj.getString("prepayid")
        req.packageValue = "Sign=WXPay"
        req.nonceStr = obj.getString("noncestr")
        req.timeStamp = obj.getString("timestamp")+""
        req.sign = obj.getString("sign")
        // sendReq only opens WeChat; the outcome is not returned here but comes back later as a
        // PayEven handled by finashZF.
        if(api.isWXAppInstalled()){
            api.sendReq(req)
        }else{
            ToastUtils.show(this, "没有安装微信")
        }
    }
    /**
     * Runs on the main thread so the toast and finish are allowed; only the "微信充值成功" event closes
     * the screen, and any other event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finashZF(even: PayEven) {
        if("微信充值成功".equals(even.even)){
            ToastUtils.show(this, "充值成功")
            finish()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onCreate, so the bus no longer delivers PayEven to a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
