/*
 * Event message reporting an order's move from one int status to another, plus a reliability flag;
 * the fields are private with only getters, so a message cannot change once built.
 */
package com.lanterel.mishufresh.entity.event;

import com.lanterel.mishufresh.entity.event.base.BaseEventMessage;

public class OrderStatusChangedMessage extends BaseEventMessage {

    private long cOrderId;

    private int cPrevStatus;

    private int cStatus;

    private boolean cIsReliable;

    /**
     * The three-argument form always marks the change reliable.
     */
    public OrderStatusChangedMessage(long orderId, int prevStatus, int status) {
        this.cOrderId = orderId;
        this.cPrevStatus = prevStatus;
        this.cStatus = status;
        cIsReliable = true;
    }

    /**
     * Lets the sender pass false when the status may not really have changed.
     */
    public OrderStatusChangedMessage(long orderId, int prevStatus, int status, boolean isReliable) {
        this.cOrderId = orderId;
        this.cStatus = status;
        this.cPrevStatus = prevStatus;
        cIsReliable = isReliable;
    }

    /**
     * 有的时候点击订单并返回，订单状态是不会改变的，这个时候没有必要刷新订单页面
     * 这个标记就可以用来说明这个问题
     * @return true为可靠的状态反馈，false为不可靠的
     */
    public boolean isReliable() {
        return cIsReliable;
    }

    public long getOrderId() {
        return cOrderId;
    }

    public int getPrevStatus() {
        return cPrevStatus;
    }

    public int getStatus() {
        return cStatus;
    }

}
