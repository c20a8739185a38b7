/*
 * Event message carrying a new bonus value as an int, fixed at construction, for subscribers to
 * read.
 */
package com.lanterel.mishufresh.entity.event;

import com.lanterel.mishufresh.entity.event.base.BaseEventMessage;

public class BonusUpdateEventMessage extends BaseEventMessage {
    public final int bonusValue;
    public BonusUpdateEventMessage(int bonusValue) {
        this.bonusValue = bonusValue;
    }
}
