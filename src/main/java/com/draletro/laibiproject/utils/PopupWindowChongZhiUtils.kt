/*
 * Shows a bottom dialog of recharge amounts, lets the user pick one preset or a trailing custom
 * entry, and reports the choice through a callback. getShareDialog copies the given list into
 * mData, appends an empty custom item, preselects the first item, and then creates and shows the
 * inner dialog. The dialog's onCreateView binds each item with SlimAdapter, and its click handler
 * rewrites the check flags and amountId, which live on the outer instance. setUiBeforShow wires
 * the close and confirm buttons. Confirm checks the custom amount, then passes amountId and the
 * field text to the callback.
 */
package com.draletro.laibiproject.utils

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.flyco.dialog.widget.base.BottomBaseDialog
import com.draletro.laibiproject.R
import com.draletro.laibiproject.model.ChongZhiM
import com.draletro.laibiproject.views.ClearEditText

import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector

class PopupWindowChongZhiUtils {
    interface PopupYearWindowCallBack {
        fun doWork(id: String, money: String)
    }

    /**
     * Holds the caller's items plus one appended custom entry. The item whose check is 1 is drawn
     * highlighted.
     */
    var mData: ArrayList<ChongZhiM.DataBean> = ArrayList()
    private var activity: Context? = null
    var dialog: CustomAppShareDialog? = null
    var slimAdapter: SlimAdapter? = null
    /**
     * Id of the selected item. It is empty whenever the appended custom entry is selected, because
     * that entry's amountId is set to "".
     */
    var amountId: String = ""
    /**
     * Replaced on every getShareDialog call, so only the latest caller receives the result.
     */
    private var callBack: PopupYearWindowCallBack? = null

    fun getShareDialog(context: Context?, list: ArrayList<ChongZhiM.DataBean>, callBack: PopupWindowChongZhiUtils.PopupYearWindowCallBack?): Unit {
        this.activity = context
        this.callBack = callBack
        // Clearing first keeps items from an earlier call from piling up, since the companion
        // hands out one shared instance.
        mData.clear()
        mData.addAll(list)
        // The custom entry is recognised in two ways: by its empty amountId when a row is bound,
        // and by its last position when a row is clicked.
        var finalChongZhiM: ChongZhiM.DataBean = ChongZhiM.DataBean()
        finalChongZhiM.amountId = ""
        finalChongZhiM.amountSum = ""
        mData.add(finalChongZhiM)
        // This is always true because an item was just appended. With an empty list, index 0 is
        // the custom entry, so amountId starts as "".
        if (mData.size > 0) {
            mData[0].check = 1
            amountId = mData[0].amountId
        }
        // A new dialog is built on each call, and its onCreateView reads the mData filled above.
        dialog = CustomAppShareDialog(activity)
        dialog!!.show()
        dialog!!.setCanceledOnTouchOutside(true)
    }

