package com.draletro.laibiproject.ysdialog

/**
 * Reports the user's choice; the agreement dialog passes true with an empty string.
 */
interface OnDialogResultCallback {
    fun OnSelectListener(isSure: Boolean,strVale:String)
}
