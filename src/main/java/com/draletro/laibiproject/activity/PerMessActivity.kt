/*
 * Shows the user's profile (avatar, real name, nickname and masked phone) and lets the user change
 * it. getUserMessData fills the views from the server. Tapping the avatar row opens a bottom popup
 * that leads to the camera or the gallery; onActivityResult passes the first picked image to
 * getUploadFileData, whose returned url goes to getupdateUserMessData, which then reloads the
 * profile. The name and nickname rows open EditPerNameActivity, and onResume reloads the profile
 * so any edits show on return. Every request carries the stored token as Authorization, and each
 * listener shows the server message as a toast when code is not "100".
 */
package com.draletro.laibiproject.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.draletro.laibiproject.R
import com.draletro.laibiproject.base.BaseActivity
import com.draletro.laibiproject.model.UpdataModel
import com.draletro.laibiproject.model.UserMessModel
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.nohttp.CallServer
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.PictureSelectorUtils
import com.draletro.laibiproject.utils.PopupWindowCommonBottomUtils
import com.draletro.laibiproject.utils.PreferencesUtils
import com.draletro.laibiproject.utils.ToastUtils
import com.draletro.laibiproject.utils.ToolUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.yolanda.nohttp.FileBinary
import com.yolanda.nohttp.NoHttp
import org.json.JSONObject
import java.io.File

