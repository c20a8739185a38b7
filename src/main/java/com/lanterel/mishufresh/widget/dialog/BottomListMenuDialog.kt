/*
 * Shows a bottom dialog that lists text items and reports which one was tapped. Items come from
 * the list given to create and from addMenuItem; bindView turns each one into a TextView whose tag
 * holds its position. One shared click listener reads that tag, passes the item text and position
 * to the listener, and closes the dialog.
 */
package com.lanterel.mishufresh.widget.dialog

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.widget.dialog.base.BaseBottomDialog

class BottomListMenuDialog : BaseBottomDialog() {

    private var mItemList: MutableList<String>? = mutableListOf()

    private var mItemContainter: LinearLayout? = null

    private var mListener: OnMenuItemClickListener? = null

    /**
     * Dismisses after any item tap, even when no listener is set.
     */
    private val mItemClickListener = View.OnClickListener { v ->
        val i = (v.tag as Int)
        mListener?.let {
            // Falls back to an empty string if the item list is null.
            it.onMenuClicked(mItemList?.get(i) ?: "", i)
        }
        dismiss()
    }

    interface OnMenuItemClickListener {
        fun onMenuClicked(text: String, position: Int)
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_bottom_list_menu
    }

    override fun bindView(v: View?) {
        mItemContainter = v?.findViewById(R.id.menu_items_container)
        mItemList?.forEachIndexed { index, item ->
            val menuItem = makeMenuItem(item, index)
            mItemList?.let {
                // Each row is three times the dp_15 dimension high.
                val itemHeight = resources.getDimensionPixelOffset(R.dimen.dp_15) * 3
                mItemContainter?.addView(menuItem, ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
            }
        }
    }

    /**
     * Null or empty text is ignored. Before the dialog is added the item is only stored and
     * bindView builds its row later; once added, the row is appended at once.
     */
    fun addMenuItem(text: String?) {
        if (text.isNullOrEmpty())
            return
        this.mItemList?.apply {
            add(text!!)
        }
        if (this.isAdded) {
            // The new item is last in the list, so its tag is size - 1 and matches its position
            // for the click listener.
            val menuItem = makeMenuItem(text!!, mItemList?.let { it.size - 1 } ?: 0)
            val itemHeight = resources.getDimensionPixelOffset(R.dimen.dp_15) * 3
            mItemContainter?.addView(menuItem, ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
        }
    }

    private fun makeMenuItem(text: String, index: Int): View {
        val item = TextView(this.context)
        item.apply {
            setBackgroundResource(R.drawable.list_selector)
            textSize = 14f
            gravity = Gravity.CENTER
            setTextColor(Color.parseColor("#333333"))
            setOnClickListener(mItemClickListener)
            tag = index
        }
        item.text = text
        return item
    }

    companion object {
        @JvmStatic
        fun create(items: MutableList<String>, listener: OnMenuItemClickListener): BottomListMenuDialog {
            return BottomListMenuDialog().apply {
                mItemList = items
                mListener = listener
            }
        }
    }
}
