/*
 * Pages through a fixed list of level cards, inflating one card view per page, and shows at most
 * one card as selected through its medal image. Each page is tracked by a CardInfo that records
 * whether the page was drawn as selected. getItemPosition compares that record with the current
 * selection, so a notifyDataSetChanged call after setSelection redraws only the pages whose medal
 * must change.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.entity.LevelCard

class LevelCardAdapter(private val levelCards: List<LevelCard>) : PagerAdapter() {

    /**
     * The value -1 matches no page, so until setSelection is called every card shows the not-had
     * medal.
     */
    private var selectedPosition: Int = -1

    /**
     * This only stores the index; the pager redraws nothing until notifyDataSetChanged runs and
     * queries getItemPosition.
     */
    fun setSelection(position: Int) {
        selectedPosition = position
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == (obj as CardInfo).view
    }

    override fun getCount(): Int {
        return levelCards.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val levelCard = levelCards[position]
        val context = container.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_level_card, container, false)
        view.setBackgroundResource(levelCard.bgResId)

        val imgView = view.findViewById<ImageView>(R.id.img_level_title)
        val imgMedal = view.findViewById<ImageView>(R.id.img_medal)
        val tvPhrase = view.findViewById<TextView>(R.id.text_phrase)
        val tvExpense = view.findViewById<TextView>(R.id.text_expense)

        imgView.setImageResource(levelCard.titleResId)
        tvPhrase.setText(levelCard.phraseStrId)
        tvExpense.setText(levelCard.expenseStrId)
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The selection is recorded here when the page is created, and getItemPosition later
        // checks against this record.
        val cardInfo = CardInfo(position, view, selectedPosition == position)
        if (cardInfo.isSelected)
            imgMedal.setImageResource(levelCard.medalHadResId)
        else
            imgMedal.setImageResource(levelCard.medalNotResId)
        return cardInfo
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView((obj as CardInfo).view)
    }

    /**
     * Moving the selection from 1 to 2 returns POSITION_NONE for page 1, which was drawn selected
     * and is no longer chosen, and for page 2, which is chosen but was drawn plain, so the pager
     * rebuilds both and leaves the others alone.
     */
    override fun getItemPosition(obj: Any): Int {
        val cardInfo = obj as CardInfo
        if (cardInfo.position == selectedPosition) {
            if (!cardInfo.isSelected) return PagerAdapter.POSITION_NONE
        } else {
            if (cardInfo.isSelected) return PagerAdapter.POSITION_NONE
        }
        return PagerAdapter.POSITION_UNCHANGED
    }

    private data class CardInfo(val position: Int, val view: View, var isSelected: Boolean)
}
