/*
 * Tapping opens ChongZhiHuoDongActivity with the fragment's deviceNum and activityId as extras.
 * Both values are read at click time.
 */
package com.draletro.laibiproject.fragment

import android.content.Intent
import android.view.View
import com.draletro.laibiproject.activity.ChongZhiHuoDongActivity

class RechargeClickListener(private val holder: InitTitleHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        holder.fragment.startActivity(Intent(holder.fragment.activity, ChongZhiHuoDongActivity::class.java).putExtra("deviceNum", holder.fragment.deviceNum).putExtra("id", holder.fragment.activityId))
    }
}
