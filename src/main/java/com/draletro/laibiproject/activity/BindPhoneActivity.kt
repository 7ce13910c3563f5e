/*
 * Binds a phone number to a WEIXIN account while logging in. The get-code button sends the typed
 * number to getMobileData, which stores the returned data in mobile_Str and passes it to
 * getCodeData. getCodeData requests a BIND SMS code and starts the 60-second TimeCount. The bind
 * button runs getOtherData, which posts the intent's account extras with the typed phone and SMS
 * code to the login endpoint. On success it saves the session, sets IsLogin to 1, sets the JPush
 * alias and opens MainActivity, while every request shows the server message when the code is not
 * 100.
 */
package com.draletro.laibiproject.activity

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
import com.yolanda.nohttp.NoHttp

import kotlinx.android.synthetic.main.activity_bind_phone.*

import org.json.JSONObject

class BindPhoneActivity : BaseActivity() {
    /**
     * Created in init_Listener, so it is non-null once onCreate has run; getCodeData starts it
     * through a nullable call.
     */
    private var time: TimeCount? = null
    var mobile_Str = ""
    /**
     * Holds the server-issued code, which is read only to prefill the input in debug mode.
     */
    var YZM_Str= ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        changeTitle("绑定手机号")
        init_Listener()
    }

    override fun init_Listener() {
        tv_bind_get.setOnClickListener(this)
        tv_bind_serverxieyi.setOnClickListener(this)
        tv_bind_yinsi.setOnClickListener(this)
        tv_bind.setOnClickListener(this)//绑定
        // 60000 ms in total with 1000 ms ticks gives a one-minute lock before another code can be
        // requested.
        time = TimeCount((60 * 1000).toLong(), 1000)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_bind_get -> {
                // Emptiness is checked on trimmed text but length on untrimmed text, so spaces
                // count toward the 11-character minimum. For example, "138" is rejected.
                if (TextUtils.isEmpty(ed_bind_phone.text.toString().trim())) {
                    showToast("请输入手机号码")
                    return
                }
                if (ed_bind_phone.text.toString().length < 11) {
                    return showToast("请输入正确的手机号码")
                }
                getMobileData()
            }
            R.id.tv_bind_serverxieyi ->{
                startActivity(Intent(this,WebviewActivity::class.java)
                    .putExtra("title","用户服务协议").putExtra("code","yhxe"))
            }
            R.id.tv_bind_yinsi ->{
                startActivity(Intent(this,WebviewActivity::class.java)
                    .putExtra("title","隐私协议").putExtra("code","yszc"))
            }
            R.id.tv_bind ->{
                // Applies the same phone checks as the get-code branch, plus a non-empty code.
                if (TextUtils.isEmpty(ed_bind_phone.text.toString().trim())) {
                    showToast("请输入手机号码")
                    return
                }
                if (ed_bind_phone.text.toString().length < 11) {
                    return showToast("请输入正确的手机号码")
                }
                if(ed_bind_yzm.text.toString().isEmpty()){
                    return showToast("请输入验证码")
                }
                getOtherData()
            }
        }
    }
    fun getMobileData(){
        val req = NoHttp.createStringRequest(BaseHttpIP.getMobile, BaseHttpIP.POST)
        req.add("mobile",ed_bind_phone.text.toString())
        CallServer.getRequestInstance().add(
            baseContext,
            0,
            req,
            object : CustomHttpListener(baseContext, req, true, GetMobileModel::class.java) {
                override fun doWork(data: Any, isOne: Boolean) {
                    val mobileModel: GetMobileModel =data as GetMobileModel
                    // The number used for the SMS request is the one the server returns, not the
                    // text typed in the field.
                    mobile_Str = mobileModel.data
                    getCodeData()
                }

                override fun onFinally(obj: JSONObject) {
                    super.onFinally(obj)
                    // Any response code other than "100" shows the server's message.
                    if ("100" != obj.getString("code")) {
                        ToastUtils.show(baseContext, obj.getString("message"))
                    }
                }
            },
            true,
            true
        )
    }
    fun getCodeData(){
        val req = NoHttp.createStringRequest(BaseHttpIP.getCode, BaseHttpIP.POST)
        req.add("mobile",mobile_Str)
        req.add("useType","BIND")
        CallServer.getRequestInstance().add(
            baseContext,
            0,
            req,
            object : CustomHttpListener(baseContext, req, true, SMSCode::class.java) {
                override fun doWork(data: Any, isOne: Boolean) {
                    val sms: SMSCode =data as SMSCode
                    YZM_Str = sms.data.code
                    // In debug mode the received code is written into the input, so binding can go
                    // ahead without reading an SMS.
                    if (BaseHttpIP.DEBUG_MODE_LOG) {
                        ed_bind_yzm.setText(YZM_Str)
                    }
                    // The countdown starts only after a code has been returned, locking the get
                    // button for the next minute.
                    time?.start()

                }

                override fun onFinally(obj: JSONObject) {
                    super.onFinally(obj)
                    if ("100" != obj.getString("code")) {
                        ToastUtils.show(baseContext, obj.getString("message"))
                    }
                }
            },
            true,
            true
        )
    }
    fun getOtherData(){
        val req = NoHttp.createStringRequest(BaseHttpIP.login, BaseHttpIP.POST)
        req.add("accountType","WEIXIN")
        // Username, avatar and nickName come from extras supplied by whichever screen launched
        // this one.
        req.add("username",intent.getStringExtra("username"))
        req.add("avatar",intent.getStringExtra("avatar"))
        req.add("nickName",intent.getStringExtra("nickName"))
        req.add("smsCode",ed_bind_yzm.text.toString())
        req.add("mobile",ed_bind_phone.text.toString())
        req.add("password","123456")
        CallServer.getRequestInstance().add(
            baseContext,
            0,
            req,
            object : CustomHttpListener(baseContext, req, true, LoginModel::class.java) {
                override fun doWork(data: Any, isOne: Boolean) {
                    val loginModel =data as LoginModel
                    // Setting IsLogin to 1 below is the flag ADFlash_A reads to choose
                    // MainActivity over LoginActivity.
                    putString("token", loginModel.getData().getAccess_token())
                    putString("userId", loginModel.getData().getUserId())
                    putString("userType", loginModel.getData().getUserType())
                    putString("Tel", ed_bind_phone.text.toString())
                    putInt("IsLogin", 1)
                    // The login and binding screens are popped from the activity stack before
                    // MainActivity is started.
                    ActivityStack.getScreenManager().popActivities(LoginActivity::class.java, BindPhoneActivity::class.java);
                    // The JPush alias is the userId; the callback only logs the result code and
                    // alias.
                    JPushInterface.setAlias(this@BindPhoneActivity,
                        loginModel.getData().getUserId(),TagAliasCallback(){ code, alias, tags ->
                            Log.i("info",""+code+":"+alias)
                        }
                    )
                    startActivity(Intent(this@BindPhoneActivity, MainActivity::class.java))
                }
                override fun onFinally(obj: JSONObject) {
                    super.onFinally(obj)
                    if ("100" != obj.getString("code")) {
                        ToastUtils.show(baseContext, obj.getString("message"))
                    }
                }
            },
            true,
            true
        )
    }
    // 倒计时
    inner class TimeCount      // 参数依次为总时长和计时的时间间隔
        (millisInFuture: Long, countDownInterval: Long) :
            CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {                                    // 结束
            // Restores the button's label, clickability and color once the minute has passed.
            tv_bind_get.setText("获取验证码")
            tv_bind_get.isClickable=true
            tv_bind_get.setTextColor(resources.getColor(R.color.Color_FF2132))
        }

        override fun onTick(millisUntilFinished: Long) {             // 计时中
            // Each tick keeps the button unclickable and shows whole seconds left. For example,
            // 59500 ms remaining shows 59秒后重发.
            tv_bind_get.isClickable=false
            tv_bind_get.setTextColor(resources.getColor(R.color.tv_color80))
            tv_bind_get.text = (millisUntilFinished / 1000).toString() + "秒后重发"
        }
    }
}
