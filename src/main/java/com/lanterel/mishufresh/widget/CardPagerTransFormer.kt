/*
 * Scales each ViewPager page between 0.9 and 1.0 by its distance from the centre and nudges side
 * pages toward the centre. Pages beyond one position away stay at the minimum scale.
 */
package com.lanterel.mishufresh.widget

import android.support.v4.view.ViewPager
import android.view.View

class CardPagerTransFormer() : ViewPager.PageTransformer {
    constructor(maxScale: Float) : this()
    private var MIN_SCALE = 0.9f
    private val MAX_SCALE = 1.0f
    override fun transformPage(page: View, position: Float) {
        if (position >= -1f && position <= 1f) {
            // For example, position 0.5 gives 0.9 + 0.5 * 0.1 = 0.95.
            val scaleFactor = MIN_SCALE + (1 - Math.abs(position)) * (MAX_SCALE - MIN_SCALE)
            page.scaleX = scaleFactor
            if (position > 0) {
                // A page at 0.5 therefore shifts left by 1.9 px.
                page.translationX = -scaleFactor * 2
            } else if (position < 0) {
                page.translationX = scaleFactor * 2
            }
            page.scaleY = scaleFactor
        } else {
            page.scaleX = MIN_SCALE
            page.scaleY = MIN_SCALE
        }
    }

}
