/*
 * Event message carrying a coupon value as a final int set once by the constructor.
 */
package com.lanterel.mishufresh.entity.event;

import com.lanterel.mishufresh.entity.event.base.BaseEventMessage;

public class CouponUpdateEventMessage extends BaseEventMessage {
    public final int couponValue;
    public CouponUpdateEventMessage(int couponValue) {
        this.couponValue = couponValue;
    }
}
