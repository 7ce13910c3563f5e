/*
 * Handles the amount chosen in the recharge popup. It stores that option's id and money on the
 * activity, then opens a bottom dialog where row 0 selects Alipay (payType 1) and row 1 selects
 * WeChat (payType 2); either choice then requests the pay order.
 */
package com.draletro.laibiproject.activity

import com.draletro.laibiproject.utils.PopupWindowChongZhiUtils
import com.draletro.laibiproject.utils.PopupWindowCommonBottomUtils

class ChongZhiDoWorkCallback(private val listener: ChongZhiHttpListener) : PopupWindowChongZhiUtils.PopupYearWindowCallBack {
    override fun doWork(id: String, money: String) {

        // These fields must be set before getChongZhiPayData runs, because it sends them as the
        // amountId and amount request parameters.
        listener.activity.amountId=id
        listener.activity.amount=money
        PopupWindowCommonBottomUtils.getInstance().getCommonDialog(listener.activity,4,object : PopupWindowCommonBottomUtils.PopupYearWindowCallBack {
            override fun doWork(position: Int) {
                if (position==0) {
                    //支付宝
                    listener.activity.payType=1
                    listener.activity.getChongZhiPayData()
                } else if (position==1) {
                    //微信
                    listener.activity.payType=2
                    listener.activity.getChongZhiPayData()
                }
            }
            override fun doBack() {
            }
        })
    }
}
