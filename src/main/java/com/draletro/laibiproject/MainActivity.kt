/*
 * Drives the main screen. Four bottom radio buttons swap fragments in one container through a
 * FragmentPagerAdapter that is addressed by button id, and the stored user type decides which of
 * two buttons is shown. onCreate also starts a repeating AMap location client, whose listener
 * writes latitude, longitude and city into stored strings. It then runs a POST version check whose
 * JSON reply becomes an update dialog. The back key goes through a two-press exit.
 */
package com.draletro.laibiproject

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.google.gson.Gson
import com.draletro.laibiproject.base.BaseActivity
import com.draletro.laibiproject.fragment.ChongZhiFragment
import com.draletro.laibiproject.fragment.IndexFragment
import com.draletro.laibiproject.fragment.MineFragment
import com.draletro.laibiproject.fragment.SeconedFragment
import com.draletro.laibiproject.model.VersionM
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.utils.OkGoUpdateHttpUtil
import com.draletro.laibiproject.utils.Params
import com.draletro.laibiproject.utils.SystemBarTintManager
import com.draletro.laibiproject.utils.ToolUtils
import com.vector.update_app.UpdateAppBean
import com.vector.update_app.UpdateAppManager
import com.vector.update_app.UpdateCallback
import com.vector.update_app.listener.ExceptionHandler
import com.vector.update_app.listener.IUpdateDialogFragmentListener

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import org.json.JSONException

class MainActivity : BaseActivity() {
    /**
     * Holds the forceUpdate value from the last parsed version reply; it stays 0 until parseJson
     * runs.
     */
    var forceUpdate: Int = 0
    private lateinit var fragment: Fragment

    //声明AMapLocationClient类对象
    private var locationClient: AMapLocationClient? = null

    //声明AMapLocationClientOption对象
    private val locationOption = getDefaultOption()

