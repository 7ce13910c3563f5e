/*
 * Shows the ordering home screen for one cabinet. It is a pull-to-refresh grid with a device
 * header and picture strip, date labels, and per-date dish lists where portions are added or
 * removed, plus a bottom bar with the total. onViewCreated registers with EventBus, builds the
 * adapter in init_title and then sends the index and device requests. Binding the header row
 * copies prices, ids and activity limits into fields that the counting and dialog code reads
 * later. Every portion count lives in modelMenu's dish num values, and aboutChooseMenu recomputes
 * the per-date and overall totals from them after each change.
 */
package com.draletro.laibiproject.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.draletro.laibiproject.R
import com.draletro.laibiproject.activity.SureOrderActivity
import com.draletro.laibiproject.adapter.FullyGridLayoutManager
import com.draletro.laibiproject.base.BaseFragment
import com.draletro.laibiproject.event.PayEven
import com.draletro.laibiproject.model.ActivityM
import com.draletro.laibiproject.model.ChooseMenuM
import com.draletro.laibiproject.model.DeviceModel
import com.draletro.laibiproject.model.IndexModel
import com.draletro.laibiproject.model.MealListModel
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.nohttp.CallServer
import com.draletro.laibiproject.nohttp.HttpListener
import com.draletro.laibiproject.utils.DensityUtil
import com.draletro.laibiproject.utils.GlideEngine
import com.draletro.laibiproject.utils.LoadUtils
import com.draletro.laibiproject.utils.MultiGapDecoration
import com.draletro.laibiproject.utils.PreferencesUtils
import com.draletro.laibiproject.utils.ToastUtils
import com.draletro.laibiproject.utils.ToolUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.yolanda.nohttp.NoHttp
import com.yolanda.nohttp.rest.Request
import com.yolanda.nohttp.rest.Response

import java.util.concurrent.CountDownLatch

import kotlinx.android.synthetic.main.fragment_index.*

