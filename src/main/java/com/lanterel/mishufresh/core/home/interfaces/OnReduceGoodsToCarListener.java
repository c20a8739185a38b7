/*
 * Callback for reducing a goods item in the cart, with its view.
 */
package com.lanterel.mishufresh.core.home.interfaces;

import android.view.View;

import com.lanterel.mishufresh.entity.Goods;

public interface OnReduceGoodsToCarListener {
    void onReduce(View reducedView, Goods goods);
}
