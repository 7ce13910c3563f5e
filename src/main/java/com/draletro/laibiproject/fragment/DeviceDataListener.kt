package com.draletro.laibiproject.fragment

import android.content.Context
import com.draletro.laibiproject.model.DeviceModel
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.ToastUtils
import com.yolanda.nohttp.rest.Request
import kotlinx.android.synthetic.main.fragment_index.*
import org.json.JSONObject

class DeviceDataListener internal constructor(private val fragment: IndexFragment, private val mRequest: Request<*>, context: Context, request: Request<String>, isLoading: Boolean, clazz: Class<*>) : CustomHttpListener(context, request, isLoading, clazz) {
    override fun doWork(data: Any, isFromCache: Boolean) {
        // The view is gone when the user left before the answer arrived.
        if (fragment.view == null) return
        val deviceModel = data as DeviceModel
        fragment.dataDevices.clear()
        fragment.dataDevices.addAll(deviceModel.data)
        fragment.mAdapter.notifyDataSetChanged()
        // An empty list keeps the old selection fields, but activity and meal data are still
        // requested.
        if (!deviceModel.data.isEmpty()) {
            // With no remembered deviceId the first device is chosen. Otherwise the last device
            // with that id is chosen, and if none matches, deviceIndex keeps its previous value
            // while it still fits the list, else the first device is chosen.
            if (fragment.deviceId.isEmpty()) {
                fragment.deviceIndex = 0
            } else {
                for (bean in fragment.dataDevices) {
                    if (fragment.deviceId.equals(bean.deviceId)) {
                        fragment.deviceIndex = fragment.dataDevices.indexOf(bean)
                    }
                }
                if (fragment.deviceIndex >= deviceModel.data.size) fragment.deviceIndex = 0
            }
            // data and dataDevices hold the same order here, so deviceIndex fits both.
            fragment.deviceId = deviceModel.data[fragment.deviceIndex].deviceId
            fragment.deviceNum = deviceModel.data[fragment.deviceIndex].deviceNo
            fragment.networkId = deviceModel.data[fragment.deviceIndex].networkId
            // Device types "1" and "2" map to "Z", every other type to "W"
            if (deviceModel.data[fragment.deviceIndex].deviceType != "1") {
                if (deviceModel.data[fragment.deviceIndex].deviceType != "2") {
                    fragment.isZhongOrWan = "W"
                } else {
                    fragment.isZhongOrWan = "Z"
                }
            } else {
                fragment.isZhongOrWan = "Z"
            }
            fragment.network_name.text = deviceModel.data[fragment.deviceIndex].networkName
            fragment.dev_name.text = deviceModel.data[fragment.deviceIndex].deviceNum.ifEmpty { deviceModel.data[fragment.deviceIndex].deviceName }
        } else fragment.network_name.text = "暂无点餐网点"
        // This runs after deviceId, deviceNum and networkId describe the chosen device.
        fragment.getActivityData(false)
        fragment.getMealData()
    }

    override fun onFinally(jobj: JSONObject) {
        super.onFinally(jobj)
        if ("100" != jobj.getString("code")) {
            ToastUtils.show(fragment.context, jobj.getString("message"))
        }
    }
}
