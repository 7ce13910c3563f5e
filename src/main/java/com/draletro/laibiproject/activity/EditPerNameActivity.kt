/*
 * Edits one name of the current user: the "title" extra sets the screen title and chooses which
 * field is sent, and the "name" extra prefills the input. Tapping the confirm button rejects empty
 * input, then calls getupdateUserMessData. That method posts the value to
 * BaseHttpIP.updateUserMess with the stored token. A successful response closes the screen, and
 * onFinally shows the server's message for any code other than "100".
 */
package com.draletro.laibiproject.activity

import android.os.Bundle
import android.view.View

import com.draletro.laibiproject.R
import com.draletro.laibiproject.base.BaseActivity
import com.draletro.laibiproject.model.UpdataModel
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.nohttp.CallServer
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.PreferencesUtils
import com.draletro.laibiproject.utils.ToastUtils
import com.meida.base.showToast
import com.yolanda.nohttp.NoHttp
import kotlinx.android.synthetic.main.activity_edit_per_name.*

import org.json.JSONObject

//编辑名字
class EditPerNameActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_per_name)
        changeTitle(intent.getStringExtra("title"))
        // Prefills the current value so the user edits it rather than typing from scratch.
        ced_editname.setText(intent.getStringExtra("name"))
    }

    override fun init_Listener() {
        super.init_Listener()
        tv_sure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ced_editname.text.toString().isEmpty()) {
                    showToast("请输入内容！")
                    return
                } else {
                    // Only the exact title "编辑姓名" sends the text as realName; any other title
                    // sends it as nickName. For example, text "Li" under that title becomes
                    // realName=Li with no nickName field.
                    if (intent.getStringExtra("title") == "编辑姓名") {
                        getupdateUserMessData("", ced_editname.text.toString())
                    } else {
                        getupdateUserMessData(ced_editname.text.toString(), "")
                    }
                }
            }
        })
    }

    /**
     * Pass an empty string for the field that should not change; empty arguments are left out of
     * the request.
     */
    fun getupdateUserMessData(nickName: String, realName: String) {
        val mRequest = NoHttp.createStringRequest(BaseHttpIP.updateUserMess, BaseHttpIP.POST)
        mRequest.addHeader("Authorization", PreferencesUtils.getString(this, "token"))
        // The click handler always passes exactly one non-empty argument, so each request carries
        // a single name field.
        if (nickName.isNotEmpty()) {
            mRequest.add("nickName", nickName);
        }
        if (realName.isNotEmpty()) {
            mRequest.add("realName", realName);
        }
        CallServer.getRequestInstance().add(
            this,
            0,
            mRequest,
            object :
                CustomHttpListener(this, mRequest, true, UpdataModel::class.java) {
                override fun doWork(data: Any, isOne: Boolean) {
                    data as UpdataModel
                    // Closing the screen on success hands control back to the previous screen.
                    finish()
                }

                override fun onFinally(obj: JSONObject) {
                    super.onFinally(obj)
                    // Shows the server's "message" for any code other than "100".
                    if ("100" != obj.getString("code")) {
                        ToastUtils.show(this@EditPerNameActivity, obj.getString("message"))
                    }
                }
            },
            true,
            true
        )
    }
}
