/*
 * Tapping the bound view opens MessActivity from the fragment, with no extras.
 */
package com.draletro.laibiproject.fragment

import android.content.Intent
import android.view.View
import com.draletro.laibiproject.activity.MessActivity

class MessClickListener(private val holder: InitTitleHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        holder.fragment.startActivity(Intent(holder.fragment.activity, MessActivity::class.java))
    }
}
