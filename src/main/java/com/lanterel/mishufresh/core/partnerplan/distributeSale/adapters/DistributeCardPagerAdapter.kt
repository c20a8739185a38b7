/*
 * Pages a fixed list of CardInfo as inflated cards. Each card shows three value/subtitle pairs on
 * a two-color gradient. The view itself is the key object: instantiateItem returns it,
 * isViewFromObject compares by equality, and destroyItem removes it. Each card's CardInfo is
 * stored as its tag, so the click handler can hand the right data to the single listener
 * registered through setOnCardClickListener.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters

import android.graphics.drawable.GradientDrawable
import android.support.annotation.ColorInt
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanterel.mishufresh.R

class DistributeCardPagerAdapter(val cardInfos: List<CardInfo>) : PagerAdapter() {

    private var mOnCardClickListener: OnCardClickListener? = null

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The card is inflated without a parent. It is attached further down with explicit
        // match_parent sizes, because layout params from the XML root are not applied this way.
        val layout = LayoutInflater.from(container.context).inflate(R.layout.view_distribute_goods_card, null)
        val cardInfo = cardInfos[position]

        layout.findViewById<TextView>(R.id.tv_value1).text = cardInfo.v1
        layout.findViewById<TextView>(R.id.tv_value1_sub).text = cardInfo.subV1
        layout.findViewById<TextView>(R.id.tv_value2).text = cardInfo.v2
        layout.findViewById<TextView>(R.id.tv_value2_sub).text = cardInfo.subV2
        layout.findViewById<TextView>(R.id.tv_value3).text = cardInfo.v3
        layout.findViewById<TextView>(R.id.tv_value3_sub).text = cardInfo.subV3

        container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layout.tag = cardInfo

        // The card layout's background must be a GradientDrawable, or this cast throws. mutate()
        // gives this card its own drawable state, so changing its colors does not recolor other
        // cards inflated from the same resource.
        val drawable: GradientDrawable = layout.background as GradientDrawable
        drawable.mutate()
        drawable.setColors(intArrayOf(cardInfo.startBgColor, cardInfo.endBgColor))
        // The listener field is read at click time, so registering the listener after cards
        // already exist still takes effect.
        layout.setOnClickListener {
            if (mOnCardClickListener != null) mOnCardClickListener?.onClicked(it.tag as CardInfo)
        }

        return layout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    fun setOnCardClickListener(listener: OnCardClickListener) {
        mOnCardClickListener = listener
    }

    override fun isViewFromObject(p0: View, p1: Any): Boolean {
        return p0 == p1
    }

    override fun getCount(): Int {
        return cardInfos.size
    }

    /**
     * Each subtitle comes before its value in the constructor. The two colors are the start and
     * end of the card's gradient.
     */
    class CardInfo(
            val subV1: String,
            val v1: String,
            val subV2: String,
            val v2: String,
            val subV3: String,
            val v3: String,
            @ColorInt val startBgColor: Int,
            @ColorInt val endBgColor: Int
    )

    interface OnCardClickListener {
        fun onClicked(card: CardInfo)
    }
}
