/*
 * Shows the original price in a bound TextView as struck-through text, with a ¥ prefix and two
 * decimals.
 */
package com.draletro.laibiproject.fragment

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import com.draletro.laibiproject.utils.ToolUtils
import net.idik.lib.slimadapter.viewinjector.IViewInjector

class PriceInjector(private val holder: InitTitleHolder) : IViewInjector.Action<View> {
    override fun action(view: View) {
        action(view as TextView)
    }

    fun action(view: TextView) {
        val paint = view.paint
        // Strike-through is added to the existing paint flags, so anti-aliasing stays.
        paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        // When oldPrice is empty the text is left as it was, but the strike-through is still
        // applied.
        if (holder.fragment.oldPrice.length > 0) {
            view.text = "¥" + ToolUtils.toTwoDecimals(holder.fragment.oldPrice)
        }
    }
}
