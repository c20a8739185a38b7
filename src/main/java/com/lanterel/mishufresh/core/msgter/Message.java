/*
 * List entity whose message type doubles as its adapter item type, so a multi-type list picks the
 * row layout straight from MSG_ACTION or MSG_ORDER.
 */
package com.lanterel.mishufresh.core.msgter;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class Message implements MultiItemEntity {
    public static final int MSG_ACTION = 1; // 动作消息
    public static final int MSG_ORDER = 2;  // 订单信息

    private int cMsgType;

    public Message(int msgType) {
        cMsgType = msgType;
    }

    public int getMsgType() {
        return cMsgType;
    }

    public void setMsgType(int msgType) {
        this.cMsgType = msgType;
    }

    @Override
    public int getItemType() {
        return cMsgType;
    }
}
