/*
 * Sizes a banner inside a slim-adapter row and fills it with the fragment's slider images. The
 * banner is the screen width less 30dp, and its height is half that width, so it keeps a 2:1
 * shape. Tapping a slider whose jumpType is "3" opens SliderDetailsActivity with that slider's
 * sliderId.
 */
package com.draletro.laibiproject.fragment

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.example.library.banner.RecyclerViewBannerBase
import com.example.library.banner.roundslider.RecyclerViewBannerNormal
import com.draletro.laibiproject.activity.SliderDetailsActivity
import com.draletro.laibiproject.utils.DensityUtil
import com.draletro.laibiproject.utils.ScreenUtils
import com.draletro.laibiproject.utils.ToolUtils
import net.idik.lib.slimadapter.viewinjector.IViewInjector

class BannerInjector(private val holder: InitTitleHolder) : IViewInjector.Action<View> {
    override fun action(view: View) {
        // The cast needs the injected view to be a RecyclerViewBannerNormal; any other view throws
        // ClassCastException.
        action(view as RecyclerViewBannerNormal)
    }

    fun action(view: RecyclerViewBannerNormal) {
        // The params are cast to LinearLayout.LayoutParams, so the banner must sit inside a
        // LinearLayout.
        var layoutParams = view.layoutParams as LinearLayout.LayoutParams
        layoutParams.width = ScreenUtils.getWidth(holder.fragment.context) - DensityUtil.dp2px(30f)
        // If the screen is 1080 px and 30dp converts to 90 px, the width is 990 and the integer
        // height is 495.
        layoutParams.height = layoutParams.width / 2
        view.layoutParams = layoutParams
        val arrayList = ArrayList<String>()
        // URLs keep the order of dataSlider, so banner position i maps back to dataSlider[i] in
        // the click handler.
        for (bean in holder.fragment.dataSlider) {
            arrayList.add(ToolUtils.getUrl(bean.sliderImg))
        }
        view.initBannerImageView(arrayList, object : RecyclerViewBannerBase.OnBannerItemClickListener {
            override fun onItemClick(position: Int) {
                // Sliders with any other jump type do nothing when tapped.
                if (holder.fragment.dataSlider[position].jumpType == "3") {
                    holder.fragment.startActivity(Intent(holder.fragment.activity, SliderDetailsActivity::class.java).putExtra("id", holder.fragment.dataSlider[position].sliderId))
                }
            }
        })
        view.setShowIndicator(true)
    }
}
