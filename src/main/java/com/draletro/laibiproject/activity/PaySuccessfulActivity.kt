/*
 * After a payment, waits one second and then shows a delivery popup with the deliverySum and
 * orders extras, but only when Params.IsCZ is false. Choosing option 1 opens
 * DeliveryAddressActivity with both values; any other choice pops this screen and
 * SureOrderActivity off the activity stack and finishes.
 */
package com.draletro.laibiproject.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message

import com.draletro.laibiproject.R
import com.draletro.laibiproject.base.BaseActivity
import com.draletro.laibiproject.utils.ActivityStack
import com.draletro.laibiproject.utils.Params
import com.draletro.laibiproject.utils.PopupWindowpeisongUtils

/*
支付成功弹窗
 */
class PaySuccessfulActivity : BaseActivity() {
    var orders: String = ""
    var deliverySum: String = ""
    /**
     * The handler runs on the main thread after the delay, so the extras read in onCreate are
     * already in the fields it passes on.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            //支付成功
            PopupWindowpeisongUtils.getInstance().getShareDialog(
                this@PaySuccessfulActivity, deliverySum,
                object : PopupWindowpeisongUtils.PopupYearWindowCallBack {
                    override fun doWork(position: Int) {
                        if (position == 1) {
                            this@PaySuccessfulActivity.startActivity(
                                Intent(
                                    this@PaySuccessfulActivity, DeliveryAddressActivity::class.java
                                )
                                    .putExtra("orders", orders)
                                    .putExtra("deliverySum", deliverySum)
                            )
                        } else {
                            ActivityStack.getScreenManager().popActivities(PaySuccessfulActivity::class.java,
                                SureOrderActivity::class.java)
                            this@PaySuccessfulActivity.finish()
                        }
                    }

                })
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_successful)
        changeTitle("支付成功")
        deliverySum = intent.getStringExtra("deliverySum")
        orders = intent.getStringExtra("orders")
        if (Params.IsCZ == false) {
            // The what value 0 is never checked; any message shows the popup.
            handler.sendEmptyMessageDelayed(0, 1000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the delayed message so the popup is never built for a destroyed activity that was
        // closed within the first second.
        handler.removeCallbacksAndMessages(null)
    }
}
