/*
 * Specializes CouponAdapter for exclusive coupons. It picks a claim layout or a claimed layout for
 * each item, wires the claim button only for unclaimed coupons, and describes validity either as
 * fixed dates from the base class or as a duration after claiming. Item lookups go through
 * fuIndexReflect, an identity function by default that callers may replace to remap adapter
 * positions.
 */
package com.lanterel.mishufresh.core.member.adapters

import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.core.coupons.CouponAdapter
import com.lanterel.mishufresh.entity.Coupon

/**
 * 我的卡券【专享券】适配器
 */
class ExclusiveCouponAdapter(data: MutableList<Coupon>) : CouponAdapter(data) {

    // 索引映射函数
    var fuIndexReflect: (Int) -> Int = { _index ->
        _index
    }


    /**
     * Every lookup, including the view-type choice below, resolves the position through
     * fuIndexReflect first.
     */
    override fun getItem(position: Int): Coupon? {
        return super.getItem(fuIndexReflect(position))
    }

    override fun addItemTypes() {
        addItemType(1, R.layout.item_coupon_exclusive_get)
        addItemType(2, R.layout.item_coupon_exclusive_got)
    }

    override fun getDefItemViewType(position: Int): Int {
        return if (getItem(position)?.v_is_get == 1) {
            2
        } else {
            1
        }
    }

    /**
     * 设置领取点击事件；仅在专享券的【v_is_get】为未领取时添加
     */
    override fun setUseItVisible(helper: BaseViewHolder, item: Coupon) {
        if (item.v_is_get == 0) {
            helper.addOnClickListener(R.id.btn_achieve)
        }
    }

    /**
     * 设置有效期描述（固定时间 | 领取后多久内有效）
     */
    override fun setValidateText(helper: BaseViewHolder, item: Coupon) {
        // 开始时间为0时，显示领取后多久内有效
        if (item.start_time == 0) {
            var desc: StringBuilder = StringBuilder()
            val endTime = item.end_time
            // end_time is read as seconds after claiming: 90000 splits into 1 day, 1 hour and 0
            // minutes, which gives 领取后1天1小时内有效; zero parts are left out.
            val day = endTime / (60 * 60 * 24)
            val hour = endTime % (60 * 60 * 24) / (60 * 60)
            val minute = endTime % (60 * 60) / 60
            desc.append("领取后")
            if (day != 0) {
                desc.append(day.toString() + "天")
            }
            if (hour != 0) {
                desc.append(hour.toString() + "小时")
            }
            if (minute > 0) {
                desc.append(minute.toString() + "分钟")
            }
            desc.append("内有效")
            helper.setText(R.id.text_coupon_validate, desc.toString())
        }
        // 其余类型为默认
        else {
            super.setValidateText(helper, item)
        }
    }
}
