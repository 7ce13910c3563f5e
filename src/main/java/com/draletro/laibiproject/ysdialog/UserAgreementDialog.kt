package com.draletro.laibiproject.ysdialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.flyco.dialog.widget.base.BaseDialog
import com.draletro.laibiproject.R
import com.draletro.laibiproject.activity.WebviewActivity

/**
 * Centred, wrap-content dialog; outside touches and back presses cannot close it, so the user must
 * pick one of the two buttons.
 */
class UserAgreementDialog(context:Context): BaseDialog<UserAgreementDialog>(context) {
    private  var tvNoteDa: TextView? = null
    private  var tvCancleDa: TextView? = null
    private  var tvAgreeDa: TextView? = null
    private  val baseContext: Context? = context
    init {
        window?.apply {
            // 弹窗显示时隐藏软键盘
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            // Removing the decor padding lets the layout's own size decide the wrap-content
            // window.
            decorView.setPadding(0, 0, 0, 0)
            val params = attributes.apply {
                width = WRAP_CONTENT
                height = WRAP_CONTENT
            }
            // Writing attributes back is what applies the new width and height to the window.
            attributes = params
            setGravity(Gravity.CENTER)
            setWindowAnimations(R.style.pop_add)
        }
    }

    @SuppressLint("WrongViewCast")
    override fun onCreateView(): View {
        val inflate = View.inflate(mContext, R.layout.dialog_argeement, null)
        // Views and spans are set up before the view is returned, so the text is styled on first
        // show.
        initView(inflate)
        return inflate
    }
    @SuppressLint("WrongViewCast")
    private fun initView(inflate: View) {
        tvNoteDa=inflate.findViewById<View>(R.id.tv_note_da) as TextView
        tvCancleDa=inflate.findViewById<View>(R.id.tv_cancle_da) as TextView
        tvAgreeDa=inflate.findViewById<View>(R.id.tv_agree_da) as TextView
        tvCancleDa?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
                System.exit(0);
                onBackPressed()
            }

        })
        tvAgreeDa?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
                // When no callback is set, agreeing only dismisses the dialog.
                ondialogResult?.OnSelectListener(true,"")
            }

        })
        // Both are false so the dialog can only end through a button.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initCBText()
    }
    private fun initCBText() {
        // Every span range below is a sum of these piece lengths, so the text can be edited
        // without recounting offsets; for example, ny2 covers ny1.length up to (ny1 + ny2).length.
        var ny1 = "亲爱的用户，我们非常重视保护您的隐私，在使用莱芘APP前，请认真阅读"
        var ny2 = "《用户服务协议》"
        var ny3 = "和"
        var ny4 = "《隐私协议》"
        var ny5 = "全部内容。我们需要取得您的同意，方可继续为您提供服务。"
        val ss = SpannableStringBuilder(ny1 + ny2 + ny3 + ny4 + ny5)
        ss.setSpan(
            ForegroundColorSpan(baseContext!!.resources.getColor(R.color.Color_333333)),
            0,
            ny1.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(AbsoluteSizeSpan(14, true), 0, ny1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(baseContext!!, R.color.colorAccent)),
            ny1.length,
            (ny1 + ny2).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(AbsoluteSizeSpan(14, true), ny1.length, (ny1 + ny2).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(
            ForegroundColorSpan(baseContext!!.resources.getColor(R.color.Color_333333)), (ny1 + ny2).length,
            (ny1 + ny2 + ny3).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(
            AbsoluteSizeSpan(14, true),
            (ny1 + ny2).length,
            (ny1 + ny2 + ny3).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(
            ForegroundColorSpan(Color.parseColor("#07C160")),
            (ny1 + ny2 + ny3).length,
            (ny1 + ny2 + ny3 + ny4).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(
            AbsoluteSizeSpan(14, true),
            (ny1 + ny2 + ny3).length,
            (ny1 + ny2 + ny3 + ny4).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(
            ForegroundColorSpan(baseContext!!.resources.getColor(R.color.Color_333333)),
            (ny1 + ny2 + ny3 + ny4).length,
            (ny1 + ny2 + ny3 + ny4 + ny5).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(
            AbsoluteSizeSpan(14, true),
            (ny1 + ny2 + ny3 + ny4).length,
            (ny1 + ny2 + ny3 + ny4 + ny5).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Without LinkMovementMethod, taps on a ClickableSpan do nothing.
        tvNoteDa?.setMovementMethod(LinkMovementMethod.getInstance())
        // Clickable ranges cover exactly the two bracketed titles.
        ss.setSpan(TextClick1(), ny1.length, (ny1 + ny2).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(
            TextClick2(),
            (ny1 + ny2 + ny3).length,
            (ny1 + ny2 + ny3 + ny4).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvNoteDa?.setText(ss)
        tvNoteDa?.setHighlightColor(Color.parseColor("#3307C160"))
    }



    /**
     * Opens WebviewActivity with the service agreement's title and "code" extra.
     */
    inner class TextClick1(): ClickableSpan() {
        override fun onClick(widget: View) {
            baseContext!!.startActivity(
                Intent(baseContext, WebviewActivity::class.java)
                    .putExtra("title","用户服务协议")
                    .putExtra("code","yhxe")
            )
        }

        /**
         * No super call, so the default underline is never applied and only the colour is set.
         */
        override fun updateDrawState(ds: TextPaint){
            ds.color = ContextCompat.getColor(baseContext!!, R.color.colorAccent)
        }

    }
    inner class TextClick2(): ClickableSpan() {
        override fun onClick(widget: View) {
            baseContext!!.startActivity(
                Intent(baseContext,WebviewActivity::class.java)
                    .putExtra("title","隐私协议")
                    .putExtra("code","yszc")
            )
        }

        override fun updateDrawState(ds: TextPaint){
            ds.color = ContextCompat.getColor(baseContext!!, R.color.colorAccent)
        }

    }
    /**
     * Assign before show; it is read only when the agree button is tapped.
     */
    var ondialogResult:OnDialogResultCallback? = null

    override fun setUiBeforShow() {

    }
}
