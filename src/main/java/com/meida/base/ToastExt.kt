package com.meida.base

import android.content.Context
import android.widget.Toast

/** Shows a short toast from any Context. */
fun Context.showToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
