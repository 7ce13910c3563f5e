/*
 * Drives phone-number login with an SMS code, and WeChat login through the Umeng share SDK.
 * Getting a code takes two chained requests: getMobileData posts the typed number and stores the
 * server's returned mobile value, then getCodeData asks for a LOGIN code with that value and
 * starts the 60-second resend countdown. getLoginData posts the stored mobile value, the typed
 * number and the typed code. WeChat profile data from the auth callback goes to getOtherData,
 * which posts to the same login endpoint. Either successful login saves the token, user id, user
 * type and phone in preferences, then opens MainActivity.
 */
package com.draletro.laibiproject.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.View
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback
import com.draletro.laibiproject.MainActivity
import com.draletro.laibiproject.R
import com.draletro.laibiproject.base.BaseActivity
import com.draletro.laibiproject.model.GetMobileModel
import com.draletro.laibiproject.model.LoginModel
import com.draletro.laibiproject.model.SMSCode
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.nohttp.CallServer
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.ActivityStack
import com.draletro.laibiproject.utils.ToastUtils
import com.meida.base.showToast
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.yanzhenjie.permission.AndPermission
import com.yolanda.nohttp.NoHttp
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject

class LoginActivity : BaseActivity() {
    /**
     * Created in init. The WeChat click dereferences it with !!, so init must run before any
     * click, which onCreate guarantees.
     */
    private var mShareAPI: UMShareAPI? = null
    /**
     * Built in init_Listener. It starts only after a code request succeeds and is cancelled in
     * onDestroy.
     */
    private var time: TimeCount? = null
    /**
     * Holds the code returned by getCodeData. Login sends the text of the code field, not this
     * value.
     */
    var YZM_Str: String = ""
    /**
     * Set from the data of the getMobile response. getCodeData and getLoginData both send it as
     * "mobile", so phone login depends on an earlier successful code request in this activity.
     */
    var mobile_Str: String = ""
    /**
     * Set to WEIXIN on the WeChat click. Nothing in this class reads it.
     */
    var loginType: String = "MOBILE"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        changeTitle("登录")
        // init must come first because it creates mShareAPI and prefills the phone field.
        // init_Listener then creates the timer.
        init()
        init_Listener()
    }

    fun init() {
        mShareAPI = UMShareAPI.get(this)

        // Prefills the number that the last successful login stored under "Tel".
        if (GetString("Tel") != null) {
            ed_login_phone.setText(GetString("Tel"))
        }
        // 申请多个权限
        AndPermission.with(this)
                .permission(Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted {
                }.onDenied {
                }.start()
    }

    override fun init_Listener() {
        tv_login_get.setOnClickListener(this)
        tv_login.setOnClickListener(this)
        tv_login_serverxieyi.setOnClickListener(this)
        tv_login_yinsi.setOnClickListener(this)
        li_login_other.setOnClickListener(this)
        // Gives a 60000 ms countdown with a tick every 1000 ms. onTick disables the button, and
        // only onFinish re-enables it.
        time = TimeCount(60000, 1000)
    }

    private var umAuthListener: UMAuthListener = object : UMAuthListener {
        override fun onStart(platform: SHARE_MEDIA?) {
            //授权开始的回调
        }

        // Calls data!!, which throws if the SDK delivers a null map. Only WEIXIN results go on to
        // getOtherData; other platforms end here.
        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>?) {
            val buffer = StringBuffer()
            val set = data!!.keys
            for (key in set) {
                buffer.append("$key:${data[key]}    \n")
            }
            when (platform) {
                SHARE_MEDIA.WEIXIN ->  getOtherData(data)
            }

        }

        // Each of the three listed platforms gets its own toast. Any other platform is ignored
        // silently.
        override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
            when (platform) {
                SHARE_MEDIA.WEIXIN -> showToast("微信用户登录失败，请稍后再试 用户取消")
                SHARE_MEDIA.QQ -> showToast("QQ用户登录失败，请稍后再试 用户取消")
                SHARE_MEDIA.SINA -> showToast("微博用户登录失败，请稍后再试 用户取消")
            }
        }

        override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_login_get -> { //获取验证码
                var str: String = ed_login_phone.getText().toString();//str为获取的内容
                // Rejects a number that is empty after trimming. The length check below counts the
                // untrimmed text, spaces included, so 11 characters of any kind pass.
                if (TextUtils.isEmpty(str.trim())) {
                    showToast("请输入手机号码")
                    return
                }
                if (ed_login_phone.text.toString().length < 11) {
                    showToast("请输入正确的手机号码")
                    return
                }
                // Starts the getMobileData → getCodeData chain. The countdown begins only if that
                // chain succeeds.
                getMobileData()
            }

            R.id.tv_login -> { //登录
                var str: String = ed_login_phone.getText().toString()
                if (TextUtils.isEmpty(str.trim())) {
                    showToast("请输入手机号码")
                    return
                }
                if (ed_login_phone.text.toString().length < 11) {
                    showToast("请输入正确的手机号码")
                    return
                }
                // Uses the same checks as the code request. The login itself sends mobile_Str, not
                // only the field text.
                getLoginData()
            }
            R.id.tv_login_serverxieyi -> { //用户服务协议
                // Both agreement links open WebviewActivity with a title and a code extra. Only
                // these two extras differ between them.
                startActivity(
                        Intent(this@LoginActivity, WebviewActivity::class.java)
                                .putExtra("title","用户服务协议").putExtra("code","yhxe"))
            }
            R.id.tv_login_yinsi -> { //隐私协议
                startActivity(
                        Intent(this@LoginActivity, WebviewActivity::class.java)
                                .putExtra("title","隐私协议").putExtra("code","yszc"))
            }
            R.id.li_login_other -> { //微信
                loginType = "WEIXIN"
                // The result comes back through umAuthListener. That only works because
                // onActivityResult forwards results to UMShareAPI.
                mShareAPI!!.getPlatformInfo(this@LoginActivity, SHARE_MEDIA.WEIXIN, umAuthListener)
            }
        }
    }
    fun getMobileData() {
        val request = NoHttp.createStringRequest(BaseHttpIP.getMobile, BaseHttpIP.POST)
        request.add("mobile", ed_login_phone.getText().toString())
        CallServer.getRequestInstance().add(
            baseContext,
            0,
            request,
            object : CustomHttpListener(baseContext, request, true, GetMobileModel::class.java) {
                // Runs on a parsed GetMobileModel. It stores data and only then calls getCodeData,
                // so a code is never requested before a mobile value exists.
                override fun doWork(responseObject: Any, isCache: Boolean) {
                    var mobileModel: GetMobileModel = responseObject as GetMobileModel
                    mobile_Str = mobileModel.data
                    getCodeData()
                }
                // Shows the server's message whenever the response code is anything other than
                // "100". The same rule is repeated in every request below.
                override fun onFinally(jsonObject: JSONObject) {
                    super.onFinally(jsonObject)
                    if ("100" != jsonObject.getString("code")) {
                        ToastUtils.show(baseContext, jsonObject.getString("message"))
                    }
                }
            }, true, true
        )
    }
    /**
     * Sends the mobile value from getMobileData with useType LOGIN.
     */
    fun getCodeData() {
        val request = NoHttp.createStringRequest(BaseHttpIP.getCode, BaseHttpIP.POST)
        request.add("mobile", mobile_Str)
        request.add("useType", "LOGIN")
        CallServer.getRequestInstance().add(
            baseContext,
            0,
            request,
            object : CustomHttpListener(baseContext, request, true, SMSCode::class.java) {
                override fun doWork(responseObject: Any, isCache: Boolean) {
                    var codeM: SMSCode = responseObject as SMSCode
                    YZM_Str = codeM.data.code
                    if (BaseHttpIP.DEBUG_MODE_LOG) {
                        ed_login_yzm.setText(YZM_Str)
                    }
                    if (ed_login_phone.getText().toString() == "13000000000") {
                        ed_login_yzm.setText(YZM_Str)
                    }
                    // The timer exists once init_Listener has run. Starting it disables the button
                    // and begins the per-second label updates.
                    if(time!=null){
                        time!!.start() //开始计时
                    }
                }

                override fun onFinally(jsonObject: JSONObject) {
                    super.onFinally(jsonObject)
                    if ("100" != jsonObject.getString("code")) {
                        ToastUtils.show(baseContext, jsonObject.getString("message"))
                    }
                }
            }, true, true
        )
    }
    /**
     * Phone login uses accountType MOBILE, and the SMS code typed by the user goes in the password
     * parameter.
     */
    fun getLoginData() {
        val request = NoHttp.createStringRequest(BaseHttpIP.login, BaseHttpIP.POST)
        request.add("accountType", "MOBILE")
        request.add("mobile", mobile_Str)
        request.add("username", ed_login_phone.getText().toString())
        request.add("password", ed_login_yzm.getText().toString())
        CallServer.getRequestInstance().add(
            baseContext,
            0,
            request,
            object : CustomHttpListener(baseContext, request, true, LoginModel::class.java) {
                // Stores the session values in preferences and sets IsLogin to 1. Tel is stored so
                // the next visit can prefill the phone field.
                override fun doWork(responseObject: Any, isCache: Boolean) {
                    var loginModel: LoginModel = responseObject as LoginModel
                    putString("token", loginModel.data.access_token)
                    putString("userId", loginModel.data.userId)
                    putString("userType", loginModel.data.userType)
                    putString("Tel", ed_login_phone.getText().toString())
                    putInt("IsLogin", 1)
                    // Passes both LoginActivity and BindPhoneActivity to the screen manager before
                    // MainActivity starts.
                    ActivityStack.getScreenManager().popActivities(
                            LoginActivity::class.java,
                            BindPhoneActivity::class.java)
                    // Registers the user id as the JPush alias. The callback only logs the result
                    // code and alias.
                    JPushInterface.setAlias(this@LoginActivity, loginModel.data.userId,
                            TagAliasCallback { code, alias, tags ->
                                Log.i("JPushInterface", "$code:$alias") })
                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                }

                override fun onFinally(jsonObject: JSONObject) {
                    super.onFinally(jsonObject)
                    if ("100" != jsonObject.getString("code")) {
                        ToastUtils.show(baseContext, jsonObject.getString("message"))
                    }
                }
            }, true, true
        )
    }
    /**
     * Maps WeChat's uid to username, iconurl to avatar and name to nickName. A missing key yields
     * null for that parameter.
     */
    fun getOtherData(map: Map<String, String>) {
        val request = NoHttp.createStringRequest(BaseHttpIP.login, BaseHttpIP.POST)
        request.add("accountType", "WEIXIN")
        request.add("username", map["uid"])
        request.add("avatar", map["iconurl"])
        request.add("nickName", map["name"])
        CallServer.getRequestInstance().add(
            baseContext,
            0,
            request,
            object : CustomHttpListener(baseContext, request, true, LoginModel::class.java) {
                override fun doWork(responseObject: Any, isCache: Boolean) {
                    var loginModel: LoginModel = responseObject as LoginModel
                    putString("token", loginModel.data.access_token)
                    putString("userId", loginModel.data.userId)
                    putString("userType", loginModel.data.userType)
                    // Stores whatever the phone field holds, which may be empty or a prefilled
                    // number on a WeChat login.
                    putString("Tel", ed_login_phone.getText().toString())
                    putInt("IsLogin", 1)
                    // Unlike phone login, only LoginActivity is passed here, and no JPush alias is
                    // set.
                    ActivityStack.getScreenManager().popActivities(LoginActivity::class.java)
                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                }

                override fun onFinally(jsonObject: JSONObject) {
                    super.onFinally(jsonObject)
                    // Code "1003" opens BindPhoneActivity with the same WeChat identity, so
                    // binding continues there. This listener shows no toast for other error codes.
                    if ("1003" == jsonObject.getString("code")) {
                        startActivity(
                                Intent(this@LoginActivity, BindPhoneActivity::class.java)
                                        .putExtra("username", map["uid"])
                                        .putExtra("avatar", map["iconurl"])
                                        .putExtra("nickName", map["name"]))
                    }
                }
            }, true, true
        )
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results to Umeng. Without this, the WeChat auth callbacks in umAuthListener
        // would not fire.
        UMShareAPI.get(this@LoginActivity).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so onTick and onFinish cannot touch this activity's views after it
        // is destroyed.
        time?.cancel()
    }

    /**
     * Declared inner so it can reach the activity's views and resources.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Restores the label, makes the button clickable again and sets the Color_FF2132 color.
         */
        override fun onFinish() { // 计时完毕时触发
            tv_login_get.setText("获取验证码")
            tv_login_get.setClickable(true)
            tv_login_get.setTextColor(resources.getColor(R.color.Color_FF2132))
        }

        /**
         * Shows the whole seconds left by integer division. For example, 42700 ms remaining gives
         * 42700 / 1000 = 42.
         */
        override fun onTick(millisUntilFinished: Long) { // 计时过程显示
            tv_login_get.setClickable(false)
            tv_login_get.setTextColor(resources.getColor(R.color.tv_color80))
            tv_login_get.setText("" + millisUntilFinished / 1000 + "秒后重发")
        }
    }
}
