/*
 * Shows the settings screen and handles each row's click. Three rows open WebviewActivity with a
 * title and a page code, and two open their own screens. The rest clear the cache, log out or
 * check for an update. Cache clearing and logout go through the same confirmation popup helper
 * with a callback, so their work runs only when doWork is invoked. The update check builds an
 * UpdateAppManager that posts to the version endpoint and turns the reply into an UpdateAppBean in
 * parseJson, then shows either the library's dialog or a toast.
 */
package com.draletro.laibiproject.activity

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.google.gson.Gson
import com.draletro.laibiproject.R
import com.draletro.laibiproject.base.BaseActivity
import com.draletro.laibiproject.model.VersionM
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.utils.ActivityStack
import com.draletro.laibiproject.utils.MyDataCleanManager
import com.draletro.laibiproject.utils.OkGoUpdateHttpUtil
import com.draletro.laibiproject.utils.PopupWindowTakePhoneUtils
import com.draletro.laibiproject.utils.ToolUtils
import com.meida.base.showToast
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.vector.update_app.UpdateAppBean
import com.vector.update_app.UpdateAppManager
import com.vector.update_app.UpdateCallback

import kotlinx.android.synthetic.main.activity_system.*

import org.json.JSONException

class SystemActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system)
        changeTitle("系统设置")
    }

    /**
     * Registers this activity as the click handler for every settings row, then fills the cache
     * size and version labels.
     */
    override fun init_Listener() {
        super.init_Listener()
        li_system_aboutus.setOnClickListener(this)
        li_system_help.setOnClickListener(this)
        li_system_yinsi.setOnClickListener(this)
        li_system_feedback.setOnClickListener(this)
        li_system_update.setOnClickListener(this)
        li_system_clearcache.setOnClickListener(this)
        tv_loginout.setOnClickListener(this)
        li_system_contact.setOnClickListener(this)

        // Reading the cache size can throw; on failure the label keeps its layout text and the
        // error is only printed.
        try {
            tv_cache.text = MyDataCleanManager.getTotalCacheSize(applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        tv_version.text = ToolUtils.getVersion(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            //关于平台
            R.id.li_system_aboutus -> {
                // WebviewActivity shows "title" in its header and sends "code" to the server to
                // choose which page it fetches; the same pattern is used for the privacy and
                // contact rows.
                startActivity(
                    Intent(this, WebviewActivity::class.java)
                        .putExtra("title", "关于平台")
                        .putExtra("code", "gywm")
                )
            }
            //帮助
            R.id.li_system_help -> {
                startActivity(Intent(this, HelpActivity::class.java))
            }
            //隐私协议
            R.id.li_system_yinsi -> {
                startActivity(
                    Intent(this, WebviewActivity::class.java)
                        .putExtra("title", "隐私协议")
                        .putExtra("code", "yszc")
                )
            }
            //意见反馈
            R.id.li_system_feedback -> {
                startActivity(Intent(this, FeedBackActivity::class.java))
            }
            //检查更新
            R.id.li_system_update -> {
                updateDiy()//自定义升级上面是图片
            }
            //清除缓存
            R.id.li_system_clearcache -> {
                // The same popup helper is used for logout with 3 instead of 2, and each passes
                // its own work as the doWork callback.
                PopupWindowTakePhoneUtils.getInstance().getShareDialog(
                    this, "", true, 2,
                    object : PopupWindowTakePhoneUtils.PopupYearWindowCallBack {
                        override fun doWork() {
                            MyDataCleanManager.clearAllCache(applicationContext)
                            // The label is set to a fixed zero value rather than measuring the
                            // cache again after clearing.
                            tv_cache.text = "0.00KB"
                        }
                    })
            }
            //退出登录
            R.id.tv_loginout -> {
                PopupWindowTakePhoneUtils.getInstance().getShareDialog(
                    this, "", true, 3,
                    object : PopupWindowTakePhoneUtils.PopupYearWindowCallBack {
                        override fun doWork() {
                            // Closes the activities on the stack before resetting the push alias
                            // and WeChat authorization, then LoginActivity is started at the end
                            // of this callback.
                            ActivityStack.getScreenManager().popAllActivitys()
                            // An empty alias is sent to JPush, and the result callback only logs
                            // the response code and alias.
                            JPushInterface.setAlias(baseContext, "") { responseCode, alias, tags ->
                                Log.i("info",responseCode.toString()+":"+alias)
                            }
                            UMShareAPI.get(this@SystemActivity).deleteOauth(
                                this@SystemActivity,
                                SHARE_MEDIA.WEIXIN,
                                null
                            )
                            // Stored login state is overwritten with IsLogin 0 and empty token and
                            // userId; "token" is also the key WebviewActivity reads through
                            // PreferencesUtils for its Authorization header.
                            putInt("IsLogin", 0)
                            putString("token", "")
                            putString("userId", "")
                            startActivity(Intent(this@SystemActivity, LoginActivity::class.java))
                        }
                    })
            }

            R.id.li_system_contact -> {
                startActivity(
                    Intent(this, WebviewActivity::class.java)
                        .putExtra("title", "联系我们").putExtra("code", "lxwm")
                )
            }
            else -> {
            }
        }
    }

    /**
     * Posts verCode=android to BaseHttpIP.version through OkGoUpdateHttpUtil, sets the external
     * storage root as the target path, and gives the dialog a fixed top image and theme color.
     */
    fun updateDiy() {//自定义
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        val targetPath = externalStorageDirectory.absolutePath
        val map = HashMap<String, String>()
        map.put("verCode", "android")
        UpdateAppManager.Builder()//当前Activity
            .setActivity(this)
            //实现httpManager接口的对象
            .setHttpManager(OkGoUpdateHttpUtil())
            //更新地址
            .setUpdateUrl(BaseHttpIP.version)
            .handleException { it.printStackTrace() }
            .setPost(true)
            .setParams(map)
            .setTopPic(R.mipmap.top_8)
            .setThemeColor(-0x53A3)
            .setTargetPath(targetPath)
            .setUpdateDialogFragmentListener { }
            .build()
            .checkNewApp(object : UpdateCallback() {
                // Maps the VersionM reply onto the bean. The update flag is "Yes" only when
                // compareVersions of the installed version and data.verNo returns exactly 1; any
                // other result, such as 0 or -1, gives "No". The constraint is always false, so
                // updates are never forced.
                override fun parseJson(json: String): UpdateAppBean {
                    val updateAppBean = UpdateAppBean()
                    try {
                        val versionM = Gson().fromJson(json, VersionM::class.java)
                        updateAppBean
                            //是否更新Yes,No
                            .setUpdate(
                                if (ToolUtils.compareVersions(
                                        ToolUtils.getVersion(
                                            baseContext
                                        ), versionM.data.verNo
                                    ) == 1
                                ) "Yes" else "No"
                            )
                            //最新版本号
                            .setNewVersion(versionM.data.verNo)
                            //下载地址
                            .setApkFileUrl(versionM.data.verUrl)
                            //更新内容
                            .setUpdateLog(versionM.data.verContent)
                            //是否强制更新
                            .setConstraint(false)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // If a JSONException is caught, the bean is returned with only the fields that
                    // were set before the exception.
                    return updateAppBean;
                }

                // Runs when the parsed bean reports an update; the library's dialog fragment
                // presents it.
                override fun hasNewApp(updateApp: UpdateAppBean, updateAppManager: UpdateAppManager) {
                    updateAppManager.showDialogFragment()
                }

                override fun onAfter() {
                }

                override fun onBefore() {
                }

                // Every no-update outcome shows the same up-to-date toast, whatever error string
                // is passed in.
                override fun noNewApp(error: String) {
                    showToast("已是最新版本")
                }
            })
    }
}
