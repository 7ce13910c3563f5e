/*
 * Runs the launch screen. onCreate starts a POST request for the advert list and asks for runtime
 * permissions. Whether they are granted or denied, the handler gets a message two seconds later.
 * The handler shows the user-agreement dialog until "first_come" is stored as 1, then calls
 * jump(), which opens the advert screen, MainActivity or LoginActivity. The request callback fills
 * dataBean, Splash_id, Splash_Img and the cached "LBAdData" list that jump() reads, so a reply
 * arriving after jump() leaves only the list cached by an earlier launch.
 */
package com.draletro.laibiproject.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Window
import com.draletro.laibiproject.MainActivity
import com.draletro.laibiproject.R
import com.draletro.laibiproject.base.BaseActivity
import com.draletro.laibiproject.model.GetAdvertModel
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.nohttp.CallServer
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.PreferencesUtils
import com.draletro.laibiproject.ysdialog.OnDialogResultCallback
import com.draletro.laibiproject.ysdialog.UserAgreementDialog
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yolanda.nohttp.NoHttp
import org.json.JSONObject

class QiDongActivity: BaseActivity() {
    /**
     * Holds "first_come" as read in onCreate. A value of 1 skips the agreement dialog, and any
     * other value shows it.
     */
    var first = 0
    var isReady = false
    var dataBean: GetAdvertModel? = null
    var Splash_id = ""
    var Splash_Img = ""

    private val userAgreementDialog: UserAgreementDialog by lazy {
        UserAgreementDialog(this@QiDongActivity)
    }
    /**
     * Picks the next screen and finishes this one, so Back never returns here. Server data from
     * this launch takes priority; otherwise the list cached by an earlier successful request is
     * used. An empty server list has been cached as well, so login state decides.
     */
    fun jump() {
        if (this.dataBean == null || this.dataBean!!.data.isEmpty()) {
            val cachedAds = PreferencesUtils.getList2(baseContext, "LBAdData")
            if (cachedAds != null && !cachedAds.isEmpty()) {
                // An index past the end is reset to 0 and saved, and any other index is used as
                // stored. With 3 cached adverts, a stored 5 becomes 0 and a stored 1 stays 1.
                var index = PreferencesUtils.getInt(baseContext, "LBAdIndex")
                if (index > cachedAds.size - 1) {
                    index = 0
                    PreferencesUtils.putInt(baseContext, "LBAdIndex", index)
                } else {
                    index = index.rem(cachedAds.size)
                }
                val advert = cachedAds[index]
                Splash_id = advert!!.guideId.toString() + ""
                Splash_Img = advert.guideImg
                this.intent = Intent(this.baseContext, ADFlash_A::class.java)
                this.intent.putExtra("Splash_id", Splash_id)
                this.intent.putExtra("Splash_Img", Splash_Img)
                this.startActivity(this.intent)
            } else {
                // Reached only when neither the server nor the cache has an advert. A stored
                // "IsLogin" of 1 opens MainActivity, and anything else, including null, opens
                // LoginActivity.
                val loginState = this.GetInt("IsLogin")
                if (loginState != null && loginState == 1) {
                    this.intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)
                } else {
                    this.intent = Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                }
            }
        } else {
            // Splash_id and Splash_Img were set in doWork from the non-empty server list.
            this.intent = Intent(this.baseContext, ADFlash_A::class.java)
            this.intent.putExtra("Splash_id", Splash_id)
            this.intent.putExtra("Splash_Img", Splash_Img)
            this.startActivity(this.intent)
        }
        finish()
    }
    /**
     * Reacts to every message the same way, whatever its what value. Created with no looper
     * argument during construction, it handles messages on the thread that built the activity.
     */
    var handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
                if (first != 1) {
                    userAgreementDialog.ondialogResult = object : OnDialogResultCallback {
                        override fun OnSelectListener(isSure: Boolean, strVale: String) {
                            // Only acceptance stores the flag and moves on. Declining leaves the
                            // user on this screen with the flag unset, so the dialog appears again
                            // on the next launch.
                            if (isSure) {
                                PreferencesUtils.putInt(this@QiDongActivity, "first_come", 1)
                                jump()
                            }
                        }
                    }
                    userAgreementDialog.show()
                }else{
                        jump()
                }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this runs before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qidong)
        this.setToolbarVisibility(false)
        first = PreferencesUtils.getInt(this, "first_come")
        // A stored -1 is normalised to 0 so that later index checks start from the first advert.
        if (PreferencesUtils.getInt(baseContext, "LBAdIndex") == -1) {
            PreferencesUtils.putInt(baseContext, "LBAdIndex", 0)
        }
        Hide_title()
        // Sent before the permission prompt so that the reply has the two-second delay to arrive
        // before jump() checks dataBean.
        this.getAdverseData(false)
        AndPermission.with(this)
            .permission(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .onGranted(object : Action{
                override fun onAction(permissions: MutableList<String>?) {
                    // Granted and denied post the same delayed message, so the permission outcome
                    // never changes where the app goes next.
                    handler.sendEmptyMessageDelayed(0, 2000)
                }
            }).onDenied(object : Action {
                override fun onAction(permissions: MutableList<String>?) {
                    handler.sendEmptyMessageDelayed(0, 2000)
                }
            }).start()
        window.decorView.postDelayed({
        }, 2000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending delayed message so jump() cannot start another screen after this
        // activity is gone.
        handler.removeCallbacksAndMessages(null)
    }

    fun getAdverseData(isLoading: Boolean) {
        val request = NoHttp.createStringRequest(BaseHttpIP.GetAdvert, BaseHttpIP.POST)
        CallServer.getRequestInstance().add(baseContext, 0, request, object : CustomHttpListener(baseContext, request, true, GetAdvertModel::class.java) {
            override fun doWork(any: Any, isOne: Boolean) { dataBean = any as GetAdvertModel?
                val storedIndex = PreferencesUtils.getInt(baseContext, "LBAdIndex")
                if (dataBean!!.data.size > 0) {
                    var localIndex = 0
                    // An out-of-range index is reset to 0 in preferences, and localIndex also
                    // stays 0. With 2 adverts and a stored 4, the first advert is chosen and 0 is
                    // saved.
                    if (storedIndex > dataBean!!.data.size - 1) {
                        PreferencesUtils.putInt(baseContext, "LBAdIndex", 0)
                    }else{
                        localIndex = storedIndex % dataBean!!.data.size
                    }
                    Splash_id = dataBean!!.data[localIndex].guideId.toString() + ""
                    Splash_Img = dataBean!!.data[localIndex].guideImg
                }
                // Stored even when empty, so the next launch's jump() falls back on this list if
                // its own request has not answered yet.
                PreferencesUtils.putList2(baseContext, "LBAdData", dataBean!!.data)
            }

            override fun onFinally(obj: JSONObject?) {
                super.onFinally(obj)
            }
        }, true, isLoading)
    }
}
