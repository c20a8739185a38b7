/*
 * Shows one join-application record: the record arrives as a serializable intent extra and its
 * info entries become label/value rows, the cooperation-mode text and an image grid. onCreate
 * reads the extra and, when present, fillingViews adds a formatted creation-time entry to the
 * record's own info list. That list then feeds fillingJoinExtra for the rows and fillingImages for
 * any entry carrying images. The grid's container starts hidden and is shown only when a non-empty
 * image list is laid out.
 */
package com.lanterel.mishufresh.core.joinus.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.entity.http.JoinApply
import com.lanterel.mishufresh.entity.http.JoinusRecord
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.TimeUtils
import com.lanterel.mishufresh.widget.images.ImageGalleryActivity
import java.util.Date

class RecordDetailActivity: BaseActivity() {
    companion object {
        const val EXTRA_JOIN_APPLY = "join_apply"
    }

    private var mApplyRecord: JoinusRecord.ApplyRecord? = null

    override fun initView() {
        // The grid's parent is hidden by default, so a record without images shows no empty grid
        // area.
        setActionTitle("申请记录")
        (findViewById<GridLayout>(R.id.grid_image).parent as ViewGroup).visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mApplyRecord = intent.getSerializableExtra(EXTRA_JOIN_APPLY) as JoinusRecord.ApplyRecord
        if (mApplyRecord != null) {
            fillingViews()
        }
    }

    private fun fillingViews() {
        val infoList = mApplyRecord?.joinApply?.infoList
        // createTime is in seconds and Date wants milliseconds, e.g. 1 becomes 1000 ms; a null
        // createTime falls back to 0, the epoch. The entry is appended to the record's list, so it
        // is rendered as the last row.
        infoList?.add(JoinApply.Entity("申请时间", TimeUtils.formatDate(Date(1000L * (mApplyRecord?.createTime ?: 0) ),"yyyy-MM-dd HH:mm:ss")))
        fillingJoinExtra(infoList)
        // Every matching entry calls fillingImages in turn, adding to the same grid, and the last
        // matching entry decides whether the container stays visible.
        infoList?.forEach {
            if (it.text == "店内图片上传" || it.images != null) {
                fillingImages(it.images)
            }
        }
    }

    private fun fillingJoinExtra(extra: List<JoinApply.Entity>?) {
        if (extra == null) {
            return
        }
        val size = extra.size
        for (i in 0 until size) {
            val item = extra[i]
            // Inflating against parent_extra with attachToRoot false gives the row its layout
            // params without attaching it; addView below attaches it.
            val layout = layoutInflater.inflate(R.layout.item_join_extra, findViewById<LinearLayout>(R.id.parent_extra), false)
            val text1 = layout.findViewById<TextView>(R.id.tv_sub)
            val text2 = layout.findViewById<TextView>(R.id.tv_value)

            // The "合作方式" value also fills the dedicated tv_join_way field, and the entry still
            // gets a normal row.
            if (item.key == "合作方式") {
                findViewById<TextView>(R.id.tv_join_way).text = item.text
            }
            // The "店内图片上传" entry is left out of the rows because its content is shown in the image
            // grid.
            if (item.key == "店内图片上传") {
                continue
            }
            text1.text = item.key
            text2.text = item.text

            findViewById<LinearLayout>(R.id.parent_extra).addView(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun fillingImages(images: List<String>?) {
        if (images == null || images.size <= 0) {
            (findViewById<GridLayout>(R.id.grid_image).parent as ViewGroup).visibility = View.GONE
            return
        }
        (findViewById<GridLayout>(R.id.grid_image).parent as ViewGroup).visibility = View.VISIBLE
        val layout = findViewById<GridLayout>(R.id.grid_image)
        val margin = AppUtils.dp2px(this, 10f)
        // Three equal square cells fill the screen width minus two dp_15 side paddings and two
        // gaps, e.g. 1080 px with dp_15 = 45 and margin = 30 gives (1080 - 90 - 60) / 3 = 310 px.
        val width = (AppUtils.getScreenSize(this).x
                - resources.getDimensionPixelOffset(R.dimen.dp_15) * 2
                - margin * 2) / 3

        images.forEachIndexed { index, image ->
            val x = index / 3
            val y = index % 3
            val view = makeImageView(image)
            val layoutParams = GridLayout.LayoutParams(GridLayout.spec(x),
                    GridLayout.spec(y))
            layoutParams.setGravity(when(y) {
                0 -> Gravity.LEFT
                1 -> Gravity.CENTER
                else ->  Gravity.RIGHT
            })

            // Only rows after the first get a top gap and only columns after the first a left gap,
            // so the grid sits flush with its container.
            layoutParams.topMargin = if (x == 0) 0 else AppUtils.dp2px(this, 10f)
            layoutParams.width = width
            layoutParams.height = width
            layoutParams.leftMargin = if (y == 0) 0 else margin
            view.setOnClickListener {
                // The gallery gets the whole list plus the tapped index so it opens on the image
                // that was clicked.
                val intent = Intent(this, ImageGalleryActivity::class.java)
                intent.putStringArrayListExtra("images", images as ArrayList<String>)
                intent.putExtra("show_position", index)
                startActivity(intent)
            }
            layout.addView(view, layoutParams)

        }
    }

    private fun makeImageView(url: String): ImageView {
        val img = ImageView(this)
        img.scaleType = ImageView.ScaleType.CENTER_CROP
        // Glide loads the URL asynchronously and ties the request to the view's lifecycle.
        GlideApp.with(img).load(url).into(img)
        return img
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_join_detail
    }

    override fun isShowToolBar(): Boolean {
        return true
    }
}
