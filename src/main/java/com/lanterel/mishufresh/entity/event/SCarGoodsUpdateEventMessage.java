/*
 * Event message carrying one int, the count of checked goods, fixed at construction for listeners.
 */
package com.lanterel.mishufresh.entity.event;

import com.lanterel.mishufresh.entity.event.base.BaseEventMessage;

public class SCarGoodsUpdateEventMessage extends BaseEventMessage {
  public final int number; // Total selected(Checked) goods numbers.

  public SCarGoodsUpdateEventMessage(int number) {
    this.number = number;
  }
}