class PerMessActivity : BaseActivity() {
    private var chooseMode = 0
    lateinit var tempFile: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_per_mess)
        changeTitle("个人资料")
        // onResume runs right after onCreate, so opening the screen sends this request with the
        // loading flag and then a second one without it.
        getUserMessData(true)
    }

    /**
     * 返回重载
     */
    override fun onResume() {
        super.onResume()
        // Reloads quietly, without the loading flag, so values changed in EditPerNameActivity
        // appear when the user comes back.
        getUserMessData(false)
    }

    /**
     * 监听添加
     */
    override fun init_Listener() {
        super.init_Listener()

        // Each row reports to this activity's onClick, which picks the action by view id.
        findViewById<LinearLayout>(R.id.li_per_heard).setOnClickListener (this)
        findViewById<LinearLayout>(R.id.li_per_username).setOnClickListener (this)
        findViewById<LinearLayout>(R.id.li_per_nickname).setOnClickListener (this)
        findViewById<LinearLayout>(R.id.li_per_phone).setOnClickListener (this)
    }


    /**
     * 获取用户信息
     */
    fun getUserMessData(isLoading: Boolean) {
        // isLoading is passed through as the last argument of CallServer.add: onCreate passes
        // true, while onResume and the post-update refresh pass false.
        val request = NoHttp.createStringRequest(BaseHttpIP.UserMess,
            BaseHttpIP.POST);
        request.addHeader("Authorization", PreferencesUtils.getString(this, "token"))
        CallServer
            .getRequestInstance()
            .add(this, 0, request,
                object : CustomHttpListener(
                    this,
                    request,
                    true,
                    UserMessModel::class.java
                ) {
                    override fun doWork(data: Any, isOne: Boolean) {
                        val model = data as UserMessModel
                        // The avatar url is handed over together with a default mipmap image.
                        ToolUtils.setRoundedImageViewPic(
                            this@PerMessActivity,
                            findViewById(R.id.imv_permess_userheard), R.mipmap.pic_ico084,
                            model.data.avatar
                        )
                        findViewById<TextView>(R.id.tv_permess_username).setText(model.data.realName)
                        findViewById<TextView>(R.id.tv_permess_nickname).setText(model.data.nickName)
                        // The number is shown only after ToolUtils.maskPhone has processed it,
                        // never as the raw mobile value.
                        findViewById<TextView>(R.id.tv_permess_phone).setText(ToolUtils.maskPhone(model.data.mobile))
                    }

                    override fun onFinally(obj: JSONObject) {
                        super.onFinally(obj)
                        // Only code "100" counts as success; any other code shows the server's
                        // message. getString from org.json throws if code or message is missing.
                        if ("100" != obj.getString("code")) {
                            ToastUtils.show(
                                this@PerMessActivity,
                                obj.getString("message")
                            )
                        }
                    }
                }, true, isLoading
            )
    }

    /**
     * 上传图片
     */
    fun getUploadFileData(picPath: String?) {
        val request = NoHttp.createStringRequest(BaseHttpIP.UploadFile, BaseHttpIP.POST)
        request.addHeader("Authorization", PreferencesUtils.getString(this, "token"))
        // Sent as a multipart file part, with fileType fixed to "image".
        request.add("file", FileBinary(File(picPath)))
        request.add("fileType", "image")
        CallServer
            .getRequestInstance()
            .add(this, 0, request,
                object : CustomHttpListener(
                    this,
                    request,
                    true,
                    UpdataModel::class.java
                ) {
                    override fun doWork(data: Any, isOne: Boolean) {
                        val model = data as UpdataModel
                        // Empty strings for nickName and realName mean that only the avatar field
                        // is sent to the update call.
                        getupdateUserMessData("", model.data.url, "")
                    }

                    override fun onFinally(obj: JSONObject) {
                        super.onFinally(obj)
                        if ("100" != obj.getString("code")) {
                            ToastUtils.show(
                                this@PerMessActivity,
                                obj.getString("message")
                            )
                        }
                    }
                }, true, true
            )
    }


    /**
     * 上传用户信息
     */
    fun getupdateUserMessData(nickName: String, avatar: String, realName: String) {
        val request = NoHttp.createStringRequest(
            BaseHttpIP.updateUserMess,
            BaseHttpIP.POST
        )
        request.addHeader("Authorization", PreferencesUtils.getString(this, "token"))
        // Each field is added only when it is non-empty, so a blank argument leaves that value
        // unchanged on the server. For example, ("", url, "") posts just avatar=url.
        if (nickName.length > 0) {
            request.add("nickName", nickName)
        }
        if (avatar.length > 0) {
            request.add("avatar", avatar)
        }
        if (realName.length > 0) {
            request.add("realName", realName)
        }

        CallServer
            .getRequestInstance()
            .add(this, 0, request,
                object : CustomHttpListener(
                    this,
                    request,
                    true,
                    UpdataModel::class.java
                ) {
                    override fun doWork(data: Any, isOne: Boolean) {
                        val model = data as UpdataModel

                        // After a successful update the profile is fetched again without the
                        // loading flag, so the new avatar or name is shown.
                        getUserMessData(false)

                    }

                    override fun onFinally(obj: JSONObject) {
                        super.onFinally(obj)
                        if ("100" != obj.getString("code")) {
                            ToastUtils.show(
                                this@PerMessActivity,
                                obj.getString("message")
                            )
                        }
                    }
                }, true, true
            )
    }



    /**
     * 监听判断
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // The popup is built with the argument 3. Index 0 opens the camera and index 1 opens
            // single-image selection; other indexes and doBack do nothing.
            R.id.li_per_heard -> { // 头像图片
                PopupWindowCommonBottomUtils.getInstance()
                    .getCommonDialog(this, 3, object :
                        PopupWindowCommonBottomUtils.PopupYearWindowCallBack {
                        override fun doBack() {
                        }

                        override fun doWork(index: Int) {
                            when (index) {
                                0 -> {
                                    PictureSelectorUtils.openCaram(this@PerMessActivity)
                                }
                                1 -> {
                                    PictureSelectorUtils.SingleChoice(this@PerMessActivity)
                                }
                            }
                        }
                    })
            }
            R.id.li_per_username -> { // 姓名
                // The dialog title and the current text are passed as extras. startActivity
                // returns no result, so the new value reaches this screen only through the
                // onResume reload.
                startActivity(
                    Intent(
                        this, EditPerNameActivity::class.java
                    ).putExtra("title", "编辑姓名").putExtra(
                        "name",
                        findViewById<TextView>(R.id.tv_permess_username).text.toString()
                    )
                )
            } // 姓名
            R.id.li_per_nickname -> { // 昵称
                startActivity(
                    Intent(this, EditPerNameActivity::class.java).putExtra("title", "编辑昵称")
                        .putExtra("name", findViewById<TextView>(R.id.tv_permess_nickname).text.toString())
                )
            }
        }
    }


    /**
     * 回调函数
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only the picture-selector request code is handled, and resultCode is not checked; an
            // empty result list is what prevents an upload here.
            PictureConfig.CHOOSE_REQUEST -> {
                val selectList = PictureSelector.obtainMultipleResult(data)
                // When several images come back, only the first is used, and its compressed file
                // path is the one uploaded.
                if (selectList.size != 0) { // 图片选择结果回调
                    val media = selectList[0]
                    getUploadFileData(media.compressPath)
                }

            }

        }

    }

}
