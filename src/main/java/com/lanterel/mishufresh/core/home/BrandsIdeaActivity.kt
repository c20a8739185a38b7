/*
 * Shows a fixed brand page: a titled toolbar above a scrollable column of three images. The view
 * tree is built in code in onCreate, after super.onCreate, and is then installed with
 * setContentView.
 */
package com.lanterel.mishufresh.core.home

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.utils.AppUtils

class BrandsIdeaActivity : BaseActivity() {

    override fun isShowToolBar(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        // No layout resource is given here; the content comes from the views built in onCreate.
        return 0
    }

    override fun initView() {
        setActionTitle("品牌理念")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val scrollView = ScrollView(this)
        // Lets the column stretch to the full height when the images are shorter than the screen.
        scrollView.isFillViewport = true
        val container = LinearLayout(this)
        container.orientation = LinearLayout.VERTICAL
        scrollView.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val dp15 = AppUtils.dp2px(this, 15f)
        val dp10 = AppUtils.dp2px(this, 10f)
        container.setPadding(dp15, dp10, dp15, dp10)
        // Image height follows the content width at a fixed aspect ratio
        val imgHeight = ((AppUtils.getScreenSize(this).x - dp15 * 2) * 0.46f + 0.5f).toInt()
        ImageView(this).also {
            container.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgHeight))
        }.setImageResource(R.drawable.img_brands_idea_1)
        // The second and third images get a 10 dp top margin to space them from the one above.
        ImageView(this).also {
            container.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgHeight).apply {
                topMargin = dp10
            })
        }.setImageResource(R.drawable.img_brands_idea_2)
        ImageView(this).also {
            container.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgHeight).apply {
                topMargin = dp10
            })
        }.setImageResource(R.drawable.img_brands_idea_3)

        setContentView(scrollView)
    }
}
