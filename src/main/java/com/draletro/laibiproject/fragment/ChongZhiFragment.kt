/*
 * Runs a recharge screen: it loads preset recharge amounts into a three-column grid, adds a
 * trailing custom-amount entry, and also fills in the user's avatar, name and phone and an HTML
 * notes panel. Tapping the confirm button checks the amount, opens a bottom popup to choose Alipay
 * or WeChat, requests a pay order, and passes it to the matching SDK. The fields amountId and
 * payType hold the user's choices until getChongZhiPayData sends them. After a successful payment,
 * the Alipay path through mHandler and the WeChat path through the PayEven event both call
 * getChongZhiData, which rebuilds the list and resets the selection.
 */
package com.draletro.laibiproject.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.draletro.laibiproject.R
import com.draletro.laibiproject.activity.WebviewActivity
import com.draletro.laibiproject.base.BaseFragment
import com.draletro.laibiproject.event.PayEven
import com.draletro.laibiproject.model.ChongZhiM
import com.draletro.laibiproject.model.ChongZhiPayM
import com.draletro.laibiproject.model.HtmlM
import com.draletro.laibiproject.model.UserMessModel
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.nohttp.CallServer
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.LoadUtils
import com.draletro.laibiproject.utils.Params
import com.draletro.laibiproject.utils.PopupWindowCommonBottomUtils
import com.draletro.laibiproject.utils.PreferencesUtils
import com.draletro.laibiproject.utils.ToastUtils
import com.draletro.laibiproject.utils.ToolUtils
import com.draletro.laibiproject.views.ClearEditText
import com.makeramen.roundedimageview.RoundedImageView
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.yolanda.nohttp.NoHttp
import com.yolanda.nohttp.rest.Request

