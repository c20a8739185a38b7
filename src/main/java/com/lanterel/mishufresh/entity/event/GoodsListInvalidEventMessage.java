/*
 * Carries no fields, so receivers can only react to its type, not inspect details.
 */
package com.lanterel.mishufresh.entity.event;

import com.lanterel.mishufresh.entity.event.base.BaseEventMessage;

/**
 * 表示商品数据过期，需要刷新
 */
public class GoodsListInvalidEventMessage extends BaseEventMessage {
    public GoodsListInvalidEventMessage() {}
}
