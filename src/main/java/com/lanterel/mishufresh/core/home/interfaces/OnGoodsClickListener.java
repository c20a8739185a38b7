/*
 * Callback receiving the goods item that the user tapped.
 */
package com.lanterel.mishufresh.core.home.interfaces;

import com.lanterel.mishufresh.entity.Goods;

public interface OnGoodsClickListener {
    void onGoodsClick(Goods goods);
}
