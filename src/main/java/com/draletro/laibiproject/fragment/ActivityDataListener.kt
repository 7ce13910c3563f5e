/*
 * Applies an activity response to the shared IndexFragment. It stores the balance cap, copies the
 * activity id onto the device rows of the current network and into the fragment, then refreshes
 * the list. onFinally runs the base handling first, then shows the server message as a toast for
 * any code other than "100".
 */
package com.draletro.laibiproject.fragment

import android.content.Context
import android.util.Log
import com.draletro.laibiproject.model.ActivityM
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.ToastUtils
import com.yolanda.nohttp.rest.Request
import org.json.JSONObject

class ActivityDataListener internal constructor(private val fragment: IndexFragment, private val mRequest: Request<*>, context: Context, request: Request<String>, isLoading: Boolean, clazz: Class<*>) : CustomHttpListener(context, request, isLoading, clazz) {
    override fun doWork(data: Any, isFromCache: Boolean) {
        val activityM = data as ActivityM
        // A null or empty maxCtn leaves balanceMaxCtn unchanged, and a non-numeric string makes
        // toInt throw.
        if (activityM.data.maxCtn != null) {
            if (activityM.data.maxCtn.length > 0) {
                fragment.balanceMaxCtn = activityM.data.maxCtn.toInt()
            }
        }
        if (activityM.data.activityId != null) {
            if (activityM.data.activityId.length > 0) {
                // Every device whose networkId equals the fragment's networkId gets the id. If
                // none matches, fragment.activityId keeps its previous value.
                for (bean in fragment.dataDevices) {
                    if (bean.networkId == fragment.networkId) {
                        bean.activityId = activityM.data.activityId
                        fragment.activityId = activityM.data.activityId
                    }
                }
            } else {
                // Null and empty ids both clear the fragment's activityId, but the device rows
                // keep their old ids.
                fragment.activityId = ""
            }
        } else {
            fragment.activityId = ""
        }
        fragment.mAdapter.notifyDataSetChanged()
    }

    override fun onFinally(jobj: JSONObject) {
        super.onFinally(jobj)
        if ("100" != jobj.getString("code")) {
            ToastUtils.show(fragment.context, jobj.getString("message"))
        }
        Log.i("活动==", "getActivityData")
    }
}
