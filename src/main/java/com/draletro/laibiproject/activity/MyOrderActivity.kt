/*
 * Shows the signed-in user's meal orders in a paged, pull-to-refresh list filtered by three tabs,
 * and lets the user pay for an unpaid order or show a pickup QR code for a paid one. init_title
 * wires the tabs, refresh, load-more and row binding, and all of them feed into getOrdersData,
 * which sends payStatus and pageNum and either replaces or extends mData. Paying goes through
 * getPayData and then payMoney, whose Alipay result comes back through mHandler, or payWX, whose
 * WeChat result arrives later as a PayEven in finashZF. Both success paths open
 * PaySuccessfulActivity with the orders and deliverySum saved by getPayData and reload page 1.
 */
package com.draletro.laibiproject.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.google.android.material.tabs.TabLayout
import com.draletro.laibiproject.R
import com.draletro.laibiproject.base.BaseActivity
import com.draletro.laibiproject.event.PayEven
import com.draletro.laibiproject.model.MyOrderM
import com.draletro.laibiproject.model.OrderM
import com.draletro.laibiproject.model.PayModel
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.nohttp.CallServer
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.LoadUtils
import com.draletro.laibiproject.utils.Params
import com.draletro.laibiproject.utils.PopupWindowgetcodeUtils
import com.draletro.laibiproject.utils.PreferencesUtils
import com.draletro.laibiproject.utils.ToastUtils
import com.draletro.laibiproject.utils.ToolUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.yolanda.nohttp.NoHttp

import kotlinx.android.synthetic.main.activity_my_order.*