    /**
     * Receives each fix from the client started in initLocation. A latitude of exactly 0.0 counts
     * as a failed fix and is replaced by the Params defaults with the city 深圳市. A null location
     * writes nothing, so earlier stored values remain. Example: a fix at latitude 22.54 stores lat
     * "22.54" together with its longitude and city.
     */
    var locationListener =
        AMapLocationListener { loc ->
            if (null != loc) {
                if(loc.latitude!=0.0){
                    putString("lat", loc.latitude.toString())
                    putString("lng", loc.longitude.toString())
                    putString("city", loc.city)
                    Log.i("高德定位", "定位成功" + loc.latitude)
                }else{
                    putString("lat", Params.molat.toString())
                    putString("lng", Params.molon.toString())
                    putString("city", "深圳市")
                    Log.i("高德定位", "定位失败，loc is null")
                }

            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setToolbarVisibility(false);
        init_Listener()
        initSystemBar()
        initLocation()
        updateDiy()
    }

    /**
     * The client gets the application context rather than the activity. setLocationOption is
     * called twice, and the second call, with the field built at construction, is the one in
     * effect. With isOnceLocation false and a 30000 ms interval, fixes keep arriving until
     * onDestroy stops the client.
     */
    fun initLocation() {
        //初始化client
        locationClient = AMapLocationClient(this.applicationContext)
        // 设置定位参数
        locationClient!!.setLocationOption(getDefaultOption())
        // 设置定位监听
        locationClient!!.setLocationListener(locationListener)
        //设置定位参数
        locationClient!!.setLocationOption(locationOption)
        // 开始定位，每隔固定时间会发起一次定位请求
        locationClient!!.startLocation()
    }

    //默认的定位参数
    private fun getDefaultOption(): AMapLocationClientOption {
        val mOption =
            AMapLocationClientOption()
        mOption.locationMode =
            AMapLocationClientOption.AMapLocationMode.Hight_Accuracy //设置定位模式为高精度模式
        mOption.isGpsFirst = false //设置是否gps优先
        mOption.httpTimeOut = 30000 //设置网络请求超时时间
        // 30000 ms gives a new fix roughly every 30 s; the same figure serves as the network
        // timeout above.
        mOption.interval = 30000 //设置定位间隔
        mOption.isNeedAddress = true //设置是否返回逆地理地址信息
        mOption.isOnceLocation = false //设置是否单次定位
        mOption.isOnceLocationLatest = false //设置是否等待wifi刷新
        // This is a static setter, so the HTTP protocol applies to every location client in the
        // process, not just mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP) //设置网络请求的协议
        mOption.isSensorEnable = false //设置是否使用传感器
        mOption.isWifiScan = true //设置是否开启wifi扫描
        mOption.isLocationCacheEnable = true //设置是否使用缓存定位
        return mOption
    }


    /**
     * The activity is the checked-change listener for all four buttons; performClick checks rb_sy,
     * which fires onCheckedChanged and shows IndexFragment first.
     */
    override fun init_Listener() {
        (findViewById<RadioButton>(R.id.rb_sy)).setOnCheckedChangeListener(this)
        (findViewById<RadioButton>(R.id.rb_hx)).setOnCheckedChangeListener(this)
        (findViewById<RadioButton>(R.id.rb_mine)).setOnCheckedChangeListener(this)
        (findViewById<RadioButton>(R.id.rb_cz)).setOnCheckedChangeListener(this)
        (findViewById<RadioButton>(R.id.rb_sy)).performClick()

        // userType "1" shows rb_cz and hides rb_hx; any other value does the reverse.
        if(GetString("userType").equals("1")){
            (findViewById<RadioButton>(R.id.rb_hx)).visibility=View.GONE
            (findViewById<RadioButton>(R.id.rb_cz)).visibility=View.VISIBLE
        }else{
            (findViewById<RadioButton>(R.id.rb_hx)).visibility=View.VISIBLE
            (findViewById<RadioButton>(R.id.rb_cz)).visibility=View.GONE
        }

    }

    fun initSystemBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true)
        }

        val tintManager: SystemBarTintManager = SystemBarTintManager(this)
        tintManager.setStatusBarTintEnabled(false)
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun setTranslucentStatus(on: Boolean) {
        val win: Window = getWindow()
        val winParams: WindowManager.LayoutParams = win.getAttributes()
        val bits: Int = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        // Sets or clears only the translucent-status bit, leaving the other window flags as they
        // were, and the change takes effect once the params go back through setAttributes.
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        win.setAttributes(winParams)
    }

    /**
     * Only a call for a newly checked button acts; unchecking calls are ignored.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        super.onCheckedChanged(buttonView, isChecked)
        if (isChecked) {
            // The button id serves as the adapter position, so instantiateItem returns the
            // fragment already added for that id or creates one through getItem and queues it in a
            // transaction.
            fragment =
                mFragmentPagerAdapter.instantiateItem(
                    findViewById<FrameLayout>(R.id.fragment_container),
                    buttonView.id
                ) as Fragment
            // The position 0 does not pick anything; the fragment object passed becomes the
            // current item, and finishUpdate commits the queued transaction.
            mFragmentPagerAdapter.setPrimaryItem(
                findViewById<FrameLayout>(R.id.fragment_container),
                0,
                fragment
            )
            mFragmentPagerAdapter.finishUpdate(findViewById<FrameLayout>(R.id.fragment_container))
        }
    }


    /**
     * Items are keyed by radio button ids, not 0-based indexes, and an unknown id falls back to
     * IndexFragment; getCount is not consulted on this path.
     */
    private val mFragmentPagerAdapter: FragmentPagerAdapter =
        object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                var fragment: Fragment
                when (position) {
                    R.id.rb_cz -> {
                        fragment = ChongZhiFragment()
                    }
                    R.id.rb_hx -> {
                        fragment = SeconedFragment()
                    }
                    R.id.rb_mine -> {
                        fragment = MineFragment()
                    }
                    R.id.rb_sy -> {
                        fragment = IndexFragment()
                    }
                    else ->
                        fragment = IndexFragment()
                }
                return fragment
            }

            override fun getCount(): Int {
                return 3
            }
        }

    /**
     * Stops updates, then releases the client; the ?. calls skip both if initLocation never
     * created it.
     */
    override fun onDestroy() {
        super.onDestroy()
        locationClient?.stopLocation()
        locationClient?.onDestroy()
    }

    /**
     * True during the 2 s window after a first back press; reset from the timer thread.
     */
    private var isExit: Boolean? = false

    //事件处理
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Every key returns false without calling super.onKeyDown; the back key goes to
        // exitBy2Click.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                exitBy2Click()
            }
            else -> {
            }
        }
        return false
    }

    /**
     * Example: a press at 0 s sets isExit and shows the toast. A second press at 1.5 s calls
     * onBackPressed, while one at 2.5 s finds isExit reset and starts over. Each first press
     * starts its own Timer, which cancels itself after the reset.
     */
    private fun exitBy2Click() {
        if (isExit == false) {
            isExit = true // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
            val tExit = Timer()
            tExit.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false // 取消退出
                    tExit.cancel() // 结束计时线程
                }
            }, 2000) // 2秒后重置退出状态
        } else {
            onBackPressed()
        }
    }

    /**
     * POSTs verCode=android to BaseHttpIP.version through OkGoUpdateHttpUtil; the reply goes to
     * parseJson, and the download target is the external storage root.
     */
    fun updateDiy(){
        // 特殊使用，比如存在本地
        val sdcardPath: String? = Environment.getExternalStorageDirectory().getAbsolutePath()
        val params: MutableMap<String, String> = HashMap()
        params["verCode"] = "android"
        UpdateAppManager.Builder()
            //当前Activity
            .setActivity(this)
            //网络请求工具
            .setHttpManager(OkGoUpdateHttpUtil())
            //更新地址
            .setUpdateUrl(BaseHttpIP.version)
            //全局异常捕获
            .handleException(ExceptionHandler { e -> e.printStackTrace() })
            //设置请求方式为post
            .setPost(true)
            //post请求的参数
            .setParams(params)
            .setTopPic(R.mipmap.top_8)
            //为按钮，进度条设置颜色。
            .setThemeColor(-0x53a3)
            //设置apk下载路径
            .setTargetPath(sdcardPath)
            .setUpdateDialogFragmentListener(object : IUpdateDialogFragmentListener {
                // Cancelling the update prompt triggers no action here.
                override fun onUpdateNotifyDialogCancel(bean: UpdateAppBean?) {

                }
            })
            .build()
            .checkNewApp(object : UpdateCallback() {
                /**
                 * 解析json,自定义协议
                 *
                 * @param json 服务器返回的json
                 * @return UpdateAppBean
                 */
                override fun parseJson(json: String): UpdateAppBean {
                    // When a JSONException is caught, this bean is returned without the fields set
                    // below.
                    val updateAppBean =
                        UpdateAppBean()
                    try {
                        val bean = Gson().fromJson(
                            json,
                            VersionM::class.java
                        )
                        // Compares the installed version, read through baseContext, with the
                        // server's verNo; only a result of exactly 1 yields "Yes", and any other
                        // value yields "No".
                        val compare: Int = ToolUtils.compareVersions(ToolUtils.getVersion(baseContext), bean.data.verNo)
                        val update = if (compare == 1) "Yes" else "No"
                        forceUpdate = bean.data.forceUpdate

                        // A forceUpdate of 1 makes the update mandatory; any other value leaves it
                        // optional.
                        updateAppBean
                            //是否更新Yes,No
                            .setUpdate(update)
                            //新版本号
                            .setNewVersion(bean.data.verNo)
                            //下载地址
                            .setApkFileUrl(bean.data.verUrl)
                            //更新内容
                            .setUpdateLog(bean.data.verContent)
                            //是否强制更新
                            .setConstraint(bean.data.forceUpdate == 1)
                    } catch (exception: JSONException) {
                        exception.printStackTrace()
                    }

                    return updateAppBean
                }

                /**
                 * 有新版本
                 *
                 * @param updateApp        新版本信息
                 * @param updateAppManager app更新管理器
                 */
                override fun hasNewApp(
                    updateApp: UpdateAppBean,
                    updateAppManager: UpdateAppManager
                ) {
                    // Opening the update dialog is the only action on a new version; the request
                    // hooks below are empty.
                    updateAppManager.showDialogFragment()

                }

                /**
                 * 网路请求之前
                 */
                public override fun onBefore() {}

                /**
                 * 网路请求之后
                 */
                public override fun onAfter() {}

                /**
                 * 没有新版本
                 */
                public override fun noNewApp(error: String) {}
        })

}
}
