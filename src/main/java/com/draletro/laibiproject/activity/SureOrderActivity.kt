/*
 * Shows a meal order for confirmation, lets the user pick Alipay, WeChat or balance payment, and
 * submits the order to the server. onCreate reads the day list and options from the intent into
 * fields. init_title draws one row per day and refreshes the page-wide count and total, and
 * onClick either records payType or calls getPayData. getPayData stores orders and deliverySum
 * from the reply, then passes payInfo to payMoney or payWX, or checks paystaus directly for
 * balance. Each success path, through mHandler, finashZF or the balance branch, posts a refresh
 * event, opens PaySuccessfulActivity with orders and deliverySum, and pops this activity.
 */
package com.draletro.laibiproject.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.draletro.laibiproject.R
import com.draletro.laibiproject.base.BaseActivity
import com.draletro.laibiproject.event.PayEven
import com.draletro.laibiproject.model.MealListModel
import com.draletro.laibiproject.model.OrderM
import com.draletro.laibiproject.model.PayModel
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.nohttp.CallServer
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.ActivityStack
import com.draletro.laibiproject.utils.LoadUtils
import com.draletro.laibiproject.utils.Params
import com.draletro.laibiproject.utils.PopupWindowTakePhoneUtils
import com.draletro.laibiproject.utils.PreferencesUtils
import com.draletro.laibiproject.utils.ToastUtils
import com.draletro.laibiproject.utils.ToolUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.yolanda.nohttp.NoHttp
import com.yolanda.nohttp.rest.Request

