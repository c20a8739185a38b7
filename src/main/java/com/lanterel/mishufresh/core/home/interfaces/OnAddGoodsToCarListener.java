/*
 * Callback for adding a goods item to the cart, with the view to animate.
 */
package com.lanterel.mishufresh.core.home.interfaces;

import android.view.View;

import com.lanterel.mishufresh.entity.Goods;

public interface OnAddGoodsToCarListener {
    void onAdded(View animationView, Goods goods);
}
