/*
 * Full-screen image pager whose intent supplies an array of URLs and a starting index. Each page
 * is an ImageDetailFragment that the adapter builds from one URL. A text label shows the current
 * position and the total through R.string.viewpager_indicator, and it is refreshed on every page
 * selection. The current page is saved on state save and, when the activity is recreated, it
 * overrides the intent's index. The activity registers itself with ActivityStack so a page can
 * close it.
 */
package com.draletro.laibiproject.yulanpic

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.draletro.laibiproject.R
import com.draletro.laibiproject.utils.ActivityStack

class ImagePagerActivity : FragmentActivity() {


    private var mPager: HackyViewPager? = null
    private var pagerPosition: Int = 0
    private var indicator: TextView? = null
    var iv_nav_back: ImageView? = null

    @SuppressLint("StringFormatInvalid")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE) //隐藏标题
        setContentView(R.layout.activity_image_pager)

        // Registering here lets ImageDetailFragment's tap handler pop this activity.
        ActivityStack.getScreenManager().pushActivity(this);

        // The index defaults to 0 when the extra is missing.
        pagerPosition = intent.getIntExtra(EXTRA_IMAGE_INDEX, 0)
        // This can be null, and the adapter then reports zero pages.
        val urls = intent.getStringArrayExtra(EXTRA_IMAGE_URLS)

        Log.i("string[]", urls.toString())

        mPager = findViewById<View>(R.id.hv_imagepager_img) as HackyViewPager
        mPager!!.setAdapter(ImagePagerAdapter(supportFragmentManager, urls))


        indicator = findViewById<View>(R.id.tv_imagepager_indicator) as TextView

        iv_nav_back = findViewById<View>(R.id.iv_nav_back) as ImageView

        iv_nav_back!!.setOnClickListener { finish() }
        // The label starts at 1. When the start position is nonzero, the setCurrentItem call below
        // fires onPageSelected, because the listener is registered first, and that corrects the
        // label.
        val text = getString(R.string.viewpager_indicator, 1, mPager!!.getAdapter()!!.getCount())
        indicator!!.setText(text)
        // 更新下标
        mPager!!.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // position is zero-based and the label is one-based. For example, selecting index 2 of
                // 5 shows 3 of 5.
                val text = getString(R.string.viewpager_indicator, position + 1, mPager!!.getAdapter()!!.getCount())
                indicator!!.setText(text)
            }

        })
        // On recreation the saved page wins over the intent's starting index.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION)
        }

        mPager!!.setCurrentItem(pagerPosition)
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_POSITION, mPager!!.getCurrentItem())
    }

    fun back(view: View) {
        finish()
    }

    /**
     * The state adapter destroys off-screen fragments but keeps their saved state. The fm!! throws
     * if no manager is passed.
     */
    private inner class ImagePagerAdapter internal constructor(fm: FragmentManager?, var fileList: Array<String>?) : FragmentStatePagerAdapter(fm!!) {

        override fun getCount(): Int {
            return if (fileList == null) 0 else fileList!!.size
        }

        override fun getItem(position: Int): Fragment {
            // The pager only asks for positions below getCount, so fileList is non-null whenever
            // this runs.
            val url = fileList!![position]
            return ImageDetailFragment.newInstance(url)
        }

    }

    companion object {

        /**
         * This key is used only for this activity's own saved state, not as an intent extra.
         */
        private const val STATE_POSITION = "STATE_POSITION"
        const val EXTRA_IMAGE_INDEX = "image_index"
        const val EXTRA_IMAGE_URLS = "image_urls"
    }
}
