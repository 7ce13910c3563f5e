/*
 * Receives RecyclerView scroll events; onScrolled has an empty body.
 */
package com.draletro.laibiproject.fragment

import androidx.recyclerview.widget.RecyclerView

class TitleScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
    }
}
