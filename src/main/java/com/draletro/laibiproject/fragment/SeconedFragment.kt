/*
 * Shows a commission amount that switches between a today and a month figure, plus a paged list of
 * orders filtered by write-off status, both fetched over HTTP. onViewCreated first wires up the
 * tabs, refresh, load-more and the row binder. It then requests the totals and page 1 of the
 * orders. The status tab, pull-to-refresh, load-more and a successful scan all end in
 * getOrderData, which reads the shared payStatus and pageNum fields, so callers set those first. A
 * scanned code is posted by getwriteofNumData, which on success reloads the list from page 1.
 */
package com.draletro.laibiproject.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.draletro.laibiproject.R
import com.draletro.laibiproject.base.BaseFragment
import com.draletro.laibiproject.model.CommonM
import com.draletro.laibiproject.model.HeXiaoImputM
import com.draletro.laibiproject.model.MyOrderM
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.nohttp.CallServer
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.LoadUtils
import com.draletro.laibiproject.utils.PopupWindowTakePhoneUtils
import com.draletro.laibiproject.utils.PreferencesUtils
import com.draletro.laibiproject.utils.ToastUtils
import com.draletro.laibiproject.utils.ToolUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.yolanda.nohttp.NoHttp
import kotlinx.android.synthetic.main.fragment_seconed.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimInjector
import org.json.JSONObject

/**
 * pageNum, isLoadingMore and mAdapter come from BaseFragment; in this class pageNum is set to 1
 * before every first-page load and only load-more increments it.
 */
class SeconedFragment : BaseFragment() {

