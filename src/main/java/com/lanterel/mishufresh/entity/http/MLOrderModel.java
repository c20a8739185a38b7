/*
 * Holds goods_list, the goods of one order, under the same JSON key.
 */
package com.lanterel.mishufresh.entity.http;

import com.lanterel.mishufresh.entity.OROrderGoods;

import java.util.List;

public class MLOrderModel {

    public List<OROrderGoods> goods_list;
}
