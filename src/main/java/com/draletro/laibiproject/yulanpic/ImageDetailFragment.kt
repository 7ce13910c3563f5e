/*
 * Shows one image from a URL in a zoomable view, with a progress spinner while it loads. onCreate
 * reads the URL from the fragment arguments and configures the shared ImageLoader singleton with a
 * placeholder and caching. onCreateView binds the image and spinner and attaches the zoom helper,
 * and onActivityCreated starts the load. The load listener hides the spinner and either toasts a
 * failure message or refreshes the zoom helper for the new bitmap. newInstance is how a caller
 * supplies the URL.
 */
package com.draletro.laibiproject.yulanpic

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.draletro.laibiproject.R
import com.draletro.laibiproject.utils.ActivityStack
import com.luck.picture.lib.photoview.PhotoViewAttacher
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener

class ImageDetailFragment : Fragment() {

    private var mImageUrl: String? = null
    private var mImageView: ImageView? = null
    private var progressBar: ProgressBar? = null

    private var mAttacher: PhotoViewAttacher? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when there are no arguments or the key is absent; a null URL reaches the loader and
        // shows the empty-URI placeholder.
        mImageUrl = arguments?.getString("url")

        // The same drawable is used for both an empty URI and a failed load, and each decoded
        // image is cached in memory and on disk.
        val options = DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.mo_shangpin)
            .showImageOnFail(R.mipmap.mo_shangpin)
            .considerExifParams(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build()
        // The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes and at 100 files,
        // whichever limit is reached first.
        val configuration = ImageLoaderConfiguration.Builder(activity).defaultDisplayImageOptions(options)
            .diskCacheSize(50 * 1024 * 1024)
            .diskCacheFileCount(100)
            .writeDebugLogs()
            .build()
        // This runs in every instance's onCreate, so each page repeats the init call on the one
        // shared ImageLoader.
        ImageLoader.getInstance().init(configuration)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.image_detail_fragment, container, false)
        mImageView = v.findViewById<View>(R.id.image) as ImageView
        // The attacher is created before any bitmap is set, so it must be told to recompute
        // through update once the image arrives.
        mAttacher = PhotoViewAttacher(mImageView)

        progressBar = v.findViewById<View>(R.id.loading) as ProgressBar
        // The spinner is shown as soon as the view exists, before the loader reports that loading
        // has started.
        progressBar!!.visibility = View.VISIBLE
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)

        // Loading starts here rather than in onCreateView because the listener touches progressBar
        // and mImageView, and onActivityCreated runs after both views are bound. For an empty URL
        // the loader calls back with a null URI and bitmap, hence the nullable parameters.
        ImageLoader.getInstance().displayImage(mImageUrl, mImageView, object : SimpleImageLoadingListener() {

            override fun onLoadingStarted(imageUri: String?, view: View?) {
                progressBar!!.visibility = View.VISIBLE
            }

            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason) {
                val message: String
                // Each FailType maps to one fixed message. A null type throws before the toast, so
                // the spinner stays visible in that case.
                when (failReason.type) {
                    FailReason.FailType.IO_ERROR -> message = "下载错误"
                    FailReason.FailType.DECODING_ERROR -> message = "图片无法显示"
                    FailReason.FailType.NETWORK_DENIED -> message = "网络有问题，无法下载"
                    FailReason.FailType.OUT_OF_MEMORY -> message = "图片太大无法显示"
                    FailReason.FailType.UNKNOWN -> message = "未知的错误"
                    null -> throw NoWhenBranchMatchedException()
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()

                progressBar!!.visibility = View.GONE
            }

            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                progressBar!!.visibility = View.GONE
                // This recomputes the zoom bounds for the loaded bitmap's size, so pinch and pan
                // fit the new image.
                mAttacher!!.update()
            }
        })
        // Tapping the image closes the whole pager through ActivityStack, matching the
        // pushActivity in ImagePagerActivity.onCreate.
        mImageView!!.setOnClickListener {
            ActivityStack.getScreenManager().popActivities(ImagePagerActivity::class.java)
        }
    }

    companion object {

        fun newInstance(imageUrl: String?): ImageDetailFragment {
            val f = ImageDetailFragment()

            val args = Bundle()
            // This stores the URL under "url", the exact key onCreate reads.
            args.putString("url", imageUrl)
            f.arguments = args

            return f
        }
    }
}
