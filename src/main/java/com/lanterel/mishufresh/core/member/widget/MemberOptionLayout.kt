/*
 * Stacks member option views vertically with dividers and keeps exactly one of them marked as
 * selected. Each view added through addMemberOptionView gets the next sequential index and its
 * item id. When a view is clicked it calls check with its index. check moves the selected flag,
 * records that view's item id and passes the index to fuMemberOptionSelected. Clearing resets the
 * index counter and the selected item id but keeps viewIndexSelected, so the next batch of views
 * preselects the same position.
 */
package com.lanterel.mishufresh.core.member.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.widget.LinearLayout
import com.lanterel.mishufresh.R

/**
 * Description:  会员选项view容器
 */
class MemberOptionLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * 选中的会员view的索引
     */
    var viewIndexSelected = 0
        /**
         * Only check changes this value. It starts at 0, so the first view added is preselected by
         * default.
         */
        private set

    /**
     * 选中的会员view条目的id
     */
    var itemIdSelected: Long = 0
        private set

    /**
     * 记录已管理过的会员view容器
     */
    private val optionViewList: MutableList<MemberOptionView>

    /**
     * 待添加会员view的索引，该索引在会员条目新增时自动增加，{@link #addMemberOptionView}
     */
    private var viewIndexNext = 0

    /**
     * 回调选中的会员view的索引
     */
    var fuMemberOptionSelected: (Int) -> Unit = {}

    init {
        orientation = VERTICAL
        // Draws a divider between items and another after the last one, but none above the first.
        showDividers = SHOW_DIVIDER_MIDDLE or SHOW_DIVIDER_END
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.divider_item)
        optionViewList = ArrayList<MemberOptionView>()
        // The sample items appear only in the layout editor preview and never at runtime.
        if (isInEditMode) {
            addOptionItemsForDev()
        }
    }

    val isNotEmpty: Boolean
        get() = !optionViewList.isEmpty()

    /**
     * 添加一个会员选项view
     */
    fun addMemberOptionView(optionView: MemberOptionView, itemId: Long) {
        // Indexes follow the order of adding, starting at 0. This keeps each view's index equal to
        // its position in optionViewList, which check relies on.
        optionView.viewIndex = viewIndexNext++
        optionView.itemId = itemId
        // Preselection at add time sets itemIdSelected but does not call fuMemberOptionSelected.
        // Only check fires the callback.
        optionView.isSelected = if (optionView.viewIndex == viewIndexSelected) {
            itemIdSelected = itemId
            true
        } else {
            false
        }
        val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        optionViewList.add(optionView) //记录会员选项view
        addView(optionView, params)
    }

    /**
     * 清空会员选项view
     */
    fun clearMemberOptions() {
        // viewIndexSelected is left as it is. For example, if index 2 was selected, the third view
        // added after clearing becomes selected again.
        viewIndexNext = 0
        itemIdSelected = 0
        optionViewList.clear()
        // 移除所有子view
        removeAllViews()
    }

    /**
     * 根据索引切换会员选项view
     */
    fun check(viewIndex: Int): Boolean {
        // Out-of-range indexes change nothing and return false. With 4 views, check(4) and
        // check(-1) both fail.
        if (optionViewList.isEmpty() || optionViewList.size <= viewIndex || viewIndex < 0) {
            return false
        }
        // getOrNull covers a stored index that no view in the current list has, which can happen
        // after clearing and adding fewer views.
        optionViewList.getOrNull(viewIndexSelected)?.isSelected = false
        viewIndexSelected = viewIndex
        optionViewList[viewIndexSelected].isSelected = true
        // The callback also fires when the index that is already selected is checked again.
        itemIdSelected = optionViewList[viewIndexSelected].itemId
        // 回调选中的索引
        fuMemberOptionSelected(viewIndex)
        return true
    }

    /**
     * 开发者预览效果
     */
    private fun addOptionItemsForDev() {
        val monthView = MemberOptionView(context)
        monthView.displayTitle("月度会员")
        monthView.displaySubTitle("每天前2单免配送费，PLUS专享优惠，积分翻倍")
        monthView.displayRightPrice(990)
        monthView.displayOriginPrice(1800)

        val quarterView = MemberOptionView(context)
        quarterView.displayTitle("季度会员")
        quarterView.displaySubTitle("每天前2单免配送费，PLUS专享优惠，积分翻倍")
        quarterView.displayRightPrice(2790)
        quarterView.displayOriginPrice(5400)

        val halfYearView = MemberOptionView(context)
        halfYearView.displayTitle("半年度会员")
        halfYearView.displaySubTitle("每天前2单免配送费，PLUS专享优惠，积分翻倍")
        halfYearView.displayRightPrice(4990)
        halfYearView.displayOriginPrice(10800)

        val yearView = MemberOptionView(context)
        yearView.displayTitle("年度会员")
        yearView.displaySubTitle("每天前2单免配送费，PLUS专享优惠，积分翻倍")
        yearView.displayRightPrice(8990)
        yearView.displayOriginPrice(10800 * 2)

        // Item ids 1 to 4 map to indexes 0 to 3, so the monthly view is the one preselected.
        addMemberOptionView(monthView, 1)
        addMemberOptionView(quarterView, 2)
        addMemberOptionView(halfYearView, 3)
        addMemberOptionView(yearView, 4)
    }
}