import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IndexFragment : BaseFragment() {

    /**
     * Rows of the main list, in display order. The runtime type of each element picks its layout
     * in the adapter. getMealDataOld rebuilds the list as all date labels followed by all date
     * entries.
     */
    var mData: ArrayList<Any> = ArrayList()
    /**
     * The header row reads this list when it binds, so it must be filled before that row is drawn,
     * or the strip shows no pictures.
     */
    var dataSlider: ArrayList<IndexModel.DataBean.SlidersBean> = ArrayList() //轮播图集合
    /**
     * An empty list makes mhandler request the devices again on its next tick. getDeviceDataOld
     * replaces the list and indexes it with deviceIndex.
     */
    var dataDevices: ArrayList<DeviceModel.DataBean> = ArrayList() //设备集合
    /**
     * Rebuilt by getChooseMenu just before the order screen opens, and sent as the "model" extra.
     */
    var list_menu: ArrayList<MealListModel.DataBean> = ArrayList()//已经选过的菜品集合
    /**
     * The latest meal response. The counting, pricing and label code dereferences it with !!, so
     * any of it throws if it runs before a meal response has been stored.
     */
    var modelMenu: MealListModel? = null
    /**
     * Set from the header's mealType. getMealData sends mealType 3 for "W" and 1 for "Z", and
     * sends no mealType for any other value.
     */
    var isZhongOrWan = ""
    /**
     * Set from the header's weekSort. getDeviceDataOld uses it as a list index, so it has to stay
     * below the size of dataDevices.
     */
    var deviceIndex: Int = 0
    var oldPrice: String = "" //设备原价
    /**
     * The per-portion price, rounded to two decimals when the header binds. Every portion that is
     * not charged the activity price is priced with it.
     */
    var newPrice: Double = 0.0  //最终价
    /**
     * When this is non-empty, onClick adds it to the order intent. When it is empty, onClick
     * leaves it out.
     */
    var foretasteId: String = ""   //活动标识
    var deviceId: String = "" //当前无人柜设备ID
    var deviceNum: String = "" //当前无人柜设备code
    var networkId: String = ""
    var activityId = ""
    /**
     * maxCtn and buyCtn come from the header. Their difference is how many activity-date portions
     * isAllowChooseNum still lets the user pick.
     */
    var maxCtn: Int = 0
    var buyCtn: Int = 0
    /**
     * The activity portion price, rounded to two decimals. The dialogs add maxCtn times this value
     * to the full-price part.
     */
    var fPrice: Double = 0.0
    var await: CountDownLatch? = null
    /**
     * Starts at 0. The dialogs compare it with the activity portion count to choose their wording
     * and sum, and onClick sends it to the order screen as text.
     */
    var balanceMaxCtn: Int = 0
    var list_MenuDay: ArrayList<MealListModel.DataBean> =
        ArrayList<MealListModel.DataBean>()
    var list_CMenu: ArrayList<ChooseMenuM> = ArrayList<ChooseMenuM>()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The third argument is false so the inflated view is not attached to container; the
        // fragment manager attaches it itself.
        return inflater.inflate(R.layout.fragment_index, container, false)
    }

    /**
     * Hides the root view while the fragment is not the visible menu page, and shows it again when
     * it is. Before onCreateView runs there is no view to change.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (null != view) {
            view!!.visibility = if (menuVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * The order of calls matters here. EventBus is registered first, and the isRegistered guard
     * avoids a duplicate registration when the view is recreated. init_title builds and attaches
     * the adapter before the index and device requests go out, so the adapter exists when their
     * data arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        getActivityMess()
        init_title()
        init_Listener()
        init()
        getIndexData(true)
        getDeviceData(true)
    }

    /**
     * Looks up the platform's status_bar_height dimension and makes the refresh layout taller when
     * the status bar is taller than 20dp. If the identifier lookup returns 0,
     * getDimensionPixelSize throws.
     */
    fun init() {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight: Int = swipe_refreshindex
            .context
            .resources
            .getDimensionPixelSize(resourceId)
        val twentyDp: Int = DensityUtil.dp2px(20f)


        // Worked example: at density 3, twentyDp is 60 px. A status bar of 72 px passes the check,
        // so the height becomes 156 + 60 = 216 px, which is 72dp.
        if (statusBarHeight > twentyDp) {
            val param = swipe_refreshindex.getLayoutParams()
            param.height = DensityUtil.dp2px(52f) + twentyDp
            swipe_refreshindex.setLayoutParams(param);
        }
    }

    /**
     * Starts the one-second mhandler polling and wires pull-to-refresh so that it reloads the
     * index and device data and hides the bottom bar. It then sets up the two-column grid and
     * builds mAdapter with every row type.
     */
    override fun init_title() {
        super.init_title()
        // The first tick comes one second after setup. What it does depends on whether the device
        // list has been filled by then.
        mhandler.sendEmptyMessageDelayed(0, 1000)
        LoadUtils.refresh(
            context,
            swipe_refreshindex,
            object : LoadUtils.WindowCallBack {
                override fun doWork() {
                    getActivityMess()
                    getIndexData(true)
                    getDeviceData(true)
                    li_bottom_getorder.visibility = View.GONE
                }
            })


        // Two columns. The span lookup below lets Int and String rows fill the whole width, while
        // header and date entries take one column each.
        val gridLayoutManager = FullyGridLayoutManager(context, 2)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // getSpanSize reads mAdapter, so this lookup works only after mAdapter has been
                // assigned further down in this method.
                return if (mAdapter.getItem(position) is Int
                    || mAdapter.getItem(position) is String
                ) {
                    2
                } else {
                    1
                }
            }
        }
        recycle_listindex.layoutManager = gridLayoutManager;
        // MultiGapDecoration with 10 is added once here. Running init_title a second time would
        // stack another decoration on the list.
        recycle_listindex.addItemDecoration(MultiGapDecoration(10))
        recycle_listindex.addOnScrollListener(object : RecyclerView.OnScrollListener() {

        })
        // Each element's runtime type in mData picks its layout. Int is the header (InitTitleHolder),
        // String is a date label, and DatasSBean is one dish (MealInjector).
        mAdapter = SlimAdapter.create()
            .register(R.layout.layout_index_title, InitTitleHolder(this))
            .register(R.layout.item_index_meal, MealInjector(this))
            .register<IndexModel.DataBean>(R.layout.layout_index_header
            ) { data, injector ->
                injector.text(R.id.tv_index_title, data.deviceName)
                    .text(R.id.tv_index_num, data.surplusNum.toString())
                    .text(R.id.tv_index_address, data.deviceAddr)
                // Binding the header row is the only place in this file that sets these fields.
                // Every later price calculation, limit check and order extra depends on the header
                // having been bound at least once.
                oldPrice = data.oldPrice
                newPrice = ToolUtils.toTwoDecimals(data.newPrice).toDouble()
                deviceId = data.deviceId
                networkId = data.networkId.toString()
                isZhongOrWan = data.mealType
                deviceIndex = data.weekSort.toInt()
                foretasteId = data.foretasteId
                fPrice = ToolUtils.toTwoDecimals(data.fprice).toDouble()
                maxCtn = data.maxCtn
                buyCtn = data.buyCtn
                // Fills the nested horizontal strip with one picture per entry of dataSlider. It
                // uses the list as it stands at bind time, so later changes to the list need the
                // header to be bound again.
                injector.with(R.id.rv_index_slider, object : IViewInjector.Action<RecyclerView> {
                    override fun action(recyclerView: RecyclerView) {
                        val linearLayoutManager = LinearLayoutManager(context)
                        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                        recyclerView.layoutManager = linearLayoutManager
                        val adapter = SlimAdapter.create()
                            .register<String>(
                                R.layout.item_index_slider
                            ) { data, injector ->
                                injector.with(
                                    R.id.img_Imgages,
                                    object : IViewInjector.Action<ImageView> {
                                        override fun action(imageView: ImageView) {
                                            // Glide is scoped to the ImageView, so its loads
                                            // follow that view's lifecycle and are dropped when
                                            // the view is detached.
                                            Glide.with(imageView).load(data).into(imageView)
                                        }
                                    })
                                    .clicked(R.id.img_Imgages) { YuLanPic(data) }
                            }
                            .attachTo(recyclerView)
                        // Only the picAddr of each slider is passed on. A click on any picture
                        // opens YuLanPic with that address.
                        val picUrls = ArrayList<String>()
                        dataSlider.forEach { picUrls.add(it.picAddr) }
                        adapter.updateData(picUrls).notifyDataSetChanged()
                    }
                })

            }.register(R.layout.item_index_text,object :SlimInjector<String>{
                // Shows the date label and hides the activity tag by default. It then shows the
                // tag for the first modelMenu date whose "reserveDate (weekName)" text equals the
                // label and whose foretasteId is non-empty. The text matches the way
                // getMealDataOld builds the labels.
                override fun onInject(label: String, injector: IViewInjector<*>) {
                        injector.text(R.id.tv_index_time, label)
                    injector.gone(R.id.tv_index_activity)
                    // If several dates produce the same label text, every matching date with an
                    // activity writes the tag again, so the last match wins.
                    modelMenu!!.data.forEach {
                        if ("${it.reserveDate} (${it.weekName})" == label){
                            if (it.foretasteId.isNotEmpty()){
                                injector.visible(R.id.tv_index_activity)
                                injector.text(R.id.tv_index_activity,"活动:¥${ToolUtils.toTwoDecimals(it.fprice)}")
                            }

                        }
                    }
                }
            })
            .register<MealListModel.DataBean>(R.layout.item_menu, object : SlimInjector<MealListModel.DataBean> {
                // Binds one date entry. It sets the title, chosen count, day total and remaining
                // activity portions, and it fills a nested vertical list with that date's dishes.
                // Each dish row carries its own add and remove handlers.
                override fun onInject(data: MealListModel.DataBean?, injector: IViewInjector<out IViewInjector<*>>?) {

                    when (data) {
                        is MealListModel.DataBean -> {
                            injector?.with(
                                R.id.rv_item_menu, IViewInjector.Action<RecyclerView> { recyclerView ->
                                val linearLayoutManager = LinearLayoutManager(
                                    context
                                )
                                linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
                                recyclerView.layoutManager = linearLayoutManager
                                val adapter = SlimAdapter.create()
                                    .register<MealListModel.DataBean.DatasSBean>(
                                        R.layout.item_menu_text
                                    ) { data, injector ->
                                        val num = data.num
                                        /**
                                         * 图片
                                         */
                                        val index = data.mealTags.indexOf(",")
                                        // This is one third of the screen width less 66. If
                                        // getScreenWidth returns 1080, it gives 338, and the wide
                                        // tag icon is 676.
                                        val itemWidth: Int =
                                            (ToolUtils.getScreenWidth(activity as Activity) - 66) / 3

                                        // mealTags picks the tag image. With no comma, "1" and "2"
                                        // give a one-width icon, "3" gives a double-width icon,
                                        // and any other value, including empty, hides it. Any tag
                                        // text that contains a comma gets the double-width icon of
                                        // tag 3.
                                        if (index == -1) {
                                            if (data.mealTags.length > 0) {
                                                if (data.mealTags == "1") {
                                                    injector.with(
                                                        R.id.img_itemtext_icon,
                                                        object : IViewInjector.Action<ImageView> {
                                                            override fun action(
                                                                imageView: ImageView
                                                            ) {
                                                                // Worked example with itemWidth 338: tags "1" and
                                                                // "2" set the view width to 338 px.
                                                                val para = imageView.layoutParams
                                                                para.width = itemWidth
                                                                imageView.layoutParams = para
                                                                imageView.setBackgroundResource(R.mipmap.meal_icon_type_title1)
                                                            }
                                                        })
                                                    injector.visible(R.id.img_itemtext_icon)
                                                } else if (data.mealTags == "2") {
                                                    injector.with(
                                                        R.id.img_itemtext_icon,
                                                        object : IViewInjector.Action<ImageView> {
                                                            override fun action(
                                                                imageView: ImageView
                                                            ) {
                                                                val para = imageView.layoutParams
                                                                para.width = itemWidth
                                                                imageView.layoutParams = para
                                                                imageView.setBackgroundResource(R.mipmap.meal_icon_type_title2)
                                                            }
                                                        })
                                                    injector.visible(R.id.img_itemtext_icon)

                                                } else if (data.mealTags == "3") {
                                                    injector.with(
                                                        R.id.img_itemtext_icon,
                                                        object : IViewInjector.Action<ImageView> {
                                                            override fun action(
                                                                imageView: ImageView
                                                            ) {
                                                                val para = imageView.layoutParams
                                                                // Tag "3" takes double width, so with itemWidth 338
                                                                // the view becomes 676 px wide.
                                                                para.width = itemWidth * 2
                                                                imageView.layoutParams = para
                                                                imageView.setBackgroundResource(R.mipmap.meal_icon_type_title3)
                                                            }
                                                        })
                                                    injector.visible(R.id.img_itemtext_icon)

                                                } else {
                                                    injector.gone(R.id.img_itemtext_icon)
                                                }
                                            } else {
                                                injector.gone(R.id.img_itemtext_icon)
                                            }
                                        } else {
                                            // Any tag text with a comma, for example "1,2", is
                                            // shown the same way as tag "3".
                                            injector.with(
                                                R.id.img_itemtext_icon,
                                                object : IViewInjector.Action<ImageView> {
                                                    override fun action(
                                                        imageView: ImageView
                                                    ) {
                                                        val para = imageView.layoutParams
                                                        para.width = itemWidth * 2
                                                        imageView.layoutParams = para
                                                        imageView.setBackgroundResource(R.mipmap.meal_icon_type_title3)
                                                    }
                                                })
                                            injector.visible(R.id.img_itemtext_icon)

                                        }

                                        // The price shows fprice when it is non-empty and price
                                        // otherwise, in both cases with the currency sign in
                                        // front.
                                        injector
                                            .text(
                                                R.id.tv_itemtext_name,
                                                data.menuName
                                            )
                                            .text(
                                                R.id.tv_itemtext_price,
                                                if(data.fprice.isNullOrEmpty()){
                                                    "¥${data.price}"
                                                }else {
                                                    "¥${data.fprice}"
                                                }
                                            )
                                            .text(R.id.tv_itemtext_choosenum, "$num")
                                            .with(R.id.img_itemtext_left, object : IViewInjector.Action<ImageView>{
                                                override fun action(imageView: ImageView) {
                                                    // The remove button and the count appear only when
                                                    // at least one portion is chosen. A count of 0 hides
                                                    // both.
                                                    if (num > 0) {
                                                        imageView.visibility = View.VISIBLE

                                                    } else imageView.visibility = View.GONE
                                                }
                                            })
                                            .with(R.id.tv_itemtext_choosenum, object : IViewInjector.Action<TextView>{
                                                override fun action(textView: TextView) {
                                                    if (num > 0) {
                                                        textView.visibility = View.VISIBLE
                                                    } else textView.visibility = View.GONE
                                                }

                                            })

                                            .with(
                                                R.id.img_itemtext_icon,
                                                object : IViewInjector.Action<ImageView> {
                                                    override fun action(
                                                        imageView: ImageView
                                                    ) {
                                                        // The tag above is applied with
                                                        // setBackgroundResource. This load puts the dish
                                                        // picture into the same view as its image content,
                                                        // and it is cached on disk with
                                                        // DiskCacheStrategy.ALL.
                                                        Glide.with(activity as Context)
                                                            .load(data.picAddr)
                                                            .diskCacheStrategy(
                                                                DiskCacheStrategy.ALL

                                                            )
                                                            .into(imageView)

                                                    }

                                                })
                                            .clicked(R.id.re_itemtext_right, View.OnClickListener{
                                                //加1份，已加数量
                                                val setnum: Int =
                                                    injector.findViewById<TextView>(R.id.tv_itemtext_choosenum).text.toString().toInt()
                                                // The add goes through two gates. isApplayForFPrice
                                                // checks this dish's new count against its date's
                                                // remaining activity portions. isAllowChooseNum
                                                // checks the sum over all activity dates against the
                                                // fragment-wide limit. Only when both pass are the
                                                // view, the model and the totals updated.
                                                if (isApplayForFPrice(data.week, setnum + 1)) {
                                                    if (isAllowChooseNum(1)) {
                                                        injector.findViewById<TextView>(R.id.tv_itemtext_choosenum).text =
                                                            "${setnum + 1}"
                                                        injector.findViewById<ImageView>(R.id.img_itemtext_left).visibility =
                                                            View.VISIBLE
                                                        // Storing the count in the dish model is what the
                                                        // counting methods read. The TextView only mirrors
                                                        // this value.
                                                        data.num = setnum + 1
                                                        // Must run after data.num changes, so that the day
                                                        // totals, the overall total and the bottom bar
                                                        // include this portion.
                                                        aboutChooseMenu()
                                                        if (isActivity(data.week) && activity != null) {
                                                            var per = ""
                                                            var count = 0
                                                            var allMony = 0.0
                                                            // Worked example for the else branch: balanceMaxCtn
                                                            // 0 and 2 activity portions gives 0 - 2, which is
                                                            // not above 0. With 5 portions in total, count is 3.
                                                            // With newPrice 15, maxCtn 3 and fPrice 10, the sum
                                                            // is 3 × 15 + 3 × 10 = 75.
                                                            if (balanceMaxCtn - getChooseAcNum() > 0) {
                                                                per = "原价"
                                                                // count is the number of portions on dates without
                                                                // an activity, since getChooseAcNum counts every
                                                                // portion on activity dates.
                                                                count += getChoosedNum() - getChooseAcNum()
                                                                allMony = count * newPrice
                                                            } else {
                                                                per = "活动"
                                                                count =
                                                                    getChoosedNum() - getChooseAcNum()
                                                                allMony = count * newPrice
                                                                allMony += maxCtn * fPrice
                                                            }
                                                            // When every chosen portion is on an activity date,
                                                            // count is 0 and no dialog appears.
                                                            if (count > 0) {
                                                                ToolUtils.setDialog(
                                                                    activity,
                                                                    "${per}${count}份，合计:¥${ToolUtils.toTwoDecimals(
                                                                        allMony.toString()
                                                                    )}",
                                                                    ""
                                                                )
                                                            }
                                                        } else {
                                                            // For a date without an activity, the total is the
                                                            // overall portion count times this dish's own price,
                                                            // including portions of other dishes.
                                                            if (getChoosedNum() > 0)
                                                                ToolUtils.setDialog(
                                                                    activity,
                                                                    "原价${getChoosedNum()}份，合计:¥${ToolUtils.toTwoDecimals(
                                                                        "${getChoosedNum() * data.price}"
                                                                    )}",
                                                                    ""
                                                                )

                                                        }
                                                    } else {
                                                        // Reached when isAllowChooseNum refuses the add. The
                                                        // count, the model and the bottom bar stay
                                                        // unchanged.
                                                        ToolUtils.setDialog(
                                                            activity,
                                                            "超出当前活动最大" + maxCtn + "份限额",
                                                            ""
                                                        )
                                                    }
                                                } else {
                                                    // Reached when isApplayForFPrice refuses the add.
                                                    // The count stays the same, and a dialog appears
                                                    // only when an activity price above 0 is set.
                                                    if (fPrice > 0) {
                                                        if (balanceMaxCtn > 0) {
                                                            ToolUtils.setDialog(
                                                                activity,
                                                                "活动最大限额份，" + getChooseAcNum() + "份活动价,超出" + (getChooseAcNum() - balanceMaxCtn) + "份原价",
                                                                ""
                                                            )
                                                        } else {
                                                            ToolUtils.setDialog(
                                                                activity,
                                                                "该日期成活动限额份，超出3份原价",
                                                                ""
                                                            )
                                                        }
                                                    }

                                                }
                                            })
                                            .clicked(
                                                R.id.re_itemtext_left,View.OnClickListener{
                                                //减1份，已减数量
                                                val setnum: Int =
                                                    injector.findViewById<TextView>(R.id.tv_itemtext_choosenum).text.toString().toInt()
                                                // Removing from a count of 1 or less clamps the
                                                // count to 0 and hides the remove button.
                                                if (setnum - 1 <= 0) {
                                                    injector.findViewById<TextView>(R.id.tv_itemtext_choosenum).text =
                                                        "0"
                                                    injector.findViewById<ImageView>(R.id.img_itemtext_left).visibility =
                                                        View.GONE
                                                    // Writes the new count back to the model before
                                                    // aboutChooseMenu recomputes the totals.
                                                    data.num = 0
                                                    aboutChooseMenu()
                                                    if (activity != null)
                                                        if (isActivity(data.week)) {
                                                            var per = ""
                                                            var count = 0
                                                            var allMony = 0.0
                                                            // Here the test is >= 0, while the add path uses >
                                                            // 0. With balanceMaxCtn 0 and no activity portions
                                                            // chosen, the remove path takes the first branch.
                                                            if (balanceMaxCtn - getChooseAcNum() >= 0) {
                                                                per = "原价"
                                                                count += getChoosedNum() - getChooseAcNum()
                                                                allMony = count * newPrice
                                                            } else {
                                                                per = "活动"
                                                                count =
                                                                    getChoosedNum() - getChooseAcNum()
                                                                // As on the add path, the activity part adds maxCtn
                                                                // × fPrice whatever the number of activity portions
                                                                // actually chosen.
                                                                allMony = count * newPrice
                                                                allMony += maxCtn * fPrice
                                                            }
                                                            if (count > 0 && activity!=null) {
                                                                ToolUtils.setDialog(
                                                                    activity,
                                                                    "${per}${count}份，合计:¥${ToolUtils.toTwoDecimals(
                                                                        allMony.toString()
                                                                    )}",
                                                                    ""
                                                                )
                                                            }
                                                        } else {
                                                            if (getChoosedNum() > 0 && activity!=null)
                                                                ToolUtils.setDialog(
                                                                    activity,
                                                                    "原价、${getChoosedNum()}，合计:¥${ToolUtils.toTwoDecimals(
                                                                        "${getChoosedNum() * data.price}"
                                                                    )}",
                                                                    ""
                                                                )

                                                        }

                                                } else {
                                                    // Lowers the count by one. The remove button stays
                                                    // visible because at least one portion is still
                                                    // left.
                                                    injector.findViewById<TextView>(R.id.tv_itemtext_choosenum).text =
                                                        "${setnum - 1}"
                                                    injector.findViewById<ImageView>(R.id.img_itemtext_left).visibility =
                                                        View.VISIBLE
                                                    data.num = setnum - 1
                                                    aboutChooseMenu()
                                                    if (isActivity(data.week)  && activity!=null) {
                                                        // Worked example: 4 portions in total with 1 on an
                                                        // activity date gives count 3. With newPrice 15,
                                                        // maxCtn 3 and fPrice 10, the sum is 45 + 30 = 75.
                                                        val count = getChoosedNum() - getChooseAcNum()
                                                        var allMony = count * newPrice
                                                        allMony += maxCtn * fPrice
                                                        if (count > 0) {
                                                            // Both branches show the same sum. They differ only
                                                            // in wording, which depends on whether count is
                                                            // within balanceMaxCtn.
                                                            if (count <= balanceMaxCtn) {
                                                                ToolUtils.setDialog(
                                                                    activity,
                                                                    "原价${count}份，合计:¥${ToolUtils.toTwoDecimals(
                                                                        allMony.toString()
                                                                    )}",
                                                                    ""
                                                                )
                                                            } else {
                                                                ToolUtils.setDialog(
                                                                    activity,
                                                                    "活动价${maxCtn}份，合计:¥${ToolUtils.toTwoDecimals(
                                                                        allMony.toString()
                                                                    )}",
                                                                    ""
                                                                )
                                                            }
                                                        }
                                                    } else {
                                                        // As on the add path, the total is the overall
                                                        // portion count times this dish's own price.
                                                        if (getChoosedNum() > 0 && activity!=null)
                                                            ToolUtils.setDialog(
                                                                activity,
                                                                "原价、${getChoosedNum()}份，合计:¥${ToolUtils.toTwoDecimals(
                                                                    "${getChoosedNum() * data.price}"
                                                                )}",
                                                                ""
                                                            )
                                                    }
                                                }
                                            })
                                    }.attachTo(recyclerView)
                                // The nested list shows this date's dishes in server order, and
                                // each row holds a reference to its own DatasSBean.
                                adapter.updateData(data.datas)
                                    .notifyDataSetChanged()
                            })
                                ?.text(R.id.tv_menutitle_day, "${data.reserveDate} (${data.weekName})")
                                ?.text(
                                    R.id.tv_menutitle_daynum,
                                    if (data.daynum > 0) {
                                        "已选:${data.daynum}份"
                                    } else {
                                        "已选:0份"
                                    }
                                )
                                ?.text(
                                    R.id.tv_menutitle_price,
                                    if (data.daynum > 0) {
                                        // When portions are chosen, the day total is shown as
                                        // toTwoDecimals of allPrice, as aboutChooseMenu computed
                                        // it. A date with no portions shows "¥0".
                                        ToolUtils.toTwoDecimals("${data.allPrice}")
                                    } else {
                                        "¥0"
                                    }
                                )
                                ?.text(
                                    R.id.tv_menutitle_activity,
                                    if (data.foretasteId.length > 0) {
                                        "活动剩余:${data.maxCtn.toInt() - data.buyCtn.toInt()}份"
                                    } else ""
                                )


                        }

                    }

                }
            })
            .attachTo(recycle_listindex)
        // mData is usually still empty at this point. The data loaders fill it later and refresh
        // the adapter.
        mAdapter.updateData(mData).notifyDataSetChanged()

    }

    /**
     * 预览大图
     */
    fun YuLanPic(pic_str: String) {
        // Wraps the one picture address as a LocalMedia, using it as both path and compressPath,
        // and opens PictureSelector's external preview at position 0 with the Glide image engine.
        val selectList: MutableList<LocalMedia> = java.util.ArrayList()
        val media = LocalMedia()
        media.path = pic_str
        media.compressPath = pic_str
        selectList.add(media)
        PictureSelector.create(this)
            .themeStyle(R.style.picture_default_style)
            .isNotPreviewDownload(true)
            .loadImageEngine(GlideEngine.createGlideEngine())
            .openExternalPreview(0, selectList)
    }


    /**
     * POSTs to the index endpoint with the stored token as the Authorization header.
     * IndexDataListener gets the fragment and the IndexModel class for parsing, and type is
     * forwarded unchanged to CallServer.
     */
    fun getIndexData(type: Boolean) {
        val request: Request<String> = NoHttp.createStringRequest(BaseHttpIP.Index, BaseHttpIP.POST)
        request.addHeader("Authorization", PreferencesUtils.getString(context, "token"))
        CallServer.getRequestInstance().add(context, 0, request, IndexDataListener(this, request, requireContext(), request, true, IndexModel::class.java), true, type)
    }

    /**
     * Adds the stored lng, lat and city preferences to the device request. mhandler calls this
     * with type false, while refreshes and events pass true.
     */
    fun getDeviceData(type: Boolean) {
        val request: Request<String> = NoHttp.createStringRequest(BaseHttpIP.IndexDeviceS, BaseHttpIP.POST)
        request.addHeader("Authorization", PreferencesUtils.getString(context, "token"))
        request.add("lng", PreferencesUtils.getString(activity, "lng"))
        request.add("lat", PreferencesUtils.getString(activity, "lat"))
        request.add("city", PreferencesUtils.getString(activity, "city"))
        CallServer.getRequestInstance().add(context, 0, request, DeviceDataListener(this, request, requireContext(), request, true, DeviceModel::class.java), true, type)
    }

    /**
     * Requests the menu of the device in deviceId, so the header must have been bound first. The
     * meal type comes from isZhongOrWan.
     */
    fun getMealData() {
        val request: Request<String> = NoHttp.createStringRequest(BaseHttpIP.MealList, BaseHttpIP.POST)
        request.addHeader("Authorization", PreferencesUtils.getString(context, "token"))
        if (isZhongOrWan == "W") request.add("mealType", "3") else if (isZhongOrWan == "Z") request.add("mealType", "1")
        request.add("deviceId", deviceId)
        CallServer.getRequestInstance().add(context, 0, request, MealDataListener(this, request, requireContext(), request, true, MealListModel::class.java), true, true)
    }

    /**
     * Sends networkId, which is set when the header binds, to the network activity endpoint.
     */
    fun getActivityData(type: Boolean) {
        val request: Request<String> = NoHttp.createStringRequest(BaseHttpIP.networkactivity, BaseHttpIP.POST)
        request.addHeader("Authorization", PreferencesUtils.getString(context, "token"))
        request.add("networkId", networkId)
        CallServer.getRequestInstance().add(context, 0, request, ActivityDataListener(this, request, requireContext(), request, true, ActivityM::class.java), true, type)
    }

    /**
     * 获取首页信息（轮播图）
     */
    fun getIndexDataOld(type: Boolean) {
        // Fetches the index data and, on success, replaces dataSlider with the response's sliders
        // and refreshes mAdapter so the header strip picks them up.
        val request: Request<String> =
            NoHttp.createStringRequest(BaseHttpIP.Index, BaseHttpIP.POST)
        request.addHeader(
            "Authorization",
            PreferencesUtils.getString(context, "token")
        )
        CallServer.getRequestInstance()
            .add(
                context, 0, request, object : HttpListener<String?> {
                    override fun onStartAsync() {
                    }

                    override fun onSucceed(what: Int, response: Response<String?>) {
                        // ToolUtils.getOutTime is given the response before it is parsed. Parsing
                        // is left to ToolUtils.getModelS, which receives the request, the response
                        // and the target class.
                        ToolUtils.getOutTime(context,response)
                        val model: IndexModel =
                            ToolUtils.getModelS(request, response, IndexModel::class.java) as IndexModel
                        if (null != model) {
                            dataSlider = model.data.sliders as ArrayList<IndexModel.DataBean.SlidersBean>
                            mAdapter.notifyDataSetChanged()
                        }
                    }

                    override fun onFailed(what: Int, response: Response<String?>) {
                        ToastUtils.show(context, response.exception().localizedMessage)
                    }

                    override fun onFinish(what: Int) {
                        // onFinish runs after both success and failure. It hides the bottom bar
                        // and stops the pull-to-refresh spinner if one is running.
                        li_bottom_getorder.visibility = View.GONE
                        if (swipe_refreshindex.isRefreshing) {
                            swipe_refreshindex.isRefreshing = false
                        }
                    }
                }, true, type
            )
    }


    /**
     * 获取首页可以点餐设备列表
     */
    fun getDeviceDataOld(type: Boolean) {
        // Fetches nearby devices with the stored location. On success it shows the network and
        // device of the entry at deviceIndex, then chains to getMealData.
        val request: Request<String> =
            NoHttp.createStringRequest(BaseHttpIP.IndexDeviceS, BaseHttpIP.POST)
        request.addHeader(
            "Authorization",
            PreferencesUtils.getString(context, "token")
        )
        request.add("lng", PreferencesUtils.getString(activity, "lng"))
        request.add("lat", PreferencesUtils.getString(activity, "lat"))
        request.add("city", PreferencesUtils.getString(activity, "city"))
        CallServer.getRequestInstance()
            .add(
                context, 0, request, object : HttpListener<String?> {
                    override fun onStartAsync() {
                    }

                    override fun onSucceed(what: Int, response: Response<String?>) {
                        ToolUtils.getOutTime(context,response)
                        val model: DeviceModel? =
                            ToolUtils.getModelS(
                                request,
                                response,
                                DeviceModel::class.java
                            ) as DeviceModel?
                        if (null != model) {
                            // An empty list only sets the "no network" text. dataDevices keeps its
                            // old contents, and no meal request is sent.
                            if (model.data.size > 0) {
                                dataDevices = model.data as ArrayList<DeviceModel.DataBean>
                                network_name.text = dataDevices[deviceIndex]?.networkName
                                // The device code is preferred. The device name is shown only when
                                // deviceNum is empty.
                                if (dataDevices[deviceIndex].deviceNum.length > 0) {
                                    dev_name.text = dataDevices[deviceIndex]?.deviceNum
                                } else {
                                    dev_name.text = dataDevices[deviceIndex]?.deviceName
                                }
                                // The meal request goes out only after a non-empty device list has
                                // arrived. It relies on deviceId and isZhongOrWan from the header.
                                getMealData()

                            } else network_name.text = "暂无点餐网点"

                        }
                    }

                    override fun onFailed(what: Int, response: Response<String?>) {
                        ToastUtils.show(context, response.exception().localizedMessage)
                    }

                    override fun onFinish(what: Int) {
                        li_bottom_getorder.visibility = View.GONE
                        if (swipe_refreshindex.isRefreshing) {
                            swipe_refreshindex.isRefreshing = false
                        }
                    }
                }, true, type
            )
    }

    /**
     * 获取当前设备的菜单列表
     */
    fun getMealDataOld() {
        // Fetches the menu for deviceId and rebuilds mData from it: each distinct date label once,
        // followed by all date entries.
        val request: Request<String> =
            NoHttp.createStringRequest(BaseHttpIP.MealList, BaseHttpIP.POST)
        request.addHeader(
            "Authorization",
            PreferencesUtils.getString(context, "token")
        )
        if (isZhongOrWan == "W") request.add("mealType", "3") else if (isZhongOrWan == "Z") request.add(
            "mealType",
            "1"
        )
        request.add("deviceId", deviceId)
        CallServer.getRequestInstance().add(
            context, 0, request,
            object : HttpListener<String?> {
                override fun onStartAsync() {
                }

                override fun onSucceed(what: Int, response: Response<String?>) {
                    ToolUtils.getOutTime(context,response)
                    val model: MealListModel? =
                        ToolUtils.getModelS(
                            request,
                            response,
                            MealListModel::class.java
                        ) as MealListModel?
                    if (null != model) {
                        // Clearing drops every earlier row of the list before the new menu rows
                        // are added.
                        mData.clear()
                        modelMenu = model
                        for (item in model.data.withIndex()) {
                            // Example: dates A, A and B give the labels "A" and "B" once each, and
                            // the list becomes labels A and B followed by the three entries. The
                            // contains check skips duplicate labels.
                            if (!mData.contains("${item.value.reserveDate} (${item.value.weekName})")){
                                mData.add("${item.value.reserveDate} (${item.value.weekName})")
                            }

                            // Each date entry records its position in model.data.
                            item.value.index = item.index
                        }

                        // The date entries follow all the labels, so the span lookup puts each
                        // entry in a single column after the full-width labels.
                        mData.addAll(model.data as ArrayList<Any>)
                        mAdapter.updateData(mData).notifyDataSetChanged()
                    }
                }

                override fun onFailed(what: Int, response: Response<String?>) {
                    ToastUtils.show(context, response.exception().localizedMessage)
                }

                override fun onFinish(what: Int) {
                }
            }
            , true, true
        )
    }

    /**
     * 获取当前网点的活动
     */
    fun getActivityDataOld(type: Boolean) {
        // Looks up the activity for networkId and stores its activityId. If the response has no
        // data, activityId becomes empty.
        val request: Request<String> =
            NoHttp.createStringRequest(BaseHttpIP.networkactivity, BaseHttpIP.POST)
        request.addHeader(
            "Authorization",
            PreferencesUtils.getString(context, "token")
        )
        request.add("networkId", networkId)
        CallServer.getRequestInstance().add(
            context, 0, request,
            object : HttpListener<String?> {
                override fun onStartAsync() {
                }

                override fun onSucceed(what: Int, response: Response<String?>) {
                    ToolUtils.getOutTime(context,response)
                    val model: ActivityM? =
                        ToolUtils.getModelS(
                            request,
                            response,
                            ActivityM::class.java
                        ) as ActivityM?
                    if (null != model) {
                        if (model.data != null) {
                            activityId = model.data.activityId
                        } else {
                            activityId = ""

                        }


                    }
                }

                override fun onFailed(what: Int, response: Response<String?>) {
                    ToastUtils.show(context, response.exception().localizedMessage)
                }

                override fun onFinish(what: Int) {
                }
            }
            , true, type
        )
    }

    fun init_Listener() {
        // The fragment itself is the click listener, so taps on the order button go to onClick.
        tv_bottom_goorder.setOnClickListener(this)
    }
    /**
     * This Handler runs on the main looper. While dataDevices has entries, it only re-posts itself
     * every second. The first tick that finds the list empty requests devices with type false and
     * ends the chain. onDestroy removes its pending messages.
     */
    var  mhandler: Handler = @SuppressLint("HandlerLeak")
    object :Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (dataDevices.isEmpty()){
                getDeviceData(false)
                this.removeMessages(0)
            }else this.sendEmptyMessageDelayed(0,1000)

        }
    }
    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        // Gathers the chosen dates with getChooseMenu and opens SureOrderActivity. newPrice and
        // balanceMaxCtn travel as text, and foretasteId is included only when it is non-empty.
        super.onClick(v)
        when (v?.id) {
            R.id.tv_bottom_goorder -> {
                getChooseMenu()
                if (foretasteId.length > 0) {
                    startActivity(
                        Intent(
                            activity,
                            SureOrderActivity::class.java
                        ).putExtra("model", list_menu)
                            .putExtra("isZhongOrWan", isZhongOrWan)
                            .putExtra("newPrice", "$newPrice")
                            .putExtra("deviceId", deviceId)
                            .putExtra("foretasteId", foretasteId)
                            .putExtra("balanceMaxCtn", "$balanceMaxCtn")
                    )
                } else {
                    startActivity(
                        Intent(
                            activity,
                            SureOrderActivity::class.java
                        ).putExtra("model", list_menu)
                            .putExtra("isZhongOrWan", isZhongOrWan)
                            .putExtra("newPrice", "$newPrice")
                            .putExtra("deviceId", deviceId)
                            .putExtra("balanceMaxCtn", "$balanceMaxCtn")
                    )
                }


            }
        }
    }

    /**
     * 统计选中份数 算价格(原价，判断价格)
     */
    fun aboutChooseMenuOld() {
        // Older total: every chosen portion at newPrice, with no activity pricing. Example: 3
        // portions at 15 show 45.00.
        var num = 0
        modelMenu!!.data.forEach {
            it.datas.forEach {
                if (it.num > 0) {
                    num += it.num
                }
            }
        }
        Log.i("Menu", "num==$num")
        if (num > 0) {
            li_bottom_getorder.visibility = View.VISIBLE
            tv_bottom_num.text = "已选${num}份，合计："
            tv_bottom_price.text = "${ToolUtils.toTwoDecimals((num * newPrice).toString())}"
        } else {
            li_bottom_getorder.visibility = View.GONE
        }
    }

    /**
     * 统计选中份数 算价格(活动和原价，判断价格)
     */
    fun aboutChooseMenu() {
        // Resets daynum and allPrice on every date before summing, so repeated calls never add the
        // same portions twice.
        modelMenu!!.data.forEach {
            it.daynum=0
            it.allPrice=0.0
        }
        var num = 0
        var price = 0.0
        modelMenu!!.data.forEach {
            it.datas.forEach { dish ->

                if (it.week == dish.week) {
                    it.daynum += dish.num
                }
                if (dish.num > 0) {
                    num += dish.num


                }
            }
        }
        Log.i("AllMenu", "${ToolUtils.getJson(modelMenu!!.data)}")

        modelMenu!!.data.forEach {
            // The body ignores the dish and runs once per dish with the same result. A date with
            // no dishes keeps allPrice 0.
            it.datas.forEach { _ ->

                if (it.foretasteId != null && it.foretasteId.length > 0) {
                    // Empty limits become "0" so that toInt below, and the bind code for the date
                    // entry, do not throw on these dates.
                    if (it.maxCtn.isEmpty()) {
                        it.maxCtn = "0"
                    }
                    if (it.buyCtn.isEmpty()) {
                        it.buyCtn = "0"
                    }
                    val acNum = it.maxCtn.toInt() - it.buyCtn.toInt()
                    // Worked example: maxCtn "3" and buyCtn "1" leave 2 activity portions. A
                    // daynum of 2 with fprice "9.9" gives 19.8. A daynum of 3 exceeds the limit
                    // and puts every portion at newPrice, so 3 × 15 gives 45, not a split.
                    if (it.daynum <= acNum){
                        it.allPrice = it.daynum*it.fprice.toDouble()
                    }else{
                        it.allPrice = newPrice* it.daynum
                    }
                } else {
                    // Dates without an activity are priced at newPrice for every portion.
                    it.allPrice = newPrice*it.daynum
                }
            }
        }
        Log.i("AllPMenu", "${ToolUtils.getJson(modelMenu!!.data)}")
        modelMenu!!.data.forEach {
            price += it.allPrice
        }
        // The bar shows the overall portion count and the sum of every date's allPrice. It is
        // hidden when nothing is chosen.
        if (num > 0) {
            li_bottom_getorder.visibility = View.VISIBLE
            tv_bottom_num.text = "已选${num}份，合计："
            tv_bottom_price.text = "${ToolUtils.toTwoDecimals("${price}")}"
        } else {
            li_bottom_getorder.visibility = View.GONE
        }

    }

    /**
     * @return 是否可以按活动价购买指定数量的限购商品
     *
     */
    fun isApplayForFPrice(week: String, cNum: Int): Boolean {
        // parents ends as the index of the last date whose week matches, or 0 if none matches. Its
        // isShow flag makes sure the limit toast appears only once per date.
        var parents = 0
        for (i in 0 until modelMenu!!.data.size) {
            if (modelMenu!!.data[i].week == week) {
                parents = i
            }
        }
        var cAcNum = 0
        var isAllow = true
        for (item in modelMenu!!.data) {
            if (item.week == week) {
                // A date without an activity has empty counts, which count as 0.
                cAcNum = (item.maxCtn.toIntOrNull() ?: 0) - (item.buyCtn.toIntOrNull() ?: 0)
                // A remaining count of 0 means no limit, so any amount is allowed. Example: maxCtn
                // 3 and buyCtn 1 leave 2, so a new count of 3 is refused. cNum is this one dish's
                // new count, not the date's total.
                if (cAcNum != 0 && cNum > cAcNum) {
                    if (modelMenu!!.data[parents].isShow) {
                        isAllow = false
                    } else {
                        // Once isShow is set, later refusals for this date stay silent. Nothing in
                        // this file clears the flag.
                        modelMenu!!.data[parents].isShow = true
                        ToastUtils.show(activity, "活动商品限购${cAcNum}份儿，超过${cAcNum}份儿恢复原价", 3000)
                        isAllow = false
                    }

                }
            }
        }
        return isAllow
    }


    /**
     * @param chooseNum 要添加的数量
     * @return 是否不超过可添加选菜的数量
     *
     */
    fun isAllowChooseNum(chooseNum: Int): Boolean {
        // Sums the chosen portions on every activity date, whichever date the added dish belongs
        // to, and checks the sum against the fragment-wide maxCtn minus buyCtn.
        var num = 0
        var isAllow = true
        for (item in modelMenu!!.data) {
            for (item2 in item.datas) {

                if (item.foretasteId != null && item.foretasteId.length > 0) {
                    if (item2.num > 0) {
                        num += item2.num
                    }
                }
            }
        }

        isAllow = (num + chooseNum) <= (maxCtn - buyCtn)
        // When maxCtn equals buyCtn, for example both 0, every add is allowed. Otherwise, with
        // maxCtn 5 and buyCtn 2, 3 chosen plus 1 gives 4, which is above 3 and refused.
        if (maxCtn == buyCtn) {
            isAllow = true
        }
        return isAllow
    }

    /**
     * 获取选择活动商品数量
     */
    fun getChooseAcNum(): Int {
        // Counts every chosen portion on dates with a non-empty foretasteId. The result matches
        // the sum in isAllowChooseNum.
        var num = 0

        for (item in modelMenu!!.data) {
            for (item2 in item.datas) {

                if (item.foretasteId != null && item.foretasteId.length > 0) {
                    if (item2.num > 0) {
                        num += item2.num
                    }
                }
            }
        }
        return num
    }

    fun isActivity(week: String): Boolean {
        // True if any date with this week has a non-empty foretasteId, and false when no date
        // matches.
        var isA = false
        for (item in modelMenu!!.data) {
            if (item.week == week) {
                if (item.foretasteId != null && item.foretasteId.length > 0) {
                    isA = true
                }

            }
        }
        return isA
    }

    /**
     * 获取选择份数
     */
    fun getChoosedNum(): Int {
        // The total number of chosen portions across every date and dish.
        var num = 0


        for (item in modelMenu!!.data) {
            for (item2 in item.datas) {
                if (item2.num > 0) {
                    num += item2.num
                }
            }
        }
        return num
    }

    /**
     * 收集含有已选菜品的日期
     */
    fun getChooseMenu() {
        // Each date with at least one chosen dish is added once, in menu order. The contains check
        // compares dates with equals.
        list_menu.clear()
        for (item in modelMenu!!.data) {
            for (item2 in item.datas) {
                if (item2.num > 0) {
                    if (!list_menu.contains(item)) {
                        list_menu.add(item)
                    }
                }
            }
        }


    }

    /**
     * 接收消息刷新选中商品的份数
     */
    fun updateNum(id: String, num: String) {
        // Every dish with this mealId gets the new count, on whatever date it appears. num must be
        // integer text, or toInt throws.
        modelMenu!!.data.forEach {
            it.datas.forEach {
                if (it.mealId == id)
                    it.num = num.toInt()
            }
        }
        // Recomputes only the totals and the bottom bar. The adapter is not notified, so visible
        // count labels keep their old text until the rows bind again.
        aboutChooseMenu()

    }

    /**
     * EventBus delivers these events on the main thread, so the handlers may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finashZF(even: PayEven) {
        if ("刷新首页" == even.even) {
            getActivityMess()
            // The if covers only the deviceId assignment. Hiding the bar and reloading run for
            // every home refresh event.
            if (even.mess.length >0)
            deviceId = even.mess
            li_bottom_getorder.visibility = View.GONE
            getIndexData(true)
            getDeviceData(true)
            Log.i("刷新首页", "123123")
        }
        if ("刷新份数" == even.even) {
            // An empty count becomes "0" so that updateNum can parse it. The dish id comes from
            // mess.
            if (even.str.isEmpty()) {
                even.str = "0"
            }
            ToastUtils.show(activity, even.mess + "*******" + even.str);
            updateNum(even.mess, even.str)
        }

    }

    fun getActivityMess() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters in onDestroy to match the registration in onViewCreated. Removing all
        // mhandler messages stops the polling from calling back into a destroyed fragment.
        EventBus.getDefault().unregister(this)
        mhandler.removeCallbacksAndMessages(null)
    }
}
