/*
 * Binds the header row of the index list from state held on IndexFragment: city, today's price,
 * the current device's number and address, the navigation button, the two mode checkboxes and the
 * recharge link. Device-dependent views read fragment.dataDevices at fragment.deviceIndex. The
 * checkboxes read and write the shared fragment.isZhongOrWan flag ("Z" or "W"). A checkbox click
 * sets the flag, calls mAdapter.notifyDataSetChanged() so this header is bound again with the new
 * flag, hides the bottom order bar and reloads meals with getMealData().
 */
package com.draletro.laibiproject.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import com.draletro.laibiproject.R
import com.draletro.laibiproject.activity.EquipmentActivity
import com.draletro.laibiproject.utils.MapUtil
import com.draletro.laibiproject.utils.PopupWindowdaohangUtils
import com.draletro.laibiproject.utils.PreferencesUtils
import com.draletro.laibiproject.utils.ToastUtils
import com.draletro.laibiproject.utils.ToolUtils
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector

@SuppressLint("ResourceType")
class InitTitleHolder(val fragment: IndexFragment) : SlimInjector<Int> {

    @SuppressLint("SetTextI18n", "NewApi")
    override fun onInject(data: Int?, injector: IViewInjector<out IViewInjector<*>>) {
        // An empty stored "city" falls back to a fixed default city name, so the label is never
        // blank.
        val location = PreferencesUtils.getString(fragment.activity, "city")
        if (location.isEmpty()) {
            injector.text(R.id.tv_index_location, "深圳市")
        } else {
            injector.text(R.id.tv_index_location, location)
        }
        injector.clicked(R.id.li_index_mess, MessClickListener(this))
        injector.with(R.id.banner, BannerInjector(this))
        // newPrice goes through toString, is formatted by toTwoDecimals and gets a currency sign
        // in front.
        injector.text(R.id.tv_index_todayprice, "¥" + ToolUtils.toTwoDecimals(fragment.newPrice.toString()))
        injector.with(R.id.tv_index_yuanprice, PriceInjector(this))
        injector.clicked(R.id.tv_index_daohang) {
            // The toast shows only when none of the three map apps is installed; if at least one
            // is, the chooser popup opens.
            if (!MapUtil.isTencentMapInstalled() && !MapUtil.isGdMapInstalled() && !MapUtil.isBaiduMapInstalled()) {
                ToastUtils.show(fragment.activity, "暂未找到任何地图软件！")
            } else {
                PopupWindowdaohangUtils.getInstance().getShareDialog(fragment.activity, object : PopupWindowdaohangUtils.PopupYearWindowCallBack {
                    override fun doWork(state: Int) {
                        when (state) {
                            1 -> {
                                if (MapUtil.isTencentMapInstalled()) {
                                    MapUtil.openTencentMap(fragment.activity, 0.0, 0.0, null, fragment.dataDevices[fragment.deviceIndex].lat.toDouble(),
                                            fragment.dataDevices[fragment.deviceIndex].lng.toDouble(), fragment.dataDevices[fragment.deviceIndex].address)
                                } else {
                                    ToastUtils.show(fragment.activity, "尚未安装腾讯地图")
                                }
                            }
                            2 -> {
                                if (MapUtil.isGdMapInstalled()) {
                                    MapUtil.openGaoDeNavi(fragment.activity, 0.0, 0.0, null, fragment.dataDevices[fragment.deviceIndex].lat.toDouble(),
                                            fragment.dataDevices[fragment.deviceIndex].lng.toDouble(), fragment.dataDevices[fragment.deviceIndex].address)
                                } else {
                                    ToastUtils.show(fragment.activity, "尚未安装高德地图")
                                }

                            }
                            3 -> {
                                if (MapUtil.isBaiduMapInstalled()) {
                                    MapUtil.openBaiDuNavi(fragment.activity, 0.0, 0.0, null, fragment.dataDevices[fragment.deviceIndex].lat.toDouble(),
                                            fragment.dataDevices[fragment.deviceIndex].lng.toDouble(), fragment.dataDevices[fragment.deviceIndex].address)
                                } else {
                                    ToastUtils.show(fragment.activity, "尚未安装百度地图")
                                }
                            }

                        }
                    }
                })
            }
        }
        // Device views are filled only when the list is non-empty, and the index reads require
        // deviceIndex to fall within dataDevices.
        if (!fragment.dataDevices.isEmpty()) {
            injector.visible(R.id.li_check)
            injector.visible(R.id.tv_index_daohang)
            injector.text(R.id.tv_index_equipmentnum, "网点编号：" + fragment.dataDevices[fragment.deviceIndex].deviceNo)
            injector.text(R.id.tv_index_equipmentaddress, fragment.dataDevices[fragment.deviceIndex].address)
            injector.with(R.id.cb_zhong, object : IViewInjector.Action<CheckBox> {
                @SuppressLint("SetTextI18n")
                override fun action(view: CheckBox) {
                    // Device types "1" and "2" show the "Z" box, and an empty flag defaults to
                    // "Z". This action runs before the cb_wan one, so with type "2" and an empty
                    // flag the flag becomes "Z": Z is checked and W is not.
                    if (fragment.dataDevices[fragment.deviceIndex].deviceType == "1"
                            || fragment.dataDevices[fragment.deviceIndex].deviceType == "2") {
                        view.visibility = View.VISIBLE
                        if (fragment.isZhongOrWan.isEmpty()) {
                            fragment.isZhongOrWan = "Z"
                        }
                        view.isChecked = fragment.isZhongOrWan == "Z"
                    } else {
                        // Even when hidden, the box mirrors the flag, so its checked state always
                        // follows the current flag.
                        view.visibility = View.GONE
                        view.isChecked = fragment.isZhongOrWan == "Z"
                    }
                }
            })
            injector.with(R.id.cb_wan, object : IViewInjector.Action<CheckBox> {
                @SuppressLint("SetTextI18n")
                override fun action(view: CheckBox) {
                    // Types "3" and "2" show the "W" box. Type "2" shows both boxes.
                    if (fragment.dataDevices[fragment.deviceIndex].deviceType == "3" || fragment.dataDevices[fragment.deviceIndex].deviceType == "2") {
                        view.visibility = View.VISIBLE
                    } else {
                        view.visibility = View.GONE
                    }
                    // Only type "3" defaults an empty flag to "W". In that case the Z action has
                    // left the flag empty, so W ends up checked.
                    if (fragment.dataDevices[fragment.deviceIndex].deviceType == "3") {
                        if (fragment.isZhongOrWan.isEmpty()) {
                            fragment.isZhongOrWan = "W"
                        }
                    }
                    view.isChecked = fragment.isZhongOrWan == "W"
                }
            })
            // The recharge link is visible only when an activityId is set. When the device list is
            // empty this branch is skipped and the link keeps its previous visibility.
            if (fragment.activityId.isNotEmpty()) {
                injector.visible(R.id.tv_czactivity)
            } else {
                injector.gone(R.id.tv_czactivity)
            }
        } else {
            injector.gone(R.id.li_check)
            injector.gone(R.id.tv_index_daohang)
        }
        injector.clicked(R.id.li_index_shebei) {
            fragment.startActivity(Intent(fragment.activity, EquipmentActivity::class.java))
        }
        // Choosing Z sets the flag before the adapter refresh, so the rebind checks Z and unchecks
        // W. This needs the fragment's view to exist, because of view!!.
        injector.clicked(R.id.cb_zhong) {
            it.isClickable = true
            fragment.isZhongOrWan = "Z"
            fragment.mAdapter.notifyDataSetChanged()
            val orderBar = fragment.view!!.findViewById<LinearLayout>(R.id.li_bottom_getorder)
            orderBar.visibility = View.GONE
            fragment.getMealData()
        }
        // Same sequence as the Z handler, with the flag set to "W".
        injector.clicked(R.id.cb_wan) {
            it.isClickable = true
            fragment.isZhongOrWan = "W"
            fragment.mAdapter.notifyDataSetChanged()
            val orderBar = fragment.view!!.findViewById<LinearLayout>(R.id.li_bottom_getorder)
            orderBar.visibility = View.GONE
            fragment.getMealData()
        }
        injector.clicked(R.id.tv_czactivity, RechargeClickListener(this))
    }

}
