/*
 * Event message that carries one shopping-cart count, set once by the constructor.
 */
package com.lanterel.mishufresh.entity.event;

import com.lanterel.mishufresh.entity.event.base.BaseEventMessage;

public class ShoppingCarNumberEventMessage extends BaseEventMessage {

    public final int number;

    public ShoppingCarNumberEventMessage(int number) {
        this.number = number;
    }

}
