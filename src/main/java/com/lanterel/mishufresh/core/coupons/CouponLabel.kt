/*
 * Turns a coupon's integer fields into display strings by type: 1 is an amount off, 2 is a
 * discount rate and 3 is a free order. Money fields are read as cents and divided by 100, and
 * discount_do for type 2 is read in tenths and divided by 10. Each method reads only the wrapped
 * coupon, so calls can come in any order.
 */
package com.lanterel.mishufresh.core.coupons

import com.lanterel.mishufresh.entity.Coupon

class CouponLabel(val coupon: Coupon) {

    /**
     * Returns a whole number when possible: 80 gives "8" and 85 gives "8.5".
     */
    private fun discountValue(discountDo: Int): String {
        return if (discountDo % 10 == 0) {
            (discountDo / 10).toString()
        } else {
            (discountDo / 10.0f).toString()
        }
    }

    /**
     * 1000 cents gives "10", and 1050 gives "10.5" through float division.
     */
    private fun moneyValue(cent: Int): String {
        return if (cent % 100 == 0) {
            (cent / 100).toString()
        } else {
            (cent / 100.0f).toString()
        }
    }

    fun title(): String = coupon.title

    /**
     * A discount_scale of 0 means no minimum spend. Otherwise it is the threshold in cents, so
     * type 1 with scale 5000 and do 1000 gives "满50减10元优惠券".
     */
    fun subtitle(): String {
        return if (coupon.discount_scale == 0) {
            when (coupon.type) {
                1 -> "${moneyValue(coupon.discount_do)}元优惠券"
                2 -> "${discountValue(coupon.discount_do)}折优惠券"
                3 -> "单笔订单免单券"
                else -> "-"
            }
        } else when (coupon.type) {
            1 -> "满${moneyValue(coupon.discount_scale)}减${moneyValue(coupon.discount_do)}元优惠券"
            2 -> "满${moneyValue(coupon.discount_scale)}打${discountValue(coupon.discount_do)}折优惠券"
            3 -> "单笔订单超过${moneyValue(coupon.discount_scale)}元免单券"
            else -> "~"
        }
    }

    fun desc(): String {
        return coupon.desc
    }

    fun value(): String {
        return when (coupon.type) {
            1 -> "${moneyValue(coupon.discount_do)}"
            2 -> "${discountValue(coupon.discount_do)}"
            3 -> "免单"
            else -> "--"
        }
    }

    /**
     * Returns an empty suffix for type 3 and unknown types, which tells the adapter to add no
     * suffix span.
     */
    fun valuesuffix(): String {
        return when (coupon.type) {
            1 -> "元"
            2 -> "折"
            3 -> ""
            else -> ""
        }
    }

    fun isvaluenumber() = when (coupon.type) {
        1, 2 -> true
        else -> false
    }

    fun isvalueprice() = coupon.type == 1

}
