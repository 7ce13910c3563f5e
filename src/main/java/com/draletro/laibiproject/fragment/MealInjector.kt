/*
 * Binds one dish row of the menu list to a DatasSBean. It fills the remaining count, name, trimmed
 * specs and chosen quantity, makes the dish image square and loads it, and picks the add icon from
 * buyed. The reduce and add buttons change data.num in place, rewrite tv_menu_num through the same
 * injector, and then call fragment.aboutChooseMenu so the fragment can react to the new choice.
 * The add path also checks the fragment's activity-price limit through isActivity,
 * isAllowChooseNum, maxCtn and buyCtn.
 */
package com.draletro.laibiproject.fragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.draletro.laibiproject.R
import com.draletro.laibiproject.model.MealListModel.DataBean.DatasSBean
import com.draletro.laibiproject.utils.ToastUtils
import com.draletro.laibiproject.utils.ToolUtils
import com.makeramen.roundedimageview.RoundedImageView

import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector

//  这个类 用来 主页 菜品 适配器 绑定
class MealInjector(val fragment: IndexFragment) : SlimInjector<DatasSBean> {
    /**
     * Each listener below captures this call's data and injector, so a tap changes only this
     * dish's count and text.
     */
    override fun onInject(data: DatasSBean, injector: IViewInjector<*>) {
        // Two actions are bound to imv_menu: MealImageAction here and the square-and-load action
        // below. A click on it opens the preview.
        injector.with<RoundedImageView>(R.id.imv_menu, MealImageAction(this, data))
            .text(R.id.tv_menu_havenum, "剩余" + data.sbuCtn + "份")
            .text(R.id.tv_menu_name, data.mealName)
            .text(R.id.tv_menu_intro, data.mealSpecs.trim())
            .text(R.id.tv_menu_num, data.num.toString())
            .clicked(R.id.tv_menu_num, MealAddNumClickListener(this, data, injector))
            .with(R.id.imv_menu, object : IViewInjector.Action<View> {
                override fun action(view: View) {
                    // 菜品 图片 正方形
                    val roundedImageView = view as RoundedImageView
                    var layoutParams = roundedImageView.layoutParams
                    // The cast requires the image's parent to be a LinearLayout, and any other
                    // parent type throws ClassCastException here.
                    layoutParams = layoutParams as LinearLayout.LayoutParams
                    // Copies the width into the height, so an image laid out 180 wide becomes 180
                    // by 180.
                    layoutParams.height = layoutParams.width
                    // The new height takes effect only when the params are assigned back, because
                    // changing the object's fields alone does not request a new layout.
                    roundedImageView.layoutParams = layoutParams

                    // 菜品 图片 设置
                    ToolUtils.setRoundedImageViewPic(
                        fragment.activity,
                        roundedImageView,
                        R.mipmap.mo_shangpin,
                        ToolUtils.getUrl(data.mealImg)
                    )
                }
            })
            .with(R.id.imv_jia, object : IViewInjector.Action<View> {
                override fun action(view: View) {
                    val imageView = view as ImageView
                    // buyed is compared with the string "1", and any other value, including empty,
                    // gets the grey icon; the add handler refuses the purchase in that same case.
                    if (data.buyed == "1") {
                        imageView.setBackgroundResource(R.mipmap.icon_add)
                    } else {
                        imageView.setBackgroundResource(R.mipmap.icon_grey_add)
                    }
                }
            })
            .clicked(R.id.li_reduce, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var num = data.num
                    // The floor keeps num from going below zero, so at 0 a tap leaves it at 0 but
                    // still rewrites the text and calls aboutChooseMenu.
                    if (num >= 1) {
                        num -= 1
                    }
                    data.num = num
                    injector.text(R.id.tv_menu_num, data.num.toString())
                    fragment.aboutChooseMenu()
                }
            })
            .clicked(R.id.li_add, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (data.buyed == "1") {
                        var num = data.num
                        // 有限制最大值
                        val sbuCtnStr = data.sbuCtn
                        // If sbuCtn is empty there is no ceiling to check and num is not raised at
                        // all. With sbuCtn "3" and num 2 it becomes 3, and at 3 it stays 3.
                        if (sbuCtnStr.isNotEmpty()) {
                            val sbuCtn = sbuCtnStr.toInt()
                            if (num < sbuCtn) {
                                num += 1
                            }
                        }

                        // 限制购买数量
                        val fillChoose = data.week
                        // The candidate num is worked out first and stored only if the price check
                        // allows it, so a refused tap leaves data.num unchanged.
                        val isActivity = fragment.isActivity(fillChoose)
                        if (isActivity) { // 活动价
                            // 限量提示
                            if (fragment.isAllowChooseNum(1)) {
                                data.num = num
                                injector.text(R.id.tv_menu_num, data.num.toString())
                            } else {
                                // The toast shows the remaining allowance as maxCtn minus buyCtn,
                                // so 5 minus 3 shows 2.
                                ToastUtils.show(
                                    fragment.activity,
                                    "该活动价您最多只能选择" + (fragment.maxCtn - fragment.buyCtn) + "份菜品！"
                                )
                            }
                        } else {
                            data.num = num
                            injector.text(R.id.tv_menu_num, data.num.toString())
                        }
                    } else {
                        ToastUtils.show(fragment.activity, "该商品暂不可购买！")
                    }
                    // Runs after every add tap, whether the count went up, was capped or was
                    // refused.
                    fragment.aboutChooseMenu()
                }
            })
            .clicked(R.id.imv_menu, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    fragment.YuLanPic(ToolUtils.getUrl(data.mealImg))
                }
            })
    }
}
