/*
 * Hosts two message lists in a ViewPager with a sliding tab bar. The shared toolbar is hidden, so
 * the screen supplies its own back button.
 */
package com.draletro.laibiproject.activity

import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.draletro.laibiproject.R
import com.draletro.laibiproject.adapter.MyPagerAdapter
import com.draletro.laibiproject.base.BaseActivity
import com.draletro.laibiproject.fragment.MessFragment

/**
 * 消息中心
 *
 */
class MessActivity :BaseActivity(){

    var list_Tab: ArrayList<String> = arrayListOf()
    var fragments: ArrayList<Fragment> = arrayListOf()
    var mTitles: Array<String> = arrayOf(
            "系统消息","推送消息"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mess)
        setToolbarVisibility(false)
        init_title()
        init_Listener()
    }
    override fun init_title() {
        super.init_title()
        list_Tab.add("系统消息")
        list_Tab.add("推送消息")
        // Builds one MessFragment per tab with a 1-based string: i=0 gives "1" for the first tab
        // and i=1 gives "2" for the second.
        for (i in 0..1) {
            fragments.add(MessFragment().inistance((i+1).toString()))
        }
        findViewById<ViewPager>(R.id.viewpager_mess).adapter = MyPagerAdapter(supportFragmentManager,fragments,list_Tab)
        // The tab bar takes its titles from mTitles, while the pager adapter uses list_Tab. Both
        // hold the same two labels in the same order.
        findViewById<SlidingTabLayout>(R.id.tab_mess).setViewPager(findViewById<ViewPager>(R.id.viewpager_mess), mTitles)
    }
    override fun init_Listener() {
        super.init_Listener()
        findViewById<ImageView>(R.id.iv_nav_back1).setOnClickListener {
            finish()
        }
    }

}
