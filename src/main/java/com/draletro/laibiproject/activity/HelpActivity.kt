/*
 * Shows a list of help topics fetched from the server and opens each one in WebviewActivity.
 * getData posts a fixed code, and its doWork refills mData. init_title attaches a SlimAdapter to
 * the RecyclerView over that same list, so the later notifyDataSetChanged redraws the fetched
 * rows. Each row shows htmlTitle and forwards htmlTitle and htmlCode as the title and code extras.
 */
package com.draletro.laibiproject.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.draletro.laibiproject.R
import com.draletro.laibiproject.base.BaseActivity
import com.draletro.laibiproject.model.HtmlListM
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.nohttp.CallServer
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.LoadUtils
import com.draletro.laibiproject.utils.PreferencesUtils
import com.yolanda.nohttp.NoHttp
import com.yolanda.nohttp.rest.Request
import net.idik.lib.slimadapter.SlimAdapter

/**
 * 帮助中心
 */
class HelpActivity:BaseActivity(){

    var mTitles: Array<String> = arrayOf(
            "新手指南","如何订餐","如何取餐","充值问题","配送问题","其他问题"
    )
    var mData: ArrayList<HtmlListM.DataBean> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        changeTitle("帮助中心")
        getData()
    }

    override fun init_title() {
        super.init_title()
        LoadUtils.loading(this,null,findViewById<RecyclerView>(R.id.recycle_listhelp),false, object : LoadUtils.WindowCallBack {
            override fun doWork() {
            }
        } )
        // Each row binds one HtmlListM.DataBean, and tapping anywhere on the row container, not
        // only the text, starts the web page screen.
        mAdapter = SlimAdapter.create().register<HtmlListM.DataBean>(R.layout.item_help) { bean, injector ->
            injector.text(R.id.tv_item_help,bean.htmlTitle)
              .clicked(R.id.li_item_help, View.OnClickListener {
                  startActivity(Intent(this@HelpActivity, WebviewActivity::class.java)

                      .putExtra("title",bean.htmlTitle).putExtra("code",bean.htmlCode))
              })
        }.attachTo(findViewById<RecyclerView>(R.id.recycle_listhelp))
        // updateData is given mData itself, so later in-place changes to mData are what the
        // adapter shows after a notify.
        mAdapter.updateData(mData).notifyDataSetChanged()
    }
    override fun  getData() {
        val request: Request<String> = NoHttp.createStringRequest(BaseHttpIP.SyshtmlInfoList, BaseHttpIP.POST)
        request.addHeader("Authorization",PreferencesUtils.getString(this,"token"))
        request.add("code","bzzx")
        CallServer.getRequestInstance().add(this, 0,request, object : CustomHttpListener(this,request,true,HtmlListM::class.java){
            override fun doWork(any: Any, isOne: Boolean) { val data = any as HtmlListM
                // Clearing before addAll keeps a repeated load from duplicating rows.
                mData.clear()
                mData.addAll(data.data)
                mAdapter.notifyDataSetChanged()
            }

        }, true, true)
    }

}
