/*
 * Event message telling whether a wallet recharge succeeded; the flag is private, set only by the
 * constructor and read via isSuccess.
 */
package com.lanterel.mishufresh.entity.event;

import com.lanterel.mishufresh.entity.event.base.BaseEventMessage;

public class RechargeWalletMessage extends BaseEventMessage {

    private boolean cIsSuccess;

    public RechargeWalletMessage(boolean isSuccess) {
        this.cIsSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return cIsSuccess;
    }
}
