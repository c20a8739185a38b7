/*
 * Event message for a wallet value that may be absent; the no-argument constructor leaves the
 * value at 0 and marks it unusable.
 */
package com.lanterel.mishufresh.entity.event;

import com.lanterel.mishufresh.entity.event.base.BaseEventMessage;

public class WalletUpdateEventMessage extends BaseEventMessage {

    private int cWalletValue;

    public int getWalletValue() {
        return cWalletValue;
    }

    /**
     * Check this before getWalletValue, since a value of 0 may mean no value was given.
     */
    public boolean isValueUseable() {
        return cIsValueUseable;
    }

    private boolean cIsValueUseable;

    public WalletUpdateEventMessage(int value) {
        this.cWalletValue = value;
        cIsValueUseable = true;
    }

    public WalletUpdateEventMessage() {
        cIsValueUseable = false;
    }

}
