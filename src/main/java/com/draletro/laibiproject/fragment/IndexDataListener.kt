/*
 * Applies the index response to the fragment. It ensures the header entry, replaces the slider
 * list, stores the original price text and the current price, then refreshes the list. onFinally
 * shows the server message as a toast whenever the code is not "100".
 */
package com.draletro.laibiproject.fragment

import android.content.Context
import android.util.Log
import com.draletro.laibiproject.model.IndexModel
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.ToastUtils
import com.draletro.laibiproject.utils.ToolUtils
import com.yolanda.nohttp.rest.Request
import org.json.JSONObject

class IndexDataListener internal constructor(private val fragment: IndexFragment, private val mRequest: Request<*>, context: Context, request: Request<String>, isLoading: Boolean, clazz: Class<*>) : CustomHttpListener(context, request, isLoading, clazz) {
    override fun doWork(data: Any, isFromCache: Boolean) {
        val indexModel = data as IndexModel
        // The header entry 1 is added when the list is still empty, so a menu that arrived first
        // stays; the adapter is notified only after every field is set.
        if (fragment.mData.isEmpty()) fragment.mData.add(1)
        fragment.dataSlider.clear()
        fragment.dataSlider.addAll(indexModel.data.sliders)
        // oldPrice stays raw text; PriceInjector formats it when the row is bound.
        fragment.oldPrice = indexModel.data.price
        // An empty cprice gives 0.0. Otherwise the text goes through ToolUtils.toTwoDecimals and
        // is parsed as a Double, which throws if the result is not numeric.
        if (indexModel.data.cprice.length > 0) {
            fragment.newPrice = ToolUtils.toTwoDecimals(indexModel.data.cprice).toDouble()
        } else {
            fragment.newPrice = 0.0
        }
        fragment.mAdapter.notifyDataSetChanged()
    }

    override fun onFinally(jobj: JSONObject) {
        super.onFinally(jobj)
        if ("100" != jobj.getString("code")) {
            ToastUtils.show(fragment.context, jobj.getString("message"))
        }
        Log.i("活动==", "getIndexData")
    }
}
