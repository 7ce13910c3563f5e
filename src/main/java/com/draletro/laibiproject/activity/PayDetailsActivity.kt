/*
 * Shows a paged list of balance records fetched from the Tradedata endpoint, filtered by three
 * tabs and reloaded or extended by swipe and scroll callbacks. changeBalance and pageNum form the
 * query: a tab switch or pull-to-refresh resets pageNum to 1, and load-more increments it.
 * getDetailsData posts the query; doWork replaces mData on page 1 and appends otherwise, while
 * onFinally ends the spinner, releases load-more, toggles the empty view and rolls pageNum back
 * after a failed later page. The adapter is bound once to mData, so rows change only through that
 * list and notifyDataSetChanged.
 */
package com.draletro.laibiproject.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.google.android.material.tabs.TabLayout
import com.draletro.laibiproject.R
import com.draletro.laibiproject.base.BaseActivity
import com.draletro.laibiproject.model.PayDetailsM
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.nohttp.CallServer
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.LoadUtils
import com.draletro.laibiproject.utils.PreferencesUtils
import com.draletro.laibiproject.utils.ToastUtils
import com.draletro.laibiproject.utils.ToolUtils
import com.yolanda.nohttp.NoHttp

import kotlinx.android.synthetic.main.activity_pay_details.*

import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.viewinjector.IViewInjector

import org.json.JSONObject

class PayDetailsActivity : BaseActivity() {
    /**
     * The adapter is bound to this list, which is only changed in place and never reassigned, so
     * later clears and appends show up after a notify.
     */
    var mData = ArrayList<PayDetailsM.DataBean>()
    /**
     * An empty value requests all records; otherwise it holds the selected tab index as text.
     */
    var changeBalance = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_details)
        changeTitle("消费明细")
        getDetailsData(true)
    }

    override fun init_title() {
        super.init_title()
        tab_details.addTab(tab_details.newTab().setText("全部"))
        tab_details.addTab(tab_details.newTab().setText("消费"))
        tab_details.addTab(tab_details.newTab().setText("充值"))
        tab_details.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                pageNum = 1
                // Tab 0 sends an empty filter, tab 1 sends "1" and tab 2 sends "2"; "1" is also
                // the value the row binding treats as spending.
                changeBalance = if (tab!!.position == 0) ""
                else tab.position.toString()
                // The spinner is switched on here by hand because this request passes false for
                // the dialog; onFinally switches it off.
                swipe_refresh.isRefreshing = true
                getDetailsData(false)
            }

        })
        LoadUtils.refresh(
            this, swipe_refresh,
            object : LoadUtils.WindowCallBack {
                override fun doWork() {//正在刷新控制接口请求
                    pageNum = 1
                    getDetailsData(true)
                }
            })
        LoadUtils.loading(
            this, swipe_refresh, recycle_list, false,
            object : LoadUtils.WindowCallBack {
                override fun doWork() {
                    //正在加载控制接口请求
                    if (!isLoadingMore) {
                        isLoadingMore = true
                        pageNum += 1
                        getDetailsData(false)
                    }
                }
            })
        //适配器
        mAdapter = SlimAdapter.create()
            .register<PayDetailsM.DataBean>(R.layout.item_details) { bean, injector ->
                injector.text(R.id.tv_detail_title, bean.tradeInfo)
                injector.text(R.id.tv_details_time, bean.createTime)
                injector.with(R.id.tv_details_money, IViewInjector.Action<TextView> { moneyView ->
                    if (bean.changeBalance == "1") {
                        moneyView.setTextColor(resources.getColor(R.color.black))
                        moneyView.text = "-" + ToolUtils.toTwoDecimals(bean.tradePrice)
                    } else {
                        moneyView.setTextColor(resources.getColor(R.color.Color_E60112))
                        moneyView.text = "+" + ToolUtils.toTwoDecimals(bean.tradePrice)
                    }
                })
            }
            .attachTo(recycle_list)
        mAdapter.updateData(mData).notifyDataSetChanged()
    }

    //消费明细列表
    fun getDetailsData(dialog: Boolean) {
        val request = NoHttp.createStringRequest(BaseHttpIP.Tradedata, BaseHttpIP.POST)
        //请求头
        request.addHeader("Authorization", PreferencesUtils.getString(this, "token"))
        //请求参数
        request.add("changeBalance", changeBalance)
        // pageNum is read when the request is built, so callers reset it to 1 before calling.
        request.add("page", pageNum)
        CallServer.getRequestInstance().add(this, 0, request, object : CustomHttpListener(this, request, true, PayDetailsM::class.java) {

            override fun doWork(any: Any, isMainList: Boolean) {
                val m = any as PayDetailsM
                // With pageNum 1, every old row is dropped, including rows from another tab; with
                // pageNum 3, the new rows are appended after pages 1 and 2.
                if (pageNum == 1){//第一页清空数据
                    mData.clear()
                }
                mData.addAll(m.data)
                mAdapter.notifyDataSetChanged()
            }

            override fun onFinally(obj: JSONObject) {
                super.onFinally(obj)
                // These are reset here rather than in doWork, so a response with a code other than
                // "100" also stops the spinner and releases load-more.
                swipe_refresh.isRefreshing = false
                isLoadingMore = false
                //数据为空的情况
                if (mData.isEmpty()){
                    empty_view.visibility = View.VISIBLE
                    recycle_list.visibility = View.GONE
                }else{
                    empty_view.visibility = View.GONE
                    recycle_list.visibility = View.VISIBLE
                }
                // A failed page is asked for again by the next load-more.
                if ("100" != obj.getString("code") && pageNum > 1) pageNum--
                if ("100" != obj.getString("code")) {//失败消息弹出
                    ToastUtils.show(baseContext, obj.getString("message"))
                }
            }

        }, true, dialog)
    }


}
