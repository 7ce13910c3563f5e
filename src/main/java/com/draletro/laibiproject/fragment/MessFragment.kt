/*
 * Shows one type of message as a pull-to-refresh list and opens a detail screen when an entry is
 * tapped. msgType is fixed when the fragment is built through inistance and is read back from the
 * arguments in onCreateView. onViewCreated then builds mAdapter in init_title before the first
 * getMessData call, whose listener needs mAdapter. Each fetch posts msgType with the stored token
 * and replaces mData with the returned rows. In onFinally it stops the refresh spinner and
 * switches between the list and the empty view.
 */
package com.draletro.laibiproject.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.draletro.laibiproject.R
import com.draletro.laibiproject.activity.MessDetailsActivity
import com.draletro.laibiproject.base.BaseFragment
import com.draletro.laibiproject.model.MessM
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.nohttp.CallServer
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.LoadUtils
import com.draletro.laibiproject.utils.PreferencesUtils
import com.draletro.laibiproject.utils.ToastUtils
import com.yolanda.nohttp.NoHttp

import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector

import org.json.JSONObject

class MessFragment : BaseFragment() {
    /**
     * Empty until set; it is sent as the request's msgType and chooses the title prefix, where
     * only "1" gets the first prefix.
     */
    var msgType = ""
    /**
     * Holds Any because the adapter registers layouts both for MessM.DataBean rows and for Int
     * separator lines.
     */
    var mData = java.util.ArrayList<Any>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val bundle = arguments
        // Read back from the arguments, which survive when the system recreates the fragment.
        if (bundle != null) msgType = bundle.getString("msgType", msgType)
        return inflater.inflate(R.layout.fragment_mess, container, false)
    }

    // 创建 Fragment 并 设置 消息类型
    fun inistance(msgType: String): MessFragment {
        // Called on an existing instance but returns a new fragment; msgType goes both into the
        // field and into the arguments, so it is still there when the fragment is recreated.
        val f = MessFragment()
        f.msgType = msgType
        f.arguments = Bundle().apply { putString("msgType", msgType) }
        return f
    }

    /**
     * Mirrors menu visibility onto the root view and hides it with GONE while it is not shown;
     * calls made before the view exists are ignored.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (this.view != null) {
            view!!.visibility = if (menuVisible) View.VISIBLE else View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init_title()
        getMessData(true)
    }

    override fun init_title() {
        super.init_title()

        LoadUtils.loading(
            activity,
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh),
            requireView().findViewById<RecyclerView>(R.id.recycle_list),
            false,
            object : LoadUtils.WindowCallBack {
                override fun doWork() {}
            })

        // A pull fetches the whole list again with loading set to true.
        LoadUtils.refresh(
            activity,
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh),
            object : LoadUtils.WindowCallBack {
                override fun doWork() {
                    getMessData(true)
                }
            })
        mAdapter = SlimAdapter.create()
            .register(R.layout.item_mess, object : SlimInjector<MessM.DataBean?> {
                override fun onInject(data: MessM.DataBean?, injector: IViewInjector<*>) {
                    // data is declared nullable but dereferenced with !!, so every item bound to
                    // this layout is expected to be non-null.
                    injector.text(R.id.tv_mess_time, data!!.createTime)
                    if (msgType == "1") {
                        injector.text(R.id.tv_mess_title, "【系统消息】" + data.msgTitle)
                    } else {
                        injector.text(R.id.tv_mess_title, "【推送消息】" + data.msgTitle)
                    }
                    // content is parsed as HTML, so markup in the message shows as styled text
                    // rather than as raw tags.
                    injector.text(R.id.tv_mess_mess, Html.fromHtml(data.content))
                    injector.clicked(R.id.li_mess, object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val intent =
                                Intent(activity, MessDetailsActivity::class.java)
                            // The detail screen receives msgId and rctn as extras under exactly
                            // these keys.
                            intent.putExtra("msgId", data.msgId).putExtra("rctn", data.rctn)
                            startActivity(intent)
                        }
                    })
                }
            })
            .register(R.layout.layout_line, object : SlimInjector<Int?> {
                // Separator rows have nothing to bind.
                override fun onInject(data: Int?, injector: IViewInjector<*>) {
                    // line
                }
            })
            .attachTo(requireView().findViewById<RecyclerView>(R.id.recycle_list))
        // Hands mData to the adapter; later fetches change mData in place and only call
        // notifyDataSetChanged.
        mAdapter.updateData(mData).notifyDataSetChanged()
    }

    fun getMessData(loading: Boolean) {
        val request = NoHttp.createStringRequest(BaseHttpIP.MessList, BaseHttpIP.POST)
        request.addHeader("Authorization", PreferencesUtils.getString(activity, "token"))
        request.add("msgType", msgType)
        CallServer.getRequestInstance().add(
            activity, 0, request, object : CustomHttpListener(
                activity,
                request,
                true,
                MessM::class.java
            ) {
                // Clears the list before adding, so each response replaces it instead of appending
                // to it.
                override fun doWork(data: Any, isOne: Boolean) {
                    val messm = data as MessM
                    mData.clear()
                    mData.addAll(messm.data)
                    mAdapter.notifyDataSetChanged()
                }

                override fun onFinally(obj: JSONObject) {
                    super.onFinally(obj)
                    // Ends the refresh state and then chooses between the list and the empty view
                    // by whether mData has any rows.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing =
                        false
                    isLoadingMore = false
                    if (mData.isEmpty()) {
                        requireView().findViewById<RecyclerView>(R.id.recycle_list).visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.empty_view).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.empty_hint).text = "暂无消息~"
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.recycle_list).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.empty_view).visibility =
                            View.GONE
                    }
                    // Any code other than "100" shows the server's message as a toast; the empty
                    // view above is set first either way.
                    if ("100" != obj.getString("code")) {
                        ToastUtils.show(activity, obj.getString("message"))
                    }
                }
            }, true, loading
        )
    }
}