import net.idik.lib.slimadapter.SlimAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class SureOrderActivity : BaseActivity() {
    /**
     * Overwritten from the whole list every time any row binds, so it always shows the current
     * total selected count rather than a running sum.
     */
    var allNum: Int = 0

    var mData = java.util.ArrayList<MealListModel.DataBean>()
    /**
     * Days from the "model" extra, and also the adapter's data; each day's datas holds meals whose
     * num is the chosen quantity, and only meals with num above 0 are shown, counted or sent.
     */
    var list_model = java.util.ArrayList<MealListModel.DataBean>()
    /**
     * "Z" gives the 中餐 label and mealType 1; "W" gives mealType 3; any other value shows 晚餐 but
     * sends no mealType at all.
     */
    var isZhongOrWan = ""//判断中餐晚餐
    /**
     * Row price used unless the day has an active foretaste, see the check inside the row binding.
     */
    var newPrice: String = ""//用餐价格
    var deviceId: String = ""//预定餐车id
    var payType = 1//支付方式，1 支付宝，2微信，3余额
    /**
     * Cleared and refilled by each getOrderInfo call, so repeated pay taps do not pile up
     * duplicate entries.
     */
    var list_order = java.util.ArrayList<OrderM>()//用于传递参数

    /**
     * Both filled from the pay reply before any payment starts, because the asynchronous Alipay
     * and WeChat success paths read them later to pass to PaySuccessfulActivity.
     */
    var orders = ""
    var deliverySum = ""
    /**
     * Stays "" when the intent has no such extra; toIntOrNull then yields null, the limit becomes
     * 0, and any selection blocks balance payment.
     */
    var balanceMaxCtn = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sure_order)
        // Registration lets finashZF receive the WeChat result event, which arrives outside this
        // activity's own calls. onDestroy unregisters.
        EventBus.getDefault().register(this)
        // The cast fails if the "model" extra is missing or of another type, so callers must
        // always supply it.
        list_model = intent.getSerializableExtra("model") as java.util.ArrayList<MealListModel.DataBean>
        Log.i("list_model", ToolUtils.getJson(list_model))
        isZhongOrWan = intent.getStringExtra("isZhongOrWan")
        newPrice = intent.getStringExtra("newPrice")
        deviceId = intent.getStringExtra("deviceId")
        // Only overwritten when the extra exists, keeping the "" default otherwise.
        if (intent.getStringExtra("balanceMaxCtn") != null) {
            balanceMaxCtn = intent.getStringExtra("balanceMaxCtn")
            Log.i("balanceMaxCtn==", balanceMaxCtn)
        }
        changeTitle("确认订单")
    }

    override fun init_title() {
        super.init_title()
        LoadUtils.loading(this, null, findViewById<RecyclerView>(R.id.recycle_listorder), false, object : LoadUtils.WindowCallBack {
            override fun doWork() {
            }
        })

        // Each DataBean becomes one row; its selected meals are inflated into li_additem as child
        // views instead of a nested list.
        mAdapter =
                SlimAdapter.create()
                        .register<MealListModel.DataBean>(R.layout.item_order) { bean, injector ->
                            var num = 0
                            injector.with<LinearLayout>(R.id.li_additem) { parent ->
                                // Rows are rebound and recycled, so the meals of an earlier
                                // binding are removed first.
                                parent.removeAllViews()
                                for (meal in bean.datas) {
                                    // Meals with num 0 get no view, matching getChoosedNum and
                                    // getOrderInfo.
                                    if (meal.num > 0) {
                                        num = num + meal.num
                                        //2.预先加载布局
                                        val view =
                                                LayoutInflater.from(this@SureOrderActivity).inflate(R.layout.item_order_1, null)
                                        //3.进行布局子元素的初始化
                                        val imv_order =
                                                view.findViewById<com.makeramen.roundedimageview.RoundedImageView>(R.id.imv_order)
                                        val tv_order_title =
                                                view.findViewById<TextView>(R.id.tv_order_title)
                                        val tv_order_mark =
                                                view.findViewById<TextView>(R.id.tv_order_mark)
                                        val tv_order_intro =
                                                view.findViewById<TextView>(R.id.tv_order_intro)
                                        val tv_order_price =
                                                view.findViewById<TextView>(R.id.tv_order_price)
                                        val tv_order_num = view.findViewById<TextView>(R.id.tv_order_num)

                                        ToolUtils.setRoundedImageViewPic(
                                                this@SureOrderActivity,
                                                imv_order,
                                                R.mipmap.mo_shangpin,
                                                meal.mealImg
                                        )

                                        tv_order_title.text = meal.mealName
                                        // The label comes from the page-wide isZhongOrWan, so
                                        // every meal on every row shows the same one.
                                        if (isZhongOrWan == "Z") tv_order_mark.text = "中餐" else tv_order_mark.text =
                                                "晚餐"
                                        tv_order_intro.text = meal.mealSpecs
                                        // A day uses its own fprice only when foretasteId is
                                        // non-empty and maxCtn differs from buyCtn; e.g. maxCtn 3,
                                        // buyCtn 1 uses fprice, while maxCtn 3, buyCtn 3 falls
                                        // back to newPrice.
                                        if (bean.foretasteId != null && bean.foretasteId.length > 0 && bean.maxCtn != bean.buyCtn) {
                                            tv_order_price.text =
                                                    "¥" + ToolUtils.toTwoDecimals(bean.fprice)
                                        } else {
                                            tv_order_price.text =
                                                    "¥" + ToolUtils.toTwoDecimals(newPrice)
                                        }
                                        tv_order_num.text = "x" + meal.num.toString()
                                        //4.添加到父元素中
                                        parent.addView(view)
                                    }
                                }
                            }
                            injector.text(R.id.tv_order_time, bean.reserveDate + " " + bean.weekName)
                            injector.text(R.id.tv_order_itemnum, "共" + num + "份，合计：")
                            // The row total is the bean's allPrice as passed in, not recomputed
                            // from the nums shown above.
                            injector.text(
                                    R.id.tv_order_itemprice,
                                    "¥" + ToolUtils.toTwoDecimals(bean.allPrice.toString())
                            )

                            // These lookups go through the activity, not the injector, so they
                            // update the page-wide summary rather than the row. allNum is the
                            // count shown there, taken from the whole list so that a rebound row
                            // is not counted twice.
                            allNum = getChoosedNum()
                            val tv_order_num1 = findViewById<TextView>(R.id.tv_order_num)
                            tv_order_num1.setText("已选" + allNum + "份，合计：")
                            val tv_order_price1 = findViewById<TextView>(R.id.tv_order_price)
                            // The page total comes from getChoosedPrice, which adds allPrice of
                            // every day, including days with no selected meals.
                            tv_order_price1.setText(
                                    ToolUtils.toTwoDecimals(
                                            getChoosedPrice().toString()
                                    )
                            )

                        }
                        .attachTo(findViewById<RecyclerView>(R.id.recycle_listorder))

        // Binding the list triggers the row callback, which is also where the page summary first
        // gets filled.
        mAdapter.updateData(list_model).notifyDataSetChanged()
    }

    /**
     * All four views route to onClick; the three payment rows change only the choice, and
     * tv_order_pay submits it.
     */
    override fun init_Listener() {
        super.init_Listener()
        findViewById<LinearLayout>(R.id.li_order_zfbpay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.li_order_wechat).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.li_order_balance).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_order_pay).setOnClickListener(this)
    }

    /**
     * The payment rows keep exactly one checkbox checked and payType in step with it, so
     * getPayData sends whatever was last selected.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_order_pay -> {
                getPayData()
            }
            R.id.li_order_zfbpay -> {//支付宝支付
                findViewById<CheckBox>(R.id.cb_zfbpay).setChecked(true)
                findViewById<CheckBox>(R.id.cb_wechat).setChecked(false)
                findViewById<CheckBox>(R.id.cb_balance).setChecked(false)
                payType = 1
            }
            R.id.li_order_wechat -> {//微信支付
                findViewById<CheckBox>(R.id.cb_zfbpay).setChecked(false)
                findViewById<CheckBox>(R.id.cb_wechat).setChecked(true)
                findViewById<CheckBox>(R.id.cb_balance).setChecked(false)
                payType = 2
            }
            R.id.li_order_balance -> {//余额支付
                // Balance payment can only be chosen when the selected meal count does not exceed
                // balanceMaxCtn, taken as 0 when the intent gave none. Otherwise a dialog is shown
                // and the previous payType stays.
                if (getChoosedNum() > (balanceMaxCtn.toIntOrNull() ?: 0)) {//判断是否满足余额支付要求
                    PopupWindowTakePhoneUtils.getInstance()
                            .getShareDialog(this, "", true, 5, object :
                                    PopupWindowTakePhoneUtils.PopupYearWindowCallBack {
                                override fun doWork() {

                                }
                            })
                } else {
                    findViewById<CheckBox>(R.id.cb_zfbpay).setChecked(false)
                    findViewById<CheckBox>(R.id.cb_wechat).setChecked(false)
                    findViewById<CheckBox>(R.id.cb_balance).setChecked(true)
                    payType = 3
                }

            }



        }
    }

    /**
     * 支付接口
     */
    fun getPayData() {
        // Posts the order with the stored token as the Authorization header; the reply is parsed
        // into PayModel for doWork, and onFinally receives the raw JSON.
        val request: Request<String> =
                NoHttp.createStringRequest(
                        BaseHttpIP.Pay,
                        BaseHttpIP.POST
                )
        request.addHeader(
                "Authorization",
                PreferencesUtils.getString(this, "token")
        )
        request.add("deviceId", deviceId)
        // mealType is added only for "Z" or "W"; other values send the request without it.
        if (isZhongOrWan == "Z") {
            request.add("mealType", "1")
        } else if (isZhongOrWan == "W") {
            request.add("mealType", "3")
        }
        // Sent as 1, 2 or 3 from the last payment row tapped.
        request.add("payType", payType)
        request.add("orderInfo", getOrderInfo())
        // Read again from the intent on every call; the field is omitted when the extra is absent.
        if (intent.getStringExtra("foretasteId") != null) {
            request.add("foretasteId", intent.getStringExtra("foretasteId"))
        }


        CallServer
                .getRequestInstance()
                .add(
                        this,
                        0,
                        request,
                        object : CustomHttpListener(
                                this,
                                request,
                                true,
                                PayModel::class.java
                        ) {
                            override fun doWork(data: Any, isOne: Boolean) {
                                val model =
                                        data as PayModel
                                // Saved before branching since the Alipay and WeChat outcomes
                                // arrive after this method returns.
                                orders = model.data.orders
                                deliverySum = model.data.deliverySum
                                /*
                                IsCZ：标记支付成功后的跳转是否已执行(因为微信支付是异步操作，所以必须判断)
                                 */
                                Params.IsCZ=false

                                // payType picks how payInfo is used: 1 passes it to the Alipay SDK
                                // as an order string, and 2 parses it as WeChat JSON; balance
                                // ignores it.
                                if (payType == 1) {//支付宝支付
                                    payMoney(model.data.payInfo)
                                } else if (payType == 2) {//微信支付
                                    payWX(model.data.payInfo)
                                } else {//余额支付的话，点击支付直接支付成功，然后跳转到支付成功页面
                                    // Balance needs no SDK step: paystaus "2" means paid and goes
                                    // straight to the success page, and any other value only shows
                                    // a failure toast.
                                    if (model.data.paystaus == "2") {
                                        EventBus.getDefault()
                                                .post(PayEven("刷新首页", ""))
                                        val intent1 = Intent(
                                                baseContext,
                                                PaySuccessfulActivity::class.java
                                        )
                                        intent1.putExtra("deliverySum", deliverySum)
                                        intent1.putExtra("orders", orders)
                                        startActivity(intent1)
                                        // Started before popping so the success page replaces this
                                        // one in the task.
                                        ActivityStack.getScreenManager()
                                                .popActivities(SureOrderActivity::class.java)
                                    } else {
                                        ToastUtils.show(
                                                this@SureOrderActivity,
                                                "支付失败"
                                        )
                                    }
                                }
                            }

                            override fun onFinally(obj: JSONObject) {
                                super.onFinally(obj)
                                // Any code other than "100" shows the server's message as a toast.
                                if (!"100".equals(obj.getString("code"))) {
                                    ToastUtils.show(
                                            this@SureOrderActivity,
                                            obj.getString(
                                                    "message"
                                            )
                                    )
                                }
                            }
                        },
                        true,
                        true
                )
    }

    /**
     * Tags the message the payment thread sends so handleMessage can recognise the Alipay result.
     */
    private val SDK_PAY_FLAG = 1
    //调用支付宝支付
    fun payMoney(alipayRes: String) {
        //必须异步调用
        val payRunnable = Runnable {
            // payV2 blocks until the Alipay flow ends, which is why it runs on its own thread;
            // exceptions are only logged, so the user then gets no toast.
            try {
                val alipay = PayTask(this@SureOrderActivity.baseContext)
                val result = alipay.payV2(alipayRes, true)//alipayRes订单加密串
                Log.i("AliPay", result.toString() + "")

                // The result map goes to mHandler because UI updates and startActivity must run on
                // the main thread, not on this worker.
                val msg = Message()
                msg.what = SDK_PAY_FLAG
                msg.obj = result
                mHandler.sendMessage(msg)

            } catch (e: Exception) {
                Log.i("AlipayError", e.toString())
                e.printStackTrace()
            }
        }

        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * uses the main looper.
     */
    internal var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    @Suppress("UNCHECKED_CAST")
                    val resultMap = msg.obj as Map<String, String>
                    // 判断resultStatus 为9000则代表支付成功
                    val resultStatus = resultMap["resultStatus"]
                    // resultStatus 9000 runs the success jump, 6001 shows a cancel toast, and
                    // every other status, a missing one included, counts as failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        EventBus.getDefault()
                                .post(PayEven("刷新首页", ""))
                        val intent = Intent(baseContext, PaySuccessfulActivity::class.java)
                        intent.putExtra("deliverySum", deliverySum)
                        intent.putExtra("orders", orders)
                        startActivity(intent)
                        ActivityStack.getScreenManager()
                                .popActivities(SureOrderActivity::class.java)
                    } else if (TextUtils.equals(resultStatus, "6001")) {//取消了
                        ToastUtils.show(baseContext, "支付已取消")
                    } else {
                        ToastUtils.show(baseContext, "支付失败")
                    }
                }
                else -> {
                }
            }
        }
    }

    //调用微信支付
    fun payWX(data: String) {
        // payInfo must be a JSON object with appid, partnerid, prepayid, noncestr, timestamp and
        // sign; packageValue is always the fixed "Sign=WXPay".
        val json = JSONObject(data)
        val api = WXAPIFactory.createWXAPI(this, null)
        val req = PayReq()
        req.appId = json.getString("appid")
        req.partnerId = json.getString("partnerid")
        req.prepayId = json.getString("prepayid")
        req.packageValue = "Sign=WXPay"
        req.nonceStr = json.getString("noncestr")
        req.timeStamp = json.getString("timestamp") + ""
        req.sign = json.getString("sign")

        // sendReq only launches WeChat; the outcome arrives later as a PayEven handled by
        // finashZF.
        if (api.isWXAppInstalled) {
            api.sendReq(req)
        } else {
            ToastUtils.show(baseContext, "没有安装微信")
        }
    }

    /**
     * 获取点购物车时已经选择的列表，并封装成接口要求的格式，用来向后台传参
     */
    fun getOrderInfo(): String {
        // Builds one OrderM per meal with num above 0, carrying mealId, quantity and week.
        list_order.clear()
        for (bean in list_model) {
            for (meal in bean.datas) {
                if (meal.num > 0) {
                    var m = OrderM()
                    m.mealId = meal.mealId
                    m.mealCtn = meal.num
                    m.week = meal.week.toInt()
                    list_order.add(m)
                }
            }
        }
        // Keeps the text from index 8 up to but not including the last character of getJson's
        // output; e.g. a 20-character string yields characters 8 through 18.
        var json = ToolUtils.getJson(list_order)
        return json.substring(8, json.length - 1)
    }

    /**
     * 获取购物车里选择的餐数
     */
    fun getChoosedNum(): Int {
        // Uses the same num > 0 filter as the list rows and getOrderInfo, so all three agree on
        // what counts as selected.
        var choose_num = 0
        // e.g. one day with meals of num 2 and 0 and another with num 1 gives 3.
        for (bean in list_model) {
            for (meal in bean.datas) {
                if (meal.num > 0) {
                    choose_num = choose_num + meal.num
                }
            }
        }
        return choose_num
    }

    /**
     * 获取购物车里的总价格
     */
    fun getChoosedPrice(): Double {
        // Adds each day's allPrice as supplied, so it stays consistent with the row totals but not
        // necessarily with the current nums.
        var total = 0.0
        for (bean in list_model) {
            total += bean.allPrice
        }
        return total
    }

    /**
     * Receives every PayEven on the main thread, including the "刷新首页" events this class posts
     * itself; only "微信支付成功" does anything.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finashZF(even: PayEven) {
        if ("微信支付成功" == even.even) {
            // Params.IsCZ is cleared in getPayData before each payment and never set here, so this
            // jump depends on code elsewhere to mark it done.
            if (Params.IsCZ==false) {//判断有没有执行过支付成功跳转操作，没有的话就需要在这里跳
                EventBus.getDefault()
                        .post(PayEven("刷新首页", ""))
                val intent1 = Intent(
                        baseContext,
                        PaySuccessfulActivity::class.java
                )
                intent1.putExtra("deliverySum", deliverySum)
                intent1.putExtra("orders", orders)
                startActivity(intent1)
                ActivityStack.getScreenManager()
                        .popActivities(SureOrderActivity::class.java)
            }
        }
    }

    /**
     * Pairs with the register call in onCreate so a destroyed page no longer receives payment
     * events.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
