package com.lanterel.mishufresh.entity.event;

import com.lanterel.mishufresh.entity.event.base.BaseEventMessage;

/**
 * Send this message when the income money has changed.
 */
public class IncomeMoneyChangedEventMessage extends BaseEventMessage {
  /**
   * Carries no amount; only the fact of a change is sent.
   */
  public IncomeMoneyChangedEventMessage() {
    super();
  }
}
