/*
 * Shows the first-level categories one per row and highlights every row whose id equals the stored
 * selection. selectCategory stores a new id and rebinds all rows. convert then gives each row the
 * selected style (status line visible, accent bold text, white background) or the unselected style
 * (line gone, grey regular text, transparent background).
 */
package com.lanterel.mishufresh.core.category.adapters

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.entity.Category

class FirstCategoryAdapter(data: MutableList<Category>?) :
        BaseQuickAdapter<Category, BaseViewHolder>(R.layout.item_first_category, data) {
    /**
     * Read-only view of the selection, which stays -1 until selectCategory is called.
     */
    val selectedCategory: Int
        get() = mSelectedCategoryId
    // 选中的id
    private var mSelectedCategoryId: Int = -1
    // 选中时字体颜色
    private val mSelectedTextColor = Color.parseColor("#FF4610")
    private val mUnselectTextColor = Color.parseColor("#4D4D4D")

    fun selectCategory(categoryId: Int) {
        // The same id returns early and skips a full rebind. A change has to restyle both the old
        // row and the new one.
        if (mSelectedCategoryId != categoryId) {
            mSelectedCategoryId = categoryId
            notifyDataSetChanged()
        }
    }

    override fun convert(helper: BaseViewHolder?, item: Category?) {
        helper?.setText(R.id.tv_menu_text, item?.name?:"")
        // A null item compares a null id and gets the unselected style. Both branches set every
        // attribute because recycled rows keep earlier styling.
        if (mSelectedCategoryId == item?.id) {
            helper?.getView<View>(R.id.status_line)?.visibility = View.VISIBLE
            helper?.getView<TextView>(R.id.tv_menu_text)?.setTextColor(mSelectedTextColor)
            helper?.getView<TextView>(R.id.tv_menu_text)?.typeface = Typeface.DEFAULT_BOLD
            helper?.itemView?.setBackgroundColor(Color.WHITE)
        } else {
            helper?.getView<View>(R.id.status_line)?.visibility = View.GONE
            helper?.getView<TextView>(R.id.tv_menu_text)?.setTextColor(mUnselectTextColor)
            helper?.getView<TextView>(R.id.tv_menu_text)?.typeface = Typeface.DEFAULT
            helper?.itemView?.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
