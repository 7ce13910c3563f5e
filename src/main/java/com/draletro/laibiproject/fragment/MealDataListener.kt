/*
 * Rebuilds the fragment's menu from a meal-list response. mData is refilled in one pass: the
 * header marker 1, then for each day a label string followed by that day's dishes. The adapter
 * therefore sees header, label, dishes, label, dishes. Foretaste fields are overwritten on every
 * day, so the last day in the response decides foretasteId and fPrice. onFinally toasts non-"100"
 * messages and stops the refresh spinner.
 */
package com.draletro.laibiproject.fragment

import android.content.Context
import android.util.Log
import com.draletro.laibiproject.R
import com.draletro.laibiproject.model.MealListModel
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.ToastUtils
import com.draletro.laibiproject.views.MySwipeRefreshLayout
import com.yolanda.nohttp.rest.Request
import org.json.JSONObject

class MealDataListener internal constructor(private val fragment: IndexFragment, private val mRequest: Request<*>, context: Context, request: Request<String>, isLoading: Boolean, clazz: Class<*>) : CustomHttpListener(context, request, isLoading, clazz) {
    override fun doWork(data: Any, isFromCache: Boolean) {
        fragment.modelMenu = data as MealListModel
        // Clearing and re-adding 1 keeps exactly one header first, even when the index response
        // already added it.
        fragment.mData.clear()
        fragment.mData.add(1)
        fragment.list_MenuDay.clear()
        fragment.list_MenuDay.addAll(fragment.modelMenu!!.data)
        for (bean in fragment.modelMenu!!.data) {
            // The label is the reserve date followed by the weekday name in parentheses.
            fragment.mData.add(bean.reserveDate + " (" + bean.weekName + ")")
            for (bean2 in bean.datas) {
                fragment.mData.add(bean2)
            }
            if (bean.foretasteId != null) {
                if (bean.foretasteId.length > 0) {
                    fragment.foretasteId = bean.foretasteId
                    // An empty buyCtn or maxCtn keeps the previous count, even when a new
                    // foretasteId is set, so the counts can come from an earlier day.
                    if (bean.buyCtn.length > 0) {
                        fragment.buyCtn = bean.buyCtn.toInt()
                    }
                    if (bean.maxCtn.length > 0) {
                        fragment.maxCtn = bean.maxCtn.toInt()
                    }
                    if (bean.fprice.length == 0) {
                        fragment.fPrice = 0.0
                    } else {
                        fragment.fPrice = bean.fprice.toDouble()
                    }
                } else {
                    // A day with no foretaste id clears both the id and the price, which undoes
                    // the values an earlier day set.
                    fragment.foretasteId = ""
                    fragment.fPrice = 0.0
                }
            } else {
                fragment.foretasteId = ""
                fragment.fPrice = 0.0
            }
        }
        fragment.mAdapter.notifyDataSetChanged()
    }

    override fun onFinally(jobj: JSONObject) {
        super.onFinally(jobj)
        if ("100" != jobj.getString("code")) {
            ToastUtils.show(fragment.context, jobj.getString("message"))
        }
        // The spinner stops for every response code, unless the fragment's view is already gone.
        fragment.view?.findViewById<MySwipeRefreshLayout>(R.id.swipe_refreshindex)?.isRefreshing = false
        Log.i("活动==", "getMealData")
    }
}