import net.idik.lib.slimadapter.SlimAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class ChongZhiFragment : BaseFragment() {
    /**
     * Holds the server amounts followed by one blank custom entry. The adapter is bound to this
     * same instance, so the code changes it in place (clear, addAll) and then notifies the adapter
     * rather than replacing it.
     */
    var list_CZMoney = ArrayList<ChongZhiM.DataBean>()
    /**
     * Id of the selected preset, sent unchanged with the pay request; it is the empty string while
     * the custom entry is selected.
     */
    var amountId = ""
    var amount = ""
    var payType = 1 //1支付宝  2微信
    /**
     * Shows or hides the whole root view with the menu-visibility flag the host sets; nothing
     * happens before the view exists.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (view != null) {
            if (menuVisible) {
                requireView().setVisibility(View.VISIBLE)
            } else {
                requireView().setVisibility(View.GONE)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The isRegistered guard stops a second registration when the view is created again for
        // the same instance; the matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        // Must run before the requests below, because their doWork callbacks use mAdapter!!, which
        // init_title creates.
        init_title()
        init_Listener()
        getChongZhiData()
        getUserrMessData(false)
        getHtmlData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let {
        }
        return inflater.inflate(R.layout.fragment_chongzhi, container, false)
    }


    /**
     * Both views use the fragment itself as their click listener; onClick tells them apart by id.
     */
    fun init_Listener() {
        val tvNavRight = requireView().findViewById<TextView>(R.id.tv_nav_right)
        tvNavRight.setOnClickListener(this)
        val tvSure = requireView().findViewById<TextView>(R.id.tv_sure)
        tvSure.setOnClickListener(this)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun init_title() {
        super.init_title()
        val ivNavBack = requireView().findViewById<ImageView>(R.id.iv_nav_back)
        ivNavBack.visibility = View.GONE
        val tvNavRight = requireView().findViewById<TextView>(R.id.tv_nav_right)
        tvNavRight.visibility = View.VISIBLE
        val tvNavTitle = requireView().findViewById<TextView>(R.id.tv_nav_title)
        tvNavTitle.text = "充值"
        tvNavRight.text = "充值说明"

        LoadUtils.loadingasGridview(
            activity,
            null,
            requireView().findViewById<RecyclerView>(R.id.recycle_cz),
            3,
            object : LoadUtils.WindowCallBack {
                override fun doWork() {}

            })
        // Entries with a non-empty amountId show the amount and a bonus prefixed "送", both
        // formatted to two decimals. The blank entry shows "自定义" and hides the currency and bonus
        // views.
        mAdapter = SlimAdapter.create().register<ChongZhiM.DataBean>(
            R.layout.item_cz
        ) { data, injector ->
            if (data.amountId.isNotEmpty()) {
                injector.text(R.id.tv_cz_price, ToolUtils.toTwoDecimals(data.amountSum))
                injector.text(R.id.tv_cz_free, "送" + ToolUtils.toTwoDecimals(data.giveSum))
                injector.visible(R.id.tv_renminbi)
                injector.visible(R.id.tv_cz_free)
            } else {
                injector.gone(R.id.tv_renminbi)
                injector.gone(R.id.tv_cz_free)
                injector.text(R.id.tv_cz_price, "自定义")
            }
            // Single selection: every entry is cleared and only the tapped one is marked. The
            // custom input appears only when the tapped entry is the last in the list, which is
            // the appended blank entry. For example, with four server amounts the list has five
            // entries, and tapping index 4 shows the field and sets amountId to "". The input is
            // cleared on every tap.
            injector.clicked(R.id.li_cz) {
                amountId = data.amountId
                for (bean in list_CZMoney) {
                    bean.check = 0
                }
                data.check = 1
                if (list_CZMoney.indexOf(data) == list_CZMoney.size - 1) {
                    requireView().findViewById<ClearEditText>(R.id.ed_cz).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ClearEditText>(R.id.ed_cz).visibility = View.GONE
                }
                requireView().findViewById<ClearEditText>(R.id.ed_cz).setText("")
                // A full refresh is needed because the tap changes check on every entry, and each
                // entry's background and colors must be redrawn.
                mAdapter!!.notifyDataSetChanged()
            }
            // check 1 gives the chosen border drawable and Color_E60112 text; check 0 gives the
            // plain border and Color_333333. The three text bindings below follow the same rule.
            injector.with<View>(R.id.li_cz) { view ->
                val liCz = view as LinearLayout
                if (data.check == 0) {
                    liCz.setBackgroundResource(R.drawable.ed_line5)
                } else {
                    liCz.setBackgroundResource(R.drawable.ed_line5choose)
                }
            }
            injector.with<View>(R.id.tv_cz_price) { view ->
                val tvPrice = view as TextView
                if (data.check == 0) {
                    tvPrice.setTextColor(activity!!.resources.getColor(R.color.Color_333333))
                } else {
                    tvPrice.setTextColor(activity!!.resources.getColor(R.color.Color_E60112))
                }
            }
            injector.with<View>(R.id.tv_renminbi) { view ->
                val tvRenminbi = view as TextView
                if (data.check == 0) {
                    tvRenminbi.setTextColor(activity!!.resources.getColor(R.color.Color_333333))
                } else {
                    tvRenminbi.setTextColor(activity!!.resources.getColor(R.color.Color_E60112))
                }
            }
            injector.with<View>(R.id.tv_cz_free) { view ->
                val tvFree = view as TextView
                if (data.check == 0) {
                    tvFree.setTextColor(activity!!.resources.getColor(R.color.Color_333333))
                } else {
                    tvFree.setTextColor(activity!!.resources.getColor(R.color.Color_E60112))
                }
            }
        }.attachTo(requireView().findViewById<RecyclerView>(R.id.recycle_cz))
        // The list is still empty at this point; rows appear only once getChongZhiData's response
        // fills it.
        mAdapter!!.updateData(list_CZMoney).notifyDataSetChanged()

    }

    @SuppressLint("NotifyDataSetChanged")
    fun getChongZhiData() {
        // Sends the stored token as the Authorization header, and the listener parses the reply
        // into ChongZhiM. The other requests in this class follow the same pattern.
        val request: Request<String> = NoHttp.createStringRequest(BaseHttpIP.RechargeAmount, BaseHttpIP.POST)
        request.addHeader("Authorization", PreferencesUtils.getString(activity, "token"))
        CallServer.getRequestInstance().add(activity, 0, request, object : CustomHttpListener(
            activity, request, true, ChongZhiM::class.java
        ) {
            override fun doWork(data: Any?, isOne: Boolean) {
                val m = data as ChongZhiM
                // The custom input is cleared, but its visibility stays as it was before the
                // reload.
                requireView().findViewById<ClearEditText>(R.id.ed_cz).setText("")
                list_CZMoney.clear()
                list_CZMoney.addAll(m.data)
                // This entry's empty amountId is what the item binder uses to tell it from the
                // server amounts, so it must stay empty.
                val bean = ChongZhiM.DataBean()
                bean.amountId = ""
                bean.check = 0
                bean.amountSum = ""
                list_CZMoney.add(bean)
                // size > 1 means at least one server entry exists. The loop body runs once,
                // marks index 0 as checked and takes its amountId.
                if (list_CZMoney.size > 1) {
                    for (bean in list_CZMoney) {
                        list_CZMoney[0].check = 1
                        amountId = list_CZMoney[0].amountId
                        break
                    }
                }
                mAdapter!!.notifyDataSetChanged()
            }

            // Any response code other than "100" shows the server's message as a toast.
            override fun onFinally(jsonObject: JSONObject) {
                super.onFinally(jsonObject)
                if ("100" != jsonObject.getString("code")) {
                    ToastUtils.show(activity, jsonObject.getString("message"))
                }
            }
        }, true, true)
    }

    /**
     * isShow is passed unchanged as the last argument to CallServer's add; onViewCreated passes
     * false.
     */
    fun getUserrMessData(isShow: Boolean) {
        val request: Request<String> = NoHttp.createStringRequest(BaseHttpIP.UserMess, BaseHttpIP.POST)
        request.addHeader("Authorization", PreferencesUtils.getString(context, "token"))
        CallServer.getRequestInstance().add(
            context, 0, request, object : CustomHttpListener(
                context, request, true, UserMessModel::class.java
            ) {
                override fun doWork(data: Any?, isOne: Boolean) {
                    // The view is gone when the user left before the answer arrived.
                    if (view == null) return
                    val model = data as UserMessModel
                    ToolUtils.setRoundedImageViewPic(
                        activity,
                        requireView().findViewById<RoundedImageView>(R.id.imv_mine),
                        R.mipmap.pic_ico084,
                        model.data!!.avatar
                    )
                    requireView().findViewById<TextView>(R.id.tv_cz_name).text = model.data!!.nickName
                    requireView().findViewById<TextView>(R.id.tv_cz_phone).text = model.data!!.mobile
                }

                // Unlike the other listeners, this override takes a nullable JSONObject and
                // asserts that it is non-null before reading code.
                override fun onFinally(jsonObject: JSONObject?) {
                    super.onFinally(jsonObject)
                    if ("100" != jsonObject!!.getString("code")) {
                        ToastUtils.show(context, jsonObject.getString("message"))
                    }
                }
            },
            true,
            isShow
        )
    }

    fun getHtmlData() {
        val request: Request<String> = NoHttp.createStringRequest(BaseHttpIP.SyshtmlInfo, BaseHttpIP.POST)
        request.addHeader("Authorization", PreferencesUtils.getString(activity, "token"))
        // The same "czhd" code is passed to WebviewActivity when the "充值说明" button is tapped.
        request.add("code", "czhd")
        CallServer.getRequestInstance().add(activity, 0, request, object : CustomHttpListener(
            activity, request, true, HtmlM::class.java
        ) {
            override fun doWork(data: Any?, isOne: Boolean) {
                if (view == null) return
                val body = (data as HtmlM?)!!.data
                // Wraps the server's HTML body in a fixed page whose style centers content at 90%
                // width and caps images at 100% width, so wide pictures fit the WebView.
                val mHtmlContent =
                    "<!doctype html><html>\n<meta charset=\"utf-8\"><style type=\"text/css\">body{padding:0; margin:0;}\n.view_h1{ width:90%;display:block; overflow:hidden; margin:0 auto; font-size:1.2em; color:#333; padding:1em 0; line-height:1.2em; text-align:center;}\n.view_time{ width:90%; display:block; text-align:center;overflow:hidden; margin:0 auto; font-size:1em; color:#999;}\n.con{width:90%; margin:0 auto; color:#fff; color:#333; padding:0.5em 0; overflow:hidden; display:block; font-size:0.92em; line-height:1.8em;}\n.con h1,h2,h3,h4,h5,h6{ font-size:1em;}\n .con img{width: auto; max-width: 100%;height: auto;margin:0 auto;}\n</style>\n" + "<body style=\"padding:0; margin:0; \">" + "<div class=\"con\">" + body + "</div>" + "</body></html>"
                // With this base URL, relative paths in the body, such as image sources, resolve
                // against Base_IpIMage.
                requireView().findViewById<WebView>(R.id.webview_cz).loadDataWithBaseURL(
                    BaseHttpIP.Base_IpIMage,
                    mHtmlContent,
                    "text/html",
                    "UTF-8",
                    null
                )
            }
        }, true, false)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.tv_nav_right -> startActivity(
                Intent(activity, WebviewActivity::class.java)
                .putExtra("title", "充值说明")
                .putExtra("code", "czhd")
            )

            R.id.tv_sure -> {
                // Amount checks apply only when the custom field is visible. A preset selection
                // skips both checks. Text that is no number, such as a lone ".", counts as 0.
                if (requireView().findViewById<ClearEditText>(R.id.ed_cz).visibility == View.VISIBLE && requireView().findViewById<ClearEditText>(
                        R.id.ed_cz
                    ).text.toString().isEmpty()
                ) {
                    ToastUtils.show(activity, "请输入充值金额")
                    return
                }
                // Example: the custom field is visible with "150", which parses to 150.0 and is
                // below 200, so the "最少200" toast shows and the method returns. "250" passes, and
                // "." becomes 0.0 and is rejected.
                if (requireView().findViewById<ClearEditText>(R.id.ed_cz).visibility == View.VISIBLE &&
                    requireView().findViewById<ClearEditText>(R.id.ed_cz).text.toString().isNotEmpty() &&
                    (requireView().findViewById<ClearEditText>(R.id.ed_cz).text.toString().toDoubleOrNull() ?: 0.0) < 200
                ) {
                    ToastUtils.show(activity, "充值金额最少200")
                    return
                }
                // Each popup selection sends a pay request. Position 0 selects Alipay and position
                // 1 selects WeChat; any other position keeps the previous payType.
                PopupWindowCommonBottomUtils.getInstance()
                    .getCommonDialog(activity, 4, object : PopupWindowCommonBottomUtils.PopupYearWindowCallBack {
                        override fun doWork(position: Int) {
                            if (position == 0) {
                                payType = 1
                            } else if (position == 1) {
                                payType = 2
                            }
                            getChongZhiPayData()
                        }

                        override fun doBack() {}
                    })
            }

        }
    }

    /**
     * For a preset, amountId is set and the amount text is empty, because each tap and each list
     * reload clear the field. For the custom entry, amountId is "" and the amount is the typed
     * text.
     */
    fun getChongZhiPayData() {
        val request: Request<String> = NoHttp.createStringRequest(BaseHttpIP.RechargePay, BaseHttpIP.POST)
        request.addHeader("Authorization", PreferencesUtils.getString(activity, "token"))
        request.add("payType", payType)
        request.add("amountId", amountId)
        request.add("amount", requireView().findViewById<ClearEditText>(R.id.ed_cz).text.toString())
        CallServer.getRequestInstance().add(activity, 0, request, object : CustomHttpListener(
            activity, request, true, ChongZhiPayM::class.java
        ) {
            override fun doWork(data: Any?, isOne: Boolean) {
                val m = data as ChongZhiPayM
                // The shared flag is set on every successful order response, before either payment
                // SDK is started.
                Params.IsCZ = true
                // The same data string is an Alipay order string when payType is 1, and a JSON
                // object that payWX parses when payType is 2.
                if (payType == 1) {
                    payMoney(m.data!!)
                } else if (payType == 2) {
                    payWX(m.data!!)
                }
            }

            override fun onFinally(jsonObject: JSONObject) {
                super.onFinally(jsonObject)
                if ("100" != jsonObject.getString("code")) {
                    ToastUtils.show(activity, jsonObject.getString("message"))
                }
            }
        }, true, true)
    }

    //支付宝支付
    internal fun payMoney(AlipayRes: String) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is
        // passed to mHandler as a Message tagged SDK_PAY_FLAG. If it throws, the error is only
        // logged and no toast appears.
        val payRunnable = Runnable {
            try {
                val alipay = PayTask(activity)
                //这里的true  表示  是否显示loading
                val result = alipay.payV2(AlipayRes, true)
                Log.i("AliPay", result.toString() + "")
                val msg = Message()
                msg.what = SDK_PAY_FLAG
                msg.obj = result
                mHandler.sendMessage(msg)
            } catch (e: Exception) {
                Log.i("AlipayError", e.toString() + "")
                e.printStackTrace()
            }
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    @SuppressLint("HandlerLeak")
    internal var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == SDK_PAY_FLAG) {
                val result = msg.obj as Map<String, String>
                // 判断resultStatus 为9000则代表支付成功
                val resultStatus = result["resultStatus"]
                // Success reloads the amounts, which also resets the selection to the first entry.
                // "6001" shows the cancelled toast, and any other status shows the failure toast.
                if (TextUtils.equals(resultStatus, "9000")) {
                    getChongZhiData()
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    ToastUtils.show(activity, "支付已取消")
                } else {
                    ToastUtils.show(activity, "支付失败")
                }
            }
        }
    }

    /**
     * Read only when a message is handled, after construction, so it can be declared after
     * mHandler.
     */
    private val SDK_PAY_FLAG = 1
    //微信支付
    fun payWX(json: String) {
        val rootMap = JSONObject(json)
        val api = WXAPIFactory.createWXAPI(activity, null)
        val request = PayReq()
        request.appId = rootMap.getString("appid")
        request.partnerId = rootMap.getString("partnerid")
        request.prepayId = rootMap.getString("prepayid")
        request.packageValue = "Sign=WXPay"
        request.nonceStr = rootMap.getString("noncestr")
        request.timeStamp = "" + rootMap.getString("timestamp")
        request.sign = rootMap.getString("sign")
        // The request is sent only when the WeChat app is installed; otherwise a toast is shown
        // and nothing else happens.
        if (api.isWXAppInstalled) {
            api.sendReq(request)
        } else {
            ToastUtils.show(activity, "没有安装微信")
        }
    }

    /**
     * Delivered on the main thread. Only the exact text "微信充值成功" reloads the amounts; any other
     * PayEven is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finashZF(even: PayEven) {
        if ("微信充值成功" == even.even) {
            getChongZhiData()
        }
    }

    /**
     * Returns a new fragment with no arguments set.
     */
    fun inistance(cart: Int): ChongZhiFragment {
        return ChongZhiFragment()
    }

    /**
     * Unregisters in onDestroy rather than when the view is destroyed, so events can still arrive
     * while the fragment exists without a view.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