    inner class CustomAppShareDialog(context: Context?) : BottomBaseDialog<CustomAppShareDialog>(context) {
        var imv_del: ImageView? = null
        var recycle_cz: RecyclerView? = null
        var ed_cz: ClearEditText? = null
        var tv_sure: TextView? = null
        override fun onCreateView(): View? {
            val view = View.inflate(mContext, R.layout.pop_chongzhi, null)
            imv_del = view.findViewById<View>(R.id.imv_del) as ImageView
            recycle_cz = view.findViewById<View>(R.id.recycle_cz) as RecyclerView
            ed_cz = view.findViewById<View>(R.id.ed_cz) as ClearEditText
            tv_sure = view.findViewById<View>(R.id.tv_sure) as TextView
            // Sets up recycle_cz through LoadUtils with 3 and a callback that does nothing, before
            // the adapter is attached below.
            LoadUtils.loadingasGridview(activity, null, recycle_cz, 3,
                    object : LoadUtils.WindowCallBack {
                        override fun doWork() {
                        }
                    })
            slimAdapter = SlimAdapter.create()
                    .register<ChongZhiM.DataBean>(R.layout.item_cz, object : SlimInjector<ChongZhiM.DataBean> {
                        override fun onInject(data: ChongZhiM.DataBean, injector: IViewInjector<out IViewInjector<*>>) {
                            // A preset row shows the amount and the gift line, both formatted by
                            // ToolUtils. The custom row hides those views and shows the label
                            // instead.
                            if (data.amountId.length > 0) {
                                injector.text(R.id.tv_cz_price, ToolUtils.toTwoDecimals(data.amountSum))
                                injector.text(R.id.tv_cz_free, "送" + ToolUtils.toTwoDecimals(data.giveSum))
                                injector.visible(R.id.tv_renminbi)
                                injector.visible(R.id.tv_cz_free)
                            } else {
                                injector.gone(R.id.tv_renminbi)
                                injector.gone(R.id.tv_cz_free)
                                injector.text(R.id.tv_cz_price, "自定义")
                            }
                            // A tap clears every check flag, marks this row and copies its
                            // amountId. Only the last row reveals ed_cz. For example, with three
                            // presets plus the custom row, tapping index 3 shows the field and
                            // tapping index 1 hides it. notifyDataSetChanged then rebinds all
                            // rows, so backgrounds and colours follow the new flags.
                            injector.clicked(R.id.li_cz, object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    amountId = data.amountId
                                    for (chongZhiM in mData) {
                                        chongZhiM.check = 0
                                    }
                                    data.check = 1
                                    if (mData.indexOf(data) == (mData.size - 1)) {
                                        ed_cz!!.visibility = View.VISIBLE
                                    } else {
                                        ed_cz!!.visibility = View.GONE
                                    }
                                    slimAdapter!!.notifyDataSetChanged()
                                }
                            })
                            // The row background, like the three text colours below, is chosen
                            // from check alone on every bind.
                            injector.with(R.id.li_cz, object : IViewInjector.Action<View> {
                                override fun action(view: View?) {
                                    val linearLayout = view as LinearLayout
                                    if (data.check == 0) {
                                        linearLayout.setBackgroundResource(R.drawable.ed_line5)
                                    } else {
                                        linearLayout.setBackgroundResource(R.drawable.ed_line5choose)
                                    }
                                }

                            })
                            injector.with(R.id.tv_cz_price, object : IViewInjector.Action<View> {
                                override fun action(view: View?) {
                                    val textView = view as TextView
                                    if (data.check == 0) {
                                        textView.setTextColor(activity!!.resources.getColor(R.color.Color_333333))
                                    } else {
                                        textView.setTextColor(activity!!.resources.getColor(R.color.Color_E60112))
                                    }
                                }

                            })
                            injector.with(R.id.tv_renminbi, object : IViewInjector.Action<View> {
                                override fun action(view: View?) {
                                    val textView = view as TextView
                                    if (data.check == 0) {
                                        textView.setTextColor(activity!!.resources.getColor(R.color.Color_333333))
                                    } else {
                                        textView.setTextColor(activity!!.resources.getColor(R.color.Color_E60112))
                                    }
                                }

                            })
                            injector.with(R.id.tv_cz_free, object : IViewInjector.Action<View> {
                                override fun action(view: View?) {
                                    val textView = view as TextView
                                    if (data.check == 0) {
                                        textView.setTextColor(activity!!.resources.getColor(R.color.Color_333333))
                                    } else {
                                        textView.setTextColor(activity!!.resources.getColor(R.color.Color_E60112))
                                    }
                                }

                            })
                        }
                    })
            // Attached first, then given mData itself, so the check flags changed in the click
            // handler are what later rebinds read.
            slimAdapter!!.attachTo(recycle_cz)

            slimAdapter!!.updateData(mData).notifyDataSetChanged()

            return view
        }

        /**
         * The close button only dismisses, and the callback is not invoked.
         */
        override fun setUiBeforShow() {
            imv_del!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                }
            })
            tv_sure!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The checks apply only while the custom field is visible; a preset choice
                    // passes through with whatever text the field holds. Text that is no number,
                    // such as a lone ".", counts as 0.
                    if (ed_cz!!.visibility == View.VISIBLE &&
                            ed_cz!!.text.toString().length == 0) {
                        ToastUtils.show(activity, "请输入充值金额")
                        return

                    }
                    // The 200 floor applies only to the custom field. For example, "150" parses to
                    // 150.0 and is rejected, while "200" passes.
                    if (ed_cz!!.visibility == View.VISIBLE && ed_cz!!.text.toString().length > 0 &&
                            (ed_cz!!.text.toString().toDoubleOrNull() ?: 0.0) < 200) {
                        ToastUtils.show(activity, "充值金额最少200")
                        return
                    }
                    // For a preset, amountId is non-empty and the text is whatever the field
                    // holds. For the custom entry, amountId is "" and the text carries the amount.
                    callBack!!.doWork(amountId, ed_cz!!.text.toString())
                    dismiss()
                }
            })
        }
    }

    companion object {
        /**
         * There is one shared instance, so mData, amountId and callBack persist between calls and
         * are overwritten by each new getShareDialog.
         */
        private var singleton: PopupWindowChongZhiUtils? = null

        //获取单例
        val instance: PopupWindowChongZhiUtils
            /**
             * Synchronized so that concurrent first reads create a single instance, which is
             * created lazily on the first access.
             */
            @Synchronized get() {
                if (singleton == null) {
                    singleton = PopupWindowChongZhiUtils()
                }
                return singleton!!
            }
    }

}
