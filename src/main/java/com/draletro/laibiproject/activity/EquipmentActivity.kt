/*
 * Shows a searchable list of stores fetched from the server and lets the user either pick one or
 * navigate to it. onCreate builds the list and its adapter in initView, wires the search box in
 * init_Listener, then calls getDeviceData for the first load. getDeviceData posts location, city
 * and keyword, and refills the shared mData list that the inherited mAdapter is bound to. Tapping
 * a store posts a PayEven carrying its deviceId over EventBus and closes the screen. The adapter
 * must exist before any response arrives, because the response callback calls
 * mAdapter.notifyDataSetChanged.
 */
package com.draletro.laibiproject.activity

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.draletro.laibiproject.R
import com.draletro.laibiproject.base.BaseActivity
import com.draletro.laibiproject.event.PayEven
import com.draletro.laibiproject.model.DeviceModel
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.nohttp.CallServer
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.LoadUtils
import com.draletro.laibiproject.utils.MapUtil
import com.draletro.laibiproject.utils.PopupWindowdaohangUtils
import com.draletro.laibiproject.utils.PreferencesUtils
import com.draletro.laibiproject.utils.ToastUtils
import com.draletro.laibiproject.utils.ToolUtils
import com.meida.base.showToast
import com.yolanda.nohttp.NoHttp

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_equipment.*

import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 门店列表
 */
class EquipmentActivity:BaseActivity() {

