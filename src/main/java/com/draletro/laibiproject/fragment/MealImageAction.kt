/*
 * Sizes a meal image to half of the screen width minus 40dp and loads it. Example: a 1080px screen
 * where 40dp is 120px gives (1080 - 120) / 2 = 480px. The cast needs the image's parent to be a
 * LinearLayout. The picture comes from datas.mealImg, passed with R.mipmap.mo_banner.
 */
package com.draletro.laibiproject.fragment

import android.annotation.SuppressLint
import android.widget.LinearLayout
import com.draletro.laibiproject.R
import com.draletro.laibiproject.model.MealListModel
import com.draletro.laibiproject.utils.DensityUtil
import com.draletro.laibiproject.utils.ScreenUtils
import com.draletro.laibiproject.utils.ToolUtils
import com.makeramen.roundedimageview.RoundedImageView
import net.idik.lib.slimadapter.viewinjector.IViewInjector

class MealImageAction(private val mealInjector: MealInjector, private val datas: MealListModel.DataBean.DatasSBean) : IViewInjector.Action<RoundedImageView> {
    @SuppressLint("RtlHardcoded")
    override fun action(view: RoundedImageView) {
        val params = view.layoutParams as LinearLayout.LayoutParams
        params.width = (ScreenUtils.getWidth(mealInjector.fragment.activity) - DensityUtil.dp2px(40)) / 2
        view.layoutParams = params
        ToolUtils.setRoundedImageViewPic(mealInjector.fragment.activity, view, R.mipmap.mo_banner, datas.mealImg)
    }
}