import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class MyOrderActivity : BaseActivity() {

    /**
     * Index of the selected tab; it is only read when onTabSelected picks payStatus.
     */
    var tapPositon = 0
    /**
     * Rows shown by the adapter, holding MyOrderM.DataBean items, the only type the adapter
     * registers. It is cleared only when a page-1 reply arrives, so later pages are appended after
     * it.
     */
    var mData: ArrayList<Any> = ArrayList<Any>()
    /**
     * Status filter sent with every list request: empty for the first tab, "2" or "4" for the
     * other two.
     */
    var payStatus = ""
    /**
     * Set with deliverySum from the last successful getPayData reply and forwarded unchanged to
     * PaySuccessfulActivity by both payment success paths; empty until then.
     */
    var orders = ""
    var deliverySum = ""
    /**
     * Message.what value that mHandler uses to recognise the Alipay result.
     */
    private val SDK_PAY_FLAG = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order)
        // Registered until onDestroy so that finashZF receives the WeChat payment result as a
        // PayEven.
        EventBus.getDefault().register(this)
        changeTitle("我的订单")
        // The first load shows the loading dialog; tab switches and load-more pass false and rely
        // on the refresh spinner or nothing.
        getOrdersData(true)
    }

    override fun init_title() {
        super.init_title()
        // Tab order matters: positions 0, 1 and 2 map to the payStatus values chosen in
        // onTabSelected.
        tab_order.addTab(tab_order.newTab().setText("全部"))
        tab_order.addTab(tab_order.newTab().setText("未取餐"))
        tab_order.addTab(tab_order.newTab().setText("已取餐"))
        tab_order.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                tapPositon = tab.position
                // Example: selecting the second tab gives position 1, so payStatus becomes "2",
                // the status the rows label as awaiting pickup.
                payStatus = if (tapPositon == 0) {
                    ""
                } else if (tapPositon == 1) {
                    "2"
                } else {
                    "4"
                }
                // Switching the filter restarts at page 1, so getOrdersData clears the old rows
                // instead of appending to them.
                pageNum = 1
                swipe_refresh.isRefreshing = true
                getOrdersData(false)
            }
        })
        LoadUtils.refresh(this, swipe_refresh, object : LoadUtils.WindowCallBack {
            override fun doWork() {
                pageNum = 1
                getOrdersData(true)
            }
        })
        LoadUtils.loading(this, swipe_refresh, recycle_list,false, object : LoadUtils.WindowCallBack {
            override fun doWork() {
                // The flag stays set until onFinally of the request, so repeated scroll callbacks
                // cannot fire overlapping page requests or skip page numbers.
                if (!isLoadingMore) {
                    isLoadingMore = true
                    pageNum += 1
                    getOrdersData(false)
                }
            }
        })
        // Each row binds one order: the status label and action button, its meal lines, device
        // number, address, totals, and the button click.
        mAdapter = SlimAdapter.create()
            .register(R.layout.item_myorder, object : SlimInjector<MyOrderM.DataBean> {
                override fun onInject(bean: MyOrderM.DataBean, injector: IViewInjector<*>) {
                    injector.text(
                        R.id.tv_order_time,
                        bean.reserveDate + " 周" + ToolUtils.numToWeek(bean.week)
                    )
                    injector.with(R.id.tv_myorder_mark, object : IViewInjector.Action<TextView> {
                        override fun action(view: TextView?) {
                            var textView = view as TextView
                            // Only statuses "1" (unpaid) and "2" (awaiting pickup) show the action
                            // button; every other status listed here hides it.
                            if (bean.payStatus == "-1") {//已取消
                                textView.text = "已取消"
                                injector.gone(R.id.tv_getcode)
                                textView.setTextColor(resources.getColor(R.color.Color_666666))
                            } else if (bean.payStatus == "1") {//待付款
                                textView.text = "待支付"
                                injector.visible(R.id.tv_getcode)
                                injector.text(R.id.tv_getcode, "立即支付")
                                textView.setTextColor(resources.getColor(R.color.Color_666666))
                            } else if (bean.payStatus == "2") {//待取餐
                                textView.text = "待取餐"
                                injector.visible(R.id.tv_getcode)
                                injector.text(R.id.tv_getcode, "取餐码")
                                textView.setTextColor(resources.getColor(R.color.Color_E60112))
                            } else if (bean.payStatus == "4") {//已取餐
                                textView.text = "已取餐"
                                injector.gone(R.id.tv_getcode)
                                textView.setTextColor(resources.getColor(R.color.Color_666666))
                            } else if (bean.payStatus == "5") {//退款中
                                textView.text = "退款中"
                                injector.gone(R.id.tv_getcode)
                                textView.setTextColor(resources.getColor(R.color.Color_666666))
                            } else if (bean.payStatus == "6") {//退款失败
                                textView.text = "退款失败"
                                injector.gone(R.id.tv_getcode)
                                textView.setTextColor(resources.getColor(R.color.Color_666666))
                            } else if (bean.payStatus == "7") {//已退款
                                textView.text = "已退款"
                                injector.gone(R.id.tv_getcode)
                                textView.setTextColor(resources.getColor(R.color.Color_666666))
                            }
                        }
                    })
                    injector.with(R.id.li_additem, object : IViewInjector.Action<LinearLayout> {
                        override fun action(view: LinearLayout?) {
                            val li_item = view as LinearLayout
                            // Rows are recycled, so the meal lines from a previous binding are
                            // removed before this order's lines are inflated.
                            li_item.removeAllViews()
                            for (item in bean.orderDetails) {
                                val view_item = LayoutInflater.from(this@MyOrderActivity)
                                    .inflate(R.layout.item_order_1, null)
                                val imv_order =
                                    view_item.findViewById<RoundedImageView>(R.id.imv_order)
                                val tv_order_title = view_item.findViewById<TextView>(R.id.tv_order_title)
                                val tv_order_mark = view_item.findViewById<TextView>(R.id.tv_order_mark)
                                val tv_order_intro =view_item. findViewById<TextView>(R.id.tv_order_intro)
                                val tv_order_price = view_item.findViewById<TextView>(R.id.tv_order_price)
                                val tv_order_num = view_item.findViewById<TextView>(R.id.tv_order_num)
                                ToolUtils.setRoundedImageViewPic(
                                    this@MyOrderActivity,
                                    imv_order,
                                    R.mipmap.mo_shangpin,
                                    item.mealImg
                                )
                                tv_order_title.text = item.mealName
                                // The lunch/dinner tag comes from the order, so every line of one
                                // order shows the same tag; any mealType other than "1" is shown
                                // as dinner.
                                if (bean.mealType == "1") {
                                    tv_order_mark.text = "中餐"
                                } else {
                                    tv_order_mark.text = "晚餐"
                                }
                                tv_order_intro.text = item.mealSpecs
                                // An empty price is set to "0.0" on the bean itself, so toTwoDecimals
                                // always receives a numeric string.
                                if(item.mealPrice.isEmpty()){
                                    item.mealPrice="0.0"
                                }
                                tv_order_price.text = "￥"+ ToolUtils.toTwoDecimals( item.mealPrice)
                                tv_order_num.text = "x" + item.mealCtn
                                li_item.addView(view_item)
                            }
                        }
                    })
                    injector.text(R.id.tv_myorder_sbnum, "网点编号：" + bean.deviceNo)
                    injector.text(R.id.tv_myorder_sbaddress, "地址：" + bean.address)
                    injector.text(R.id.tv_order_henum, "共" + bean.mealCtn + "份，合计：")
                    // Same empty-to-zero guard as for meal prices, writing "0.00" back into the
                    // bean before formatting.
                    if(bean.payPrice.isEmpty()){
                        bean.payPrice="0.00"
                    }
                    injector.text(R.id.tv_order_hemoney, "¥" + ToolUtils.toTwoDecimals(bean.payPrice))
                    // Sets the button caption again for the two statuses that show it; the status
                    // block above already sets the same text.
                    injector.with(R.id.tv_getcode, object : IViewInjector.Action<TextView> {
                        override fun action(view: TextView?) {
                            val text_view = view as TextView
                            if (bean.payStatus == "1") {
                                text_view.text = "立即支付"
                            } else if (bean.payStatus == "2") {
                                text_view.text = "取餐码"
                            }
                        }

                    })
                    injector.clicked(R.id.tv_getcode, object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // Status "1" starts payment with the order's own payType. Status "2"
                            // encodes writeofNum as a 400 by 400 QR bitmap, passing in the
                            // R.mipmap.tou image, and shows it in a popup whose callback reloads
                            // page 1 with the dialog.
                            if (bean.payStatus == "1") {
                                getPayData(bean.orderId, bean.payType)
                            } else if (bean.payStatus == "2") {
                                val bit = CodeUtils.createImage(
                                    bean.writeofNum,
                                    400, 400,
                                    BitmapFactory.decodeResource(resources, R.mipmap.tou)
                                )
                                PopupWindowgetcodeUtils.getInstance()
                                    .getShareDialog(
                                        this@MyOrderActivity,
                                        bit,
                                        object : PopupWindowgetcodeUtils.PopupYearWindowCallBack {
                                            override fun doWork(content: String) {
                                                pageNum = 1
                                                getOrdersData(true)
                                            }

                                        })
                            }

                        }

                    })
                }

            }).attachTo(recycle_list)
        // mData is empty here; the list fills when the first getOrdersData reply calls
        // notifyDataSetChanged.
        mAdapter.updateData(mData).notifyDataSetChanged()
    }

    /**
     * @param isDialog 是否显示加载框
     * */
    fun getOrdersData(isDialog: Boolean) {
        val request =
            NoHttp.createStringRequest(BaseHttpIP.MyOrders, BaseHttpIP.POST)
        // The token is read from preferences on each call and sent as the Authorization header.
        request.addHeader("Authorization", PreferencesUtils.getString(this, "token"))
        request.add("payStatus", payStatus)
        request.add("page", pageNum)
        CallServer.getRequestInstance().add(
            this, 0,
            request,
            object :
                CustomHttpListener(this, request, true, MyOrderM::class.java) {
                override fun doWork(data: Any, isOne: Boolean) {
                    val myData = data as MyOrderM
                    // Page 1 replaces the list and any other page is appended; for example, a
                    // refresh after three pages were loaded drops those rows and shows only the
                    // new page 1.
                    if (pageNum == 1) {
                        mData.clear()
                    }
                    mData.addAll(myData.data)
                    mAdapter.notifyDataSetChanged()
                }

                override fun onFinally(obj: JSONObject) {
                    super.onFinally(obj)
                    // Resets both the spinner and the load-more guard whether the request
                    // succeeded or not.
                    swipe_refresh.isRefreshing = false
                    isLoadingMore = false
                    // The empty view is chosen from the whole accumulated list, not from the size
                    // of this page.
                    if (mData.isEmpty()) {
                        recycle_list.visibility = View.GONE
                        empty_view.visibility = View.VISIBLE
                    } else {
                        recycle_list.visibility = View.VISIBLE
                        empty_view.visibility = View.GONE
                    }
                    // A failed page is asked for again by the next load-more.
                    if ("100" != obj.getString("code") && pageNum > 1) pageNum--
                    if ("100" != obj.getString("code")) {
                        ToastUtils.show(baseContext, obj.getString("message"))
                    }
                }

            },
            true,
            isDialog
        )
    }

    /**
     * Asks the server for the payment parameters of one order. payType picks the channel: "1" is
     * Alipay, "2" is WeChat, and any other value starts nothing.
     */
    fun getPayData(orderId: String, payType: String) {
        val request =
            NoHttp.createStringRequest(BaseHttpIP.PayOrder, BaseHttpIP.POST)
        request.addHeader("Authorization", PreferencesUtils.getString(this, "token"))
        request.add("orderId", orderId)
        CallServer.getRequestInstance().add(
            this, 0,
            request,
            object :
                CustomHttpListener(this, request, true, PayModel::class.java) {
                override fun doWork(data: Any, isOne: Boolean) {
                    val myData = data as PayModel
                    orders = myData.data.orders
                    deliverySum = myData.data.deliverySum
                    // Cleared before either channel starts, so finashZF, which acts only while
                    // Params.IsCZ is false, treats the coming WeChat event as an order payment.
                    Params.IsCZ=false
                    if (payType == "1") {
                        payMoney(myData.data.payInfo)
                    } else if (payType == "2") {
                        payWX(myData.data.payInfo)
                    }
                }

                override fun onFinally(obj: JSONObject) {
                    super.onFinally(obj)
                    if ("100" != obj.getString("code")) {
                        ToastUtils.show(this@MyOrderActivity, obj.getString("message"))
                    }
                }

            },
            true,
            true
        )
    }

    /**
     * Builds a JSON list of OrderM items from an order's lines, all given the same week. Both
     * mealCtn and week must be integer strings, because toInt throws NumberFormatException
     * otherwise. The result drops the first eight characters and the last one of the
     * ToolUtils.getJson text; for a 30-character string index is 29, so it returns characters 8
     * through 28.
     */
    fun getOrderInfo(listModel: MyOrderM.DataBean, week: String): String {
        val li = ArrayList<OrderM>()
        li.clear()
        for (item in  listModel.orderDetails) {
            val details = OrderM()
            details.mealId = item.mealId
            details.mealCtn = item.mealCtn.toInt()
            details.week = week.toInt()
            li.add(details)
        }
        val jsonStr = ToolUtils.getJson(li)
        val index = jsonStr.length - 1
        return jsonStr.substring(8, index)
    }

    fun payMoney(alipayRes: String) {
        // payV2 returns its result only once the Alipay flow ends, so it runs on a new thread and
        // only the result Map is passed back through mHandler.
        Thread(Runnable {
            try {
                val alipay = PayTask(baseContext)
                val result = alipay.payV2(alipayRes, true)
                Log.i("AliPay", result.toString())
                val msg = Message()
                msg.what = SDK_PAY_FLAG
                msg.obj = result
                mHandler.sendMessage(msg)
            } catch (e: Exception) {
                Log.i("AlipayError", e.toString())
                e.printStackTrace()
            }
        }).start()
    }

    /**
     * Built with the no-argument Handler constructor, so it handles messages on the looper of the
     * thread that constructs the activity, where the UI calls below must run.
     */
    internal var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // Only the "resultStatus" key of the Map returned by payV2 is read.
                    val result = msg.obj as Map<String, String>
                    val resultStatus = result.get("resultStatus")
                    // "9000" counts as success and also reloads the list from page 1 so the paid
                    // order changes status. "6001" counts as cancelled. Every other status counts
                    // as failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // iscz is sent as the string "false", matching Params.IsCZ being cleared
                        // in getPayData.
                        val intent = Intent(baseContext, PaySuccessfulActivity::class.java)
                        intent.putExtra("deliverySum", deliverySum)
                        intent.putExtra("orders", orders)
                        intent.putExtra("iscz", "false")
                        startActivity(intent)
                        pageNum = 1
                        getOrdersData(false)
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtils.show(baseContext, "支付已取消")
                    } else {
                        ToastUtils.show(baseContext, "支付失败")
                    }
                }
            }
        }
    }

    /**
     * data is the payInfo JSON from getPayData. org.json getString throws JSONException if appid,
     * partnerid, prepayid, noncestr, timestamp or sign is missing, and nothing here catches it.
     */
    fun payWX(data: String) {
        val jsonObject = JSONObject(data)
        val mIWXAPI = WXAPIFactory.createWXAPI(this, null)
        val request = PayReq()
        request.appId = jsonObject.getString("appid")
        request.partnerId = jsonObject.getString("partnerid")
        request.prepayId = jsonObject.getString("prepayid")
        // packageValue is the fixed value "Sign=WXPay", not a field taken from the server.
        request.packageValue = "Sign=WXPay"
        request.nonceStr = jsonObject.getString("noncestr")
        request.timeStamp = "" + jsonObject.getString("timestamp")
        request.sign = jsonObject.getString("sign")
        // Without WeChat installed the request is never sent, so no PayEven will follow.
        if (mIWXAPI.isWXAppInstalled) {
            mIWXAPI.sendReq(request)
        } else {
            ToastUtils.show(baseContext, "没有安装微信")
        }
    }

    /**
     * Delivered on the main thread because it reloads views and starts an activity. It acts only
     * on the exact event text while Params.IsCZ is false; other events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finashZF(even: PayEven) {
        if ("微信支付成功" == even.even&&Params.IsCZ==false) {
            pageNum = 1
            getOrdersData(false)
            val intent = Intent(baseContext, PaySuccessfulActivity::class.java)
            intent.putExtra("deliverySum", deliverySum)
            intent.putExtra("orders", orders)
            intent.putExtra("iscz", "false")
            startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onCreate; without it EventBus would keep a reference to the
        // destroyed activity and still deliver events to it.
        EventBus.getDefault().unregister(this)
    }
}
