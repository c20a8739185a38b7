/*
 * Adapts a (View, Goods) lambda to OnAddGoodsToCarListener, passing the view and goods from each
 * onAdded call to it unchanged.
 */
package com.lanterel.mishufresh.core.member

import android.view.View
import com.lanterel.mishufresh.core.home.interfaces.OnAddGoodsToCarListener
import com.lanterel.mishufresh.entity.Goods

internal class MemberCenterAddGoodsListener(private val function: (View, Goods) -> Unit) : OnAddGoodsToCarListener {
    override fun onAdded(view: View, goods: Goods) {
        function(view,goods)
    }
}
