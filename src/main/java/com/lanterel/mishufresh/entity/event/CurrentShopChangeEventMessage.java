/*
 * Event message holding the new current Shop in a final field; the constructor stores whatever
 * reference it gets, including null.
 */
package com.lanterel.mishufresh.entity.event;

import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.entity.event.base.BaseEventMessage;

/**
 * Current shop information has changed
 */
public class CurrentShopChangeEventMessage extends BaseEventMessage {
    public final Shop shop;
    public CurrentShopChangeEventMessage(Shop shop) {
        this.shop = shop;
    }
}