    /**
     * Holds the stores bound to the adapter. Each response clears this list and refills it in
     * place, so the adapter always sees the same instance.
     */
    var mData= ArrayList<DeviceModel.DataBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_equipment)
        changeTitle("门店列表")
        // initView runs before the first fetch so that mAdapter is already attached when the
        // response callback uses it.
        initView()
        init_Listener()
        getDeviceData(true)
    }

    fun initView() {
        LoadUtils.loading(this,swipe_refresh,recycle_list,false,object :LoadUtils.WindowCallBack{
            override fun doWork() {
            }
        })
        // Pull-to-refresh reloads using whatever keyword is currently in the search box.
        LoadUtils.refresh(this,swipe_refresh,object :LoadUtils.WindowCallBack{
            override fun doWork() {
                getDeviceData(true)
            }
        })
        mAdapter=SlimAdapter.create().register(R.layout.item_store, object :SlimInjector<DeviceModel.DataBean>{
            override fun onInject(data: DeviceModel.DataBean, injector: IViewInjector<out IViewInjector<*>>) {
                //店铺信息
                injector.text(R.id.tv_store_equipmentnum,"网点编号："+data.deviceNo)
                        .text(R.id.tv_store_equipmentaddress,data.address)
                //导航距离
                if (data.distance.length>0)
                injector.text(R.id.tv_store_daohang,ToolUtils.toTwoDecimals((data.distance.toDouble()/1000).toString())+"km")
                //选中门店后通知首页刷新
                injector.clicked(R.id.li_store_shebei, View.OnClickListener {
                    // Sends the chosen deviceId to listeners before finishing, so the receiver
                    // gets it while this screen closes.
                    EventBus.getDefault().post(PayEven("刷新首页",data.deviceId))
                    finish()
                })
                //导航
                injector.clicked(R.id.tv_store_daohang, View.OnClickListener {
                    // The chooser opens only if at least one of the three map apps is installed.
                    // Each tag still checks its own app, because the user may pick one that is
                    // absent.
                    if (MapUtil.isTencentMapInstalled()||MapUtil.isGdMapInstalled()||MapUtil.isBaiduMapInstalled()){
                        PopupWindowdaohangUtils.getInstance().getShareDialog(this@EquipmentActivity,object :PopupWindowdaohangUtils.PopupYearWindowCallBack{
                            override fun doWork(tag: Int) {
                                when(tag){
                                    1->{
                                        if (MapUtil.isTencentMapInstalled()){
                                            // The origin is passed as 0.0, 0.0 with no name, and
                                            // the destination coordinates are parsed from the
                                            // store's lat/lng strings.
                                            MapUtil.openTencentMap(getBaseContext(),0.0,0.0,null,data.lat.toDouble(),data.lng.toDouble(),data.address)
                                        }else{
                                            ToastUtils.show(getBaseContext(),"尚未安装腾讯地图")
                                        }
                                    }
                                    2->{
                                        if (MapUtil.isGdMapInstalled()){
                                            MapUtil.openGaoDeNavi(getBaseContext(),0.0,0.0,null,data.lat.toDouble(),data.lng.toDouble(),data.address)
                                        }else{
                                            ToastUtils.show(getBaseContext(),"尚未安装高德地图")
                                        }
                                    }
                                    3->{
                                        if (MapUtil.isBaiduMapInstalled()){
                                            MapUtil.openBaiDuNavi(getBaseContext(),0.0,0.0,null,data.lat.toDouble(),data.lng.toDouble(),data.address)
                                        }else{
                                            ToastUtils.show(getBaseContext(),"尚未安装百度地图")
                                        }
                                    }
                                }
                            }
                        })
                    }else{
                        ToastUtils.show(baseContext,"暂未找到任何地图软件！")
                    }

                })
            }

        }).attachTo(recycle_list)
        // Binds the list while it is still empty; getDeviceData fills it later.
        mAdapter.updateData(mData).notifyDataSetChanged()

    }

    override fun init_Listener() {
        super.init_Listener()
        // The activity itself acts as the text watcher; see onTextChanged below.
        ed_searchstore.addTextChangedListener(this)
        tv_search.setOnClickListener(View.OnClickListener {
            if (TextUtils.isEmpty(ed_searchstore.text.toString())){
                showToast("请输入网点编号或地址")
            }else{
                getDeviceData(true)
            }
        })
        ToolUtils.setEditTextInhibitInputSpeChat(ed_searchstore)

        //屏蔽表情和空格输入
        var inputFilter: InputFilter = object :InputFilter {
            // Matches surrogate pairs in two emoji ranges and single characters from U+2600 to
            // U+27FF.
            internal var emoji : Pattern= Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",Pattern.UNICODE_CASE or Pattern.CASE_INSENSITIVE)
            // Returning "" discards the inserted text and null keeps it unchanged. Only an
            // insertion that is exactly one space is dropped, so pasted text that contains spaces
            // still passes.
            override fun filter(charSequence: CharSequence, start: Int, end: Int, spanned: Spanned, dstart: Int, dend: Int): CharSequence? {
                var matcher=emoji.matcher(charSequence)
                if (matcher.find()==true){
                    ToastUtils.show(baseContext, "不支持输入表情")
                    return ""
                }
                if (charSequence.equals(" ")) {
                    return "";
                }
                return null
            }
        }
        // setFilters replaces the field's whole filter array with the emoji/space filter plus a
        // limit of 20 characters.
        ed_searchstore.setFilters(arrayOf(inputFilter, InputFilter.LengthFilter(20)))

        ed_searchstore.setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId==EditorInfo.IME_ACTION_SEARCH){
                    var imm=ed_searchstore.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Hides the keyboard before running the same empty check as the search button.
                    imm.hideSoftInputFromWindow(baseContext.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    if (TextUtils.isEmpty(ed_searchstore.text.toString())){
                        showToast("请输入网点编号或地址")
                    }else{
                        getDeviceData(true)
                    }
                }
                // Returning false lets the default editor-action handling continue after the
                // search.
                return false
            }

        })
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        super.onTextChanged(text, start, before, count)
        // Clearing the box reloads the unfiltered list, since the keyword sent is then empty.
        // text!! assumes the callback never passes null.
        if (text!!.length==0){
            getDeviceData(true)
        }
    }

    //获取设备列表信息
    fun getDeviceData(isfirst:Boolean){
        // The token from preferences goes in the Authorization header. lng, lat and city come from
        // the inherited GetString, and keyWord is the box's current text.
        var request= NoHttp.createStringRequest(BaseHttpIP.IndexDeviceS, BaseHttpIP.POST)
        request.addHeader("Authorization",PreferencesUtils.getString(baseContext,"token"))
        request.add("lng",GetString("lng"))
        request.add("lat",GetString("lat"))
        request.add("city",GetString("city"))
        request.add("keyWord",ed_searchstore.text.toString())
        CallServer.getRequestInstance().add(baseContext,0,request,object :CustomHttpListener(baseContext,request,true,DeviceModel::class.java){
            override fun doWork(any: Any, isOne: Boolean) {
                var model= any as DeviceModel
                // The previous results are fully replaced, not appended to, so a search always
                // shows only its own matches.
                mData.clear()
                mData.addAll(model.data)
                mAdapter.notifyDataSetChanged()
            }

            // Switches between the list and the empty view based on mData after the request, then
            // stops the refresh spinner. Any code other than "100" has its message shown as a
            // toast.
            override fun onFinally(jsonObject: JSONObject) {
                super.onFinally(jsonObject)
                if (mData.isEmpty()){
                    recycle_list.visibility= View.GONE
                    empty_view.visibility= View.VISIBLE
                    empty_hint.text="暂无门店信息~"
                }else{
                    recycle_list.visibility= View.VISIBLE
                    empty_view.visibility= View.GONE
                }
                swipe_refresh.isRefreshing=false
                if ("100" != jsonObject.getString("code")) {
                    ToastUtils.show(baseContext,jsonObject.getString("message"))
                }
            }
        },true,isfirst)
    }

}
