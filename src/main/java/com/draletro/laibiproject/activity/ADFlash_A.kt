/*
 * Shows a full-screen splash image whose address comes from the "Splash_Img" intent extra and
 * counts down five seconds. It then opens MainActivity if the stored "IsLogin" flag is 1, or
 * LoginActivity otherwise, and finishes itself. The countdown runnable and the skip tap both go
 * through JumpLoginA. Its ISjump flag lets only the first of them post the navigation message to
 * mHandler.
 */
package com.draletro.laibiproject.activity

import android.animation.AnimatorSet
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.draletro.laibiproject.MainActivity
import com.draletro.laibiproject.R
import com.draletro.laibiproject.base.BaseActivity
import com.draletro.laibiproject.utils.PreferencesUtils
import com.draletro.laibiproject.utils.ToolUtils

/**
 * 首页闪屏广告
 */
class ADFlash_A : BaseActivity() {
    /**
     * Set on the first click and never cleared, so every later click on any view is ignored.
     */
    private var ISClicked = false
    private var animatorSet: AnimatorSet? = null

    private var ISjump = true

    private var Splash_img = ""
    fun onViewClicked(view: View) {
        //判断是否是快速点击
        if (ISClicked) {
            return
        }
        ISClicked = true
        // Only the skip text view is handled, and its frame is hidden before the jump so the
        // countdown leaves the screen.
        when (view.id) {
            R.id.tv_time_flash -> {
                val timelay = findViewById<FrameLayout>(R.id.lay_time_flash)
                timelay.visibility = View.GONE
                JumpLoginA()
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // 设置为无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_a_d_flash_)
        setToolbarVisibility(false) // 隐藏标题
        Hide_title()
        Splash_img = intent.getStringExtra("Splash_Img")
        initView()
        getData()
        // The first tick runs one second after creation.
        handler_time.postDelayed(runnable, 1000)
    }
    /**
     * Seconds remaining, decremented once per tick, so five one-second ticks take it from 5 to 0.
     * After the first tick the label reads 跳过4S.
     */
    private var timer = 5
    private val handler_time = Handler()
    // 每秒刷新倒计时，到 0 时跳转
    private val runnable: Runnable = object : Runnable {
        override fun run() {
            timer--
            if (timer == 0) {
                val timeText = findViewById<TextView>(R.id.tv_time_flash)
                timeText.text = "跳过"
                JumpLoginA()
            } else {
                handler_time.postDelayed(this, 1000)
                val timeText = findViewById<TextView>(R.id.tv_time_flash)
                timeText.text = "跳过" + timer + "S"
            }
        }
    }
    private fun initView() {
        setToolbarVisibility(false) // 隐藏标题
        Glide.with(baseContext).load(ToolUtils.getUrl(Splash_img)).apply(
            RequestOptions()
                .centerCrop()
                .dontAnimate()
        ).into(findViewById<ImageView>(R.id.img_flash))
        // Counts how many times the splash has been shown under LBAdIndex, starting from 0 when
        // absent, so the first showing stores 1.
        var ADIndex = PreferencesUtils.getInt(baseContext, "LBAdIndex", 0)
        ADIndex++
        PreferencesUtils.putInt(baseContext, "LBAdIndex", ADIndex)
    }
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                // A null flag or any value other than 1 sends the user to LoginActivity.
                val loginflage = GetInt("IsLogin")
                if (loginflage != null) {
                    if (loginflage == 1) {
                        val mainIntent = Intent(this@ADFlash_A, MainActivity::class.java)
                        startActivity(mainIntent)
                    } else {
                        val mainIntent = Intent(this@ADFlash_A, LoginActivity::class.java)
                        startActivity(mainIntent)
                    }
                } else {
                    val mainIntent = Intent(this@ADFlash_A, LoginActivity::class.java)
                    startActivity(mainIntent)
                }
            }
            // Finishing here keeps the splash off the back stack once the next screen is started.
            if (!baseContext.isFinishing) {
                this@ADFlash_A.finish()
            }
        }
    }
    private fun JumpLoginA() {
        // Stops the countdown reaching zero and the skip tap from both navigating.
        if (ISjump) {
            ISjump = false
            val msg = Message.obtain()
            msg.what = 0
            mHandler.sendMessageDelayed(msg, 0)

            initAnimanl(0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the pending runnable keeps a later tick from navigating after the activity is
        // destroyed.
        handler_time.removeCallbacks(runnable)
        if (animatorSet != null) {
            animatorSet!!.cancel()
        }
    }
    private fun initAnimanl(type: Int) {
    }
}