    var dataType = 0
    var tapPositon = 0//当前选中的统计标签（今日 / 本月）
    @get:JvmName("getData_2")
    var data = ArrayList<Any>()
    /**
     * Backing list for the adapter; getOrderData clears it or appends to it in place and then
     * notifies mAdapter.
     */
    var mData = ArrayList<Any>()
    var list_Tab = ArrayList<String>()
    var fragments = ArrayList<Fragment>()
    /**
     * Raw amounts from the last getInputData response, kept so the top tabs can switch the shown
     * amount without a new request; empty or "0" values are stored as "0.00".
     */
    var todayInput = ""
    var monthInput = ""
    var payStatus = "2"//接口参数：未核销 = 2，已核销 = 4
    /**
     * Matched in onActivityResult to pick out the scanner's result.
     */
    var REQUEST_CODE = 111

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_seconed, container, false)
    }

    /**
     * Hides the root view while the fragment is not menu-visible; the null check covers calls made
     * before onCreateView has returned a view.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (view != null) {
            view!!.visibility = if (menuVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * init_title must run before the loads because it creates mAdapter, which getOrderData's
     * doWork notifies; the two requests then run independently.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init_title()
        init_Listener()
        getInputData(true)
        getOrderData(true)
    }

    @Suppress("UNCHECKED_CAST")
    override fun init_title() {
        super.init_title()
        list_Tab.add("未核销")
        list_Tab.add("已核销")
        // Tab order matters: getInputData treats position 0 as today and any other position as
        // month.
        tab_top.addTab(tab_top.newTab().setText("今日"))
        tab_top.addTab(tab_top.newTab().setText("本月"))
        tab_top.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tapPositon = tab!!.position
                // Chooses by tab text, so these strings must match the texts given to addTab
                // above.
                if (tab.text == "今日") {
                    tv_hx_money!!.text = ToolUtils.toTwoDecimals(todayInput)
                } else {
                    tv_hx_money!!.text = ToolUtils.toTwoDecimals(monthInput)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        // The first tab added to a TabLayout is selected before the listener below is attached, so
        // no request fires here; the first order load comes from onViewCreated.
        tab_statue.addTab(tab_statue.newTab().setText("未核销"))
        tab_statue.addTab(tab_statue.newTab().setText("已核销"))
        tab_statue.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Resetting to page 1 makes getOrderData's doWork clear mData instead of appending
                // the other status's rows to it.
                pageNum = 1
                if (tab!!.text == "未核销") {
                    payStatus = "2"
                } else {
                    payStatus = "4"
                }
                getOrderData(true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        appbar_layout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // An offset of 0 means the app bar is fully expanded, and only then can a pull
                // start a refresh; while collapsed, a refresh already running is left enabled so
                // it is not cut off.
                if (verticalOffset >= 0) {
                    swipe_refress!!.isEnabled = true
                } else {// 设置上下拉刷新是否可用
                    if (!swipe_refress!!.isRefreshing) {
                        swipe_refress!!.isEnabled = false
                    }
                }
            }
        })
        // 刷新
        LoadUtils.refresh(activity, swipe_refress, object : LoadUtils.WindowCallBack {
            override fun doWork() {
                pageNum = 1
                getInputData(true)
                getOrderData(true)
            }
        })
        // 加载更多
        LoadUtils.loading(activity, swipe_refress, recycle_lists, false, object : LoadUtils.WindowCallBack {
            override fun doWork() {
                // The flag stops repeated triggers from advancing pageNum again before the
                // response; getOrderData's onFinally clears it.
                if (!isLoadingMore) {
                    isLoadingMore = true
                    pageNum++
                    getOrderData(false)
                }
            }
        })

        // Row layout depends on the fragment's current payStatus, not on any field of the row, so
        // all rows follow the selected status tab.
        mAdapter = SlimAdapter.create().register(R.layout.item_hx, SlimInjector<MyOrderM.DataBean> { data, injector ->
            //状态：未核销 = 2，已核销 = 4
            if (payStatus == "4") {
                injector.gone(R.id.tv_hx_address)
                injector.gone(R.id.view_1)
                injector.gone(R.id.tv_link_buyer)
                injector.gone(R.id.tv_hx_mark)
                injector.text(R.id.tv_hx_statue, "已核销")
            } else {
                injector.visible(R.id.tv_hx_address)
                injector.visible(R.id.view_1)
                injector.visible(R.id.tv_link_buyer)
                injector.visible(R.id.tv_hx_mark)
            }
            //预约日期和周几
            injector.text(R.id.tv_hx_time, data.reserveDate + " 周" + ToolUtils.numToWeek(data.week))
            // This runs after both payStatus branches, so whether tv_hx_mark shows depends only on
            // extioned.
            if (data.extioned == "1") {
                injector.visible(R.id.tv_hx_mark)
            } else {
                injector.gone(R.id.tv_hx_mark)
            }
            //订单是否需要配送：是 = 1
            if (data.distributioned == "1") {
                if (payStatus != "2")
                    injector.text(R.id.tv_hx_statue, "已取餐（需配送）")
            } else {
                injector.text(R.id.tv_hx_statue, "待取餐")
            }
            // The status text is final here: e.g. payStatus "2" with distributioned "1" gives
            // 待取餐（需配送） and shows the address row, while payStatus "4" with distributioned "0"
            // gives 已核销 and hides it.
            if (payStatus == "2") {//待取餐
                if (data.distributioned == "1") {
                    injector.text(R.id.tv_hx_statue, "待取餐（需配送）")
                    injector.visible(R.id.li_hx_address)
                } else {
                    injector.text(R.id.tv_hx_statue, "待取餐")
                    injector.gone(R.id.li_hx_address)
                }
            } else if (payStatus == "4") {//已核销
                if (data.distributioned == "1") {
                    injector.text(R.id.tv_hx_statue, "已核销（需配送）")
                    injector.visible(R.id.li_hx_address)
                } else {
                    injector.text(R.id.tv_hx_statue, "已核销")
                    injector.gone(R.id.li_hx_address)
                }
            }
            injector.text(R.id.tv_hx_address, "配送地址：" + data.daddress)
            injector.text(R.id.tv_hx_num, "共" + data.mealCtn + "份，合计：")
            // The "0.00" is written back onto the row object, so later binds of the same row also
            // skip the empty value and toTwoDecimals never gets an empty string.
            if (data.payPrice.isEmpty())
                data.payPrice = "0.00"
            injector.text(R.id.tv_hx_price, "¥" + ToolUtils.toTwoDecimals(data.payPrice))
            //**********菜的展示************************/
            injector.with<LinearLayout>(R.id.li_hx_add) { parent ->
                parent.removeAllViews()
                for (i in data.orderDetails.indices) {
                    // Inflated with no parent, so the layout_ attributes on item_order_1's root
                    // are not applied when it is added.
                    val mRowView = LayoutInflater.from(activity).inflate(R.layout.item_order_1, null)
                    val imv_order = mRowView.findViewById<RoundedImageView>(R.id.imv_order)
                    val tv_order_title = mRowView.findViewById<TextView>(R.id.tv_order_title)
                    val tv_order_mark = mRowView.findViewById<TextView>(R.id.tv_order_mark)
                    val tv_order_intro = mRowView.findViewById<TextView>(R.id.tv_order_intro)
                    val tv_order_price = mRowView.findViewById<TextView>(R.id.tv_order_price)
                    val tv_order_num = mRowView.findViewById<TextView>(R.id.tv_order_num)
                    ToolUtils.setRoundedImageViewPic(activity, imv_order, R.mipmap.mo_shangpin, data.orderDetails.get(i).mealImg)
                    tv_order_title.text = data.orderDetails.get(i).mealName
                    //餐品类型：1=中餐，否则晚餐
                    if (data.mealType == "1") {
                        tv_order_mark.text = "中餐"
                    } else {
                        tv_order_mark.text = "晚餐"
                    }
                    tv_order_intro.text = data.orderDetails.get(i).mealSpecs
                    tv_order_price.text = "￥" + ToolUtils.toTwoDecimals(data.orderDetails.get(i).mealPrice)
                    tv_order_num.text = "x" + data.orderDetails.get(i).mealCtn
                    parent.addView(mRowView)
                }
            }
            //联系买家
            injector.clicked(R.id.tv_link_buyer) {
                var mobile = ""
                // The dialog callback captures the number chosen here; ACTION_DIAL only opens the
                // dialer with the number filled in and does not place the call.
                if (data.distributioned == "1") {//订单需要配送时联系配送电话
                    mobile = data.dmobile
                } else {
                    mobile = data.mobile
                }
                PopupWindowTakePhoneUtils.getInstance().getShareDialog(activity, mobile, true, 1,
                        object : PopupWindowTakePhoneUtils.PopupYearWindowCallBack {
                            override fun doWork() {
                                val intent = Intent(Intent.ACTION_DIAL)
                                // This local data shadows the row's data inside the callback.
                                val data = Uri.parse("tel:" + mobile)
                                intent.data = data
                                startActivity(intent)
                            }
                        })

            }
        }).attachTo(recycle_lists)
        // The adapter starts empty; rows appear once getOrderData fills mData.
        mAdapter.updateData(mData).notifyDataSetChanged()
    }

    fun init_Listener() {
        tv_nav_title.text = "核销分账"
        iv_nav_erweima.visibility = View.VISIBLE
        iv_nav_back.setVisibility(View.GONE)
        // The fragment itself is the click handler, so the tap lands in onClick below.
        iv_nav_erweima.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // The scanner's answer comes back through onActivityResult under REQUEST_CODE.
            R.id.iv_nav_erweima ->//扫码核销
                startActivityForResult(Intent(activity, CaptureActivity::class.java), REQUEST_CODE)
        }
    }

    //　获取累计入账
    fun getInputData(isLoading: Boolean) {
        // Each request here sends the stored token as the Authorization header.
        val request = NoHttp.createStringRequest(BaseHttpIP.PartnerCommission, BaseHttpIP.POST)
        request.addHeader("Authorization", PreferencesUtils.getString(context, "token"))
        CallServer.getRequestInstance().add(context, 0, request, object : CustomHttpListener(context, request, true, HeXiaoImputM::class.java) {
            override fun doWork(data: Any, isOne: Boolean) {
                // doWork's data is cast to the class passed to the listener, here HeXiaoImputM.
                val m = data as HeXiaoImputM
                //当前日累计
                this@SeconedFragment.todayInput = m.data.dCommission
                this@SeconedFragment.monthInput = m.data.mCommission
                // An empty or "0" amount becomes "0.00" before formatting, so an empty string
                // never reaches toTwoDecimals.
                if (todayInput.isEmpty() || todayInput == "0")
                    todayInput = "0.00"
                if (monthInput.isEmpty() || monthInput == "0")
                    monthInput = "0.00"
                // Reads tapPositon when the response arrives, so the amount shown matches
                // whichever top tab is selected at that moment.
                if (tapPositon == 0) {
                    tv_hx_money!!.text = ToolUtils.toTwoDecimals(todayInput)
                } else {
                    tv_hx_money!!.text = ToolUtils.toTwoDecimals(monthInput)
                }
            }

            override fun onFinally(obj: JSONObject) {
                super.onFinally(obj)
                // Any code other than "100" is shown to the user as the server's message.
                if ("100" != obj.getString("code"))
                    ToastUtils.show(context, obj.getString("message"))
            }
        }, true, isLoading)
    }

    /***
     * 获取　分账　数据
     */
    fun getOrderData(isLoading: Boolean) {
        val request = NoHttp.createStringRequest(BaseHttpIP.CommissionOrders, BaseHttpIP.POST)
        request.addHeader("Authorization", PreferencesUtils.getString(context, "token"))
        // payStatus and pageNum are read when the request is built, so a caller must set them
        // before calling.
        request.add("payStatus", payStatus)
        request.add("page", pageNum)
        CallServer.getRequestInstance().add(context, 0, request, object : CustomHttpListener(context, request, true, MyOrderM::class.java) {
            override fun doWork(data: Any, isOne: Boolean) {
                val m = data as MyOrderM
                // Page 1 replaces the list and later pages append: a refresh sets pageNum to 1 and
                // clears it, while load-more at page 3 adds to the rows already there.
                if (pageNum == 1) this@SeconedFragment.mData.clear()
                this@SeconedFragment.mData.addAll(m.data)
                this@SeconedFragment.mAdapter.notifyDataSetChanged()
            }

            override fun onFinally(obj: JSONObject) {
                super.onFinally(obj)
                // Done in onFinally rather than doWork, so the spinner and the load-more flag are
                // reset even when the code is not "100".
                swipe_refress!!.isRefreshing = false
                isLoadingMore = false
                // The empty hint is decided after every response, so an empty first page hides the
                // list and shows the hint.
                if (this@SeconedFragment.mData.isEmpty()) {
                    recycle_lists!!.setVisibility(View.GONE)
                    empty_hinthx!!.setVisibility(View.VISIBLE)
                    empty_hinthx!!.setText("暂无核销订单~")
                } else {
                    recycle_lists!!.setVisibility(View.VISIBLE)
                    empty_hinthx!!.setVisibility(View.GONE)
                }
                // A failed page is asked for again by the next load-more.
                if ("100" != obj.getString("code") && pageNum > 1) pageNum--
                if ("100" != obj.getString("code"))
                    ToastUtils.show(context, obj.getString("message"))
            }
        }, true, isLoading)
    }

    /***
     * 核销
     */
    fun getwriteofNumData(writeofNum: String?) {
        val request = NoHttp.createStringRequest(BaseHttpIP.writeofNum, BaseHttpIP.POST)
        request.addHeader("Authorization", PreferencesUtils.getString(context, "token"))
        // The scanned string is sent as it came from the scanner's bundle.
        request.add("writeofNum", writeofNum)
        CallServer.getRequestInstance().add(context, 0, request, object : CustomHttpListener(context, request, true, CommonM::class.java) {
            override fun doWork(data: Any, isOne: Boolean) {
                val m = data as CommonM
                ToastUtils.show(activity, "核销成功！")
                // The list is reloaded from page 1 with the current payStatus.
                pageNum = 1
                getOrderData(true)
            }

            override fun onFinally(obj: JSONObject) {
                super.onFinally(obj)
                if ("100" != obj.getString("code"))
                    ToastUtils.show(context, obj.getString("message"))
            }
        }, true, true)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for the scanner's request code are handled here.
        if (requestCode == REQUEST_CODE) {
            //处理扫描结果
            if (null != data) {
                val bundle = data.extras ?: return
                // Only result_type 1 leads to a write-off request; for other values no request is
                // sent.
                if (bundle.getInt("result_type") == 1) {
                    val result = bundle.getString("result_string")
                    Log.i("Zxing", result)
                    getwriteofNumData(result)
                } else {
                    bundle.getInt("result_type")
                }
            }
        }
    }
}
