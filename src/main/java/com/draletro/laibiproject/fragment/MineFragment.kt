/*
 * Shows the user's own profile screen: it inflates the layout, opens one of four activities when a
 * row is tapped, and fills the avatar, nickname and mobile from a POST request sent with the saved
 * token. onViewCreated attaches the listeners and then makes the first load with the progress bar
 * shown. onResume loads again without the bar, so the data refreshes each time the fragment
 * returns. The response listener writes into the view only while the view exists, and it shows the
 * server's message when the code is not "100".
 */
package com.draletro.laibiproject.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.draletro.laibiproject.R
import com.draletro.laibiproject.base.BaseFragment
import com.draletro.laibiproject.model.UserMessModel
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.nohttp.CallServer
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.PreferencesUtils
import com.draletro.laibiproject.utils.ToastUtils
import com.draletro.laibiproject.utils.ToolUtils
import com.yolanda.nohttp.NoHttp
import com.yolanda.nohttp.rest.Request

import org.json.JSONObject

class MineFragment :BaseFragment(){
    var fragments = ArrayList<Fragment>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
       // attachToRoot is false because the fragment manager adds the returned view to the
       // container itself.
       return inflater.inflate(R.layout.fragment_mine,container,false)
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // The view is null before onCreateView and after onDestroyView, so this line does nothing
        // at those times.
        view?.visibility = if (menuVisible) View.VISIBLE else View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init_title()
        init_Listener()

        // onResume also runs right after the first onViewCreated, so the first display sends two
        // requests: this one with the bar and a second one without it.
        getUserrMessData(true)
    }

    override fun init_title() {
        super.init_title()

    }

    override fun onResume() {
        super.onResume()
        getUserrMessData(false)
    }
    fun init_Listener(){
        // requireView throws if there is no view, so these calls depend on being made from
        // onViewCreated. The fragment is the listener for all four rows, and onClick separates
        // them by id.
        requireView().findViewById<LinearLayout>(R.id.li_permess).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.li_mine_wallet).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.li_mine_order).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.li_mine_system).setOnClickListener(this)

    }

    override fun onClick(view: View?) {
        super.onClick(view)
        // A null view or an id not listed here matches no branch, so nothing is started.
        when(view?.id){
            R.id.li_permess-> {
                startActivity(
                    Intent(
                        activity,
                        com.draletro.laibiproject.activity.PerMessActivity::class.java
                    )
                )
            }
            R.id.li_mine_wallet-> {
                startActivity(
                    Intent(
                        activity,
                        com.draletro.laibiproject.activity.MyWalletActivity::class.java
                    )
                )
            }
            R.id.li_mine_order-> {
                startActivity(
                    Intent(
                        activity,
                        com.draletro.laibiproject.activity.MyOrderActivity::class.java
                    )
                )
            }
            R.id.li_mine_system-> {
                startActivity(
                    Intent(
                        activity,
                        com.draletro.laibiproject.activity.SystemActivity::class.java
                    )
                )
            }
        }
    }

    fun getUserrMessData(isShowBar:Boolean) {
        val request: Request<String> =
            NoHttp.createStringRequest(BaseHttpIP.UserMess, BaseHttpIP.POST);
        // The header value is whatever string is stored in preferences under "token".
        request.addHeader("Authorization", PreferencesUtils.getString(context, "token"))
        CallServer.getRequestInstance()
            .add(context, 0, request, object :
                CustomHttpListener(context, request, true, UserMessModel::class.java) {
                override fun doWork(obj: Any, isCache: Boolean) {
                    // The view is gone when the user left before the answer arrived.
                    if (view == null) return
                    // The cast depends on the listener having parsed the body into the
                    // UserMessModel class that was passed to its constructor.
                    var model = obj as UserMessModel
                    ToolUtils.setRoundedImageViewPic(activity, requireView().findViewById(R.id.imv_mine), R.mipmap.pic_ico084, model.data.avatar)
                    requireView().findViewById<TextView>(R.id.tv_mine_name).text=model.data.nickName
                    requireView().findViewById<TextView>(R.id.tv_mine_phone).text=model.data.mobile
                }

                override fun onFinally(jsonObject: JSONObject) {
                    super.onFinally(jsonObject)
                    // The code is compared as a string, so any value other than "100" shows the
                    // toast. org.json's getString throws if "code" or "message" is missing.
                    if ("100" != jsonObject.getString("code")) {
                        ToastUtils.show(
                            this@MineFragment.context,
                            jsonObject.getString("message")
                        )
                    }
                }
            }, true, isShowBar)
    }
}
