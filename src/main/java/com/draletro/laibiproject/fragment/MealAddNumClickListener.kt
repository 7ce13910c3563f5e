/*
 * Handles a tap on a meal item's quantity control. Only items with buyed == "1" open the quantity
 * popup; all others get a toast. The popup receives the item's sbuCtn, its current num, whether
 * its week counts as an activity, and two upper limits computed from the fragment's counters. A
 * confirmed value is written back into datas.num and the row's count text, and then
 * fragment.aboutChooseMenu() runs.
 */
package com.draletro.laibiproject.fragment

import android.annotation.SuppressLint
import android.view.View
import com.draletro.laibiproject.R
import com.draletro.laibiproject.model.MealListModel
import com.draletro.laibiproject.utils.PopupWindowAddNumUtils
import com.draletro.laibiproject.utils.ToastUtils
import net.idik.lib.slimadapter.viewinjector.IViewInjector

@SuppressLint("SetTextI18n", "NewApi")
class MealAddNumClickListener (private val mealInjector: MealInjector, private val datas: MealListModel.DataBean.DatasSBean, private val injector: IViewInjector<out IViewInjector<*>>)
    : View.OnClickListener {
    override fun onClick(v: View?) {
        val isActivity = mealInjector.fragment.isActivity(datas.week)
        if (datas.buyed == "1") {
            // The first limit is the remaining total, maxCtn - buyCtn. The second also subtracts
            // getChooseAcNum() but adds this item's own num back, so the item's current count does
            // not count against it. Example: maxCtn 5, buyCtn 1, chosen 3, num 2 gives limits 4
            // and 3.
            PopupWindowAddNumUtils.getInstance().getShareDialog(mealInjector.fragment.activity,datas.sbuCtn, datas.num.toString(), isActivity,
                    mealInjector.fragment.maxCtn - mealInjector.fragment.buyCtn,
                    mealInjector.fragment.maxCtn - mealInjector.fragment.buyCtn - mealInjector.fragment.getChooseAcNum() + datas.num,
                    object : PopupWindowAddNumUtils.PopupYearWindowCallBack {
                        override fun doWork(num: String?) {
                            // The popup must return a non-null numeric string; otherwise !! or
                            // toInt() throws.
                            datas.num = num!!.toInt()
                            injector.text(R.id.tv_menu_num, datas.num.toString())
                            mealInjector.fragment.aboutChooseMenu()
                        }
                    })
        }else{
            ToastUtils.show(mealInjector.fragment.activity, "该商品暂不可购买！")
        }
    }
}
