/*
 * Lets the user enter a recipient name, phone number and detailed address for the order number
 * passed in through the "orders" intent extra. Tapping save validates the three fields in order
 * and, once all pass, getData posts them with the stored token to BaseHttpIP.UpdateAddress. When
 * the request succeeds, doWork passes this screen's class and PaySuccessfulActivity to
 * ActivityStack, then shows a success toast. onFinally shows the server's message whenever the
 * response code is not "100".
 */
package com.draletro.laibiproject.activity

import android.os.Bundle
import android.view.View

import com.draletro.laibiproject.R
import com.draletro.laibiproject.base.BaseActivity
import com.draletro.laibiproject.model.CommonM
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.nohttp.CallServer
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.ActivityStack
import com.draletro.laibiproject.utils.PreferencesUtils
import com.draletro.laibiproject.utils.ToastUtils
import com.yolanda.nohttp.NoHttp
import kotlinx.android.synthetic.main.activity_delivery.*

import org.json.JSONObject

class DeliveryAddressActivity : BaseActivity() {
    /**
     * Empty until onCreate fills it; getData sends it unchanged as the "orders" form field.
     */
    var orders = ""//订单号
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery)
        changeTitle("配送地址")
        // Read once here, so every save from this screen submits the same order number.
        orders = intent.getStringExtra("orders")
    }

    override fun init_Listener() {
        super.init_Listener()
        tv_save.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_save -> {//提交
                // Each check toasts and returns on the first failure, so getData runs only after
                // all four pass.
                if (ced_daddress_name.text.toString().isEmpty()) {
                    ToastUtils.show(this, "请填写收餐人姓名！")
                    return
                }
                if (ced_daddress_phone.text.toString().isEmpty()) {
                    ToastUtils.show(this, "请输入手机号！")
                    return
                }
                // Only lengths under 11 are rejected: a 10-digit entry stops here, while 11 or
                // more characters of any kind pass.
                if (ced_daddress_phone.text.toString().length < 11) {
                    ToastUtils.show(this, "请输入正确的手机号！")
                    return
                }
                if (ced_daddress_detailaddress.text.toString().isEmpty()) {
                    ToastUtils.show(this, "请输入详细地址！")
                    return
                }
                getData()
            }
        }
    }

    override fun getData() {
        val mRequest = NoHttp.createStringRequest(BaseHttpIP.UpdateAddress, BaseHttpIP.POST)
        // The saved token goes in the Authorization header; the form fields below are read from
        // the inputs at the moment of submitting.
        mRequest.addHeader("Authorization", PreferencesUtils.getString(this, "token"))
        mRequest.add("orders", orders)
        mRequest.add("dname", ced_daddress_name.text.toString())
        mRequest.add("dmobile", ced_daddress_phone.text.toString())
        mRequest.add("address", ced_daddress_detailaddress.text.toString())
        CallServer.getRequestInstance().add(
            this,
            0,
            mRequest,
            object : CustomHttpListener(this, mRequest, true, CommonM::class.java) {
                override fun doWork(data: Any, isOne: Boolean) {
                    data as CommonM
                    // Runs only for a successful response, after the body has been parsed into
                    // CommonM.
                    ActivityStack.getScreenManager().popActivities(
                        DeliveryAddressActivity::class.java,
                        PaySuccessfulActivity::class.java
                    )
                    ToastUtils.show(baseContext, "下单成功！")
                }

                override fun onFinally(obj: JSONObject) {
                    super.onFinally(obj)
                    // "100" counts as success; any other code shows the server's "message" text to
                    // the user.
                    if ("100" != obj.getString("code")) {
                        ToastUtils.show(this@DeliveryAddressActivity, obj.getString("message"))
                    }
                }
            },
            true,
            true
        )
    }
}
