/*
 * Collects free-text feedback and posts it to the server. init_Listener wires the submit TextView
 * to onClick, which reads the EditText and either warns about empty input or calls sendFeedback.
 * That method builds an authorized POST with the content, and the listener's doWork then thanks
 * the user and closes the screen.
 */
package com.draletro.laibiproject.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.draletro.laibiproject.R
import com.draletro.laibiproject.base.BaseActivity
import com.draletro.laibiproject.model.CommonM
import com.draletro.laibiproject.nohttp.BaseHttpIP
import com.draletro.laibiproject.nohttp.CallServer
import com.draletro.laibiproject.nohttp.CustomHttpListener
import com.draletro.laibiproject.utils.PreferencesUtils
import com.draletro.laibiproject.utils.ToastUtils
import com.meida.base.showToast
import com.yolanda.nohttp.NoHttp
import com.yolanda.nohttp.rest.Request

/**
 * 意见反馈
 */
class FeedBackActivity:BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)
        changeTitle("意见反馈")
    }

    override fun init_Listener() {
        super.init_Listener()
        findViewById<TextView>(R.id.tv_save_feedbacK).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // v is nullable, so v?.id is null for a null view and no branch matches.
        when(v?.id){
            R.id.tv_save_feedbacK->{
                val content = findViewById<EditText>(R.id.ed_feedback).text
                // An empty field shows a prompt toast and sends nothing. sendFeedback reads the
                // field again rather than taking this value as a parameter.
                if (content.isNullOrEmpty()){
                   showToast("请输入内容")
                }else{
                    sendFeedback()
                }
            }
        }

    }

    fun  sendFeedback() {
        val request: Request<String> = NoHttp.createStringRequest(BaseHttpIP.addnLeavemsg, BaseHttpIP.POST)
        // The saved token is sent as the Authorization header, as in the other requests in these
        // screens.
        request.addHeader("Authorization",PreferencesUtils.getString(this,"token"))
        val content = findViewById<EditText>(R.id.ed_feedback).text.toString()
        request.add("content",content)
        CallServer.getRequestInstance().add(this, 0,request, object : CustomHttpListener(this,request,true,CommonM::class.java){
            override fun doWork(data: Any, isOne: Boolean) {
                        ToastUtils.show(this@FeedBackActivity,"感谢您的反馈，我们将认真阅读~")
                        finish()
            }
        }, true, true)
    }
}
