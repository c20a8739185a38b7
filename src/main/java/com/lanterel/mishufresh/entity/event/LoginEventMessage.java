package com.lanterel.mishufresh.entity.event;

import com.lanterel.mishufresh.entity.event.base.BaseEventMessage;

/**
 * Login status has changed, true when login success
 */
public class LoginEventMessage extends BaseEventMessage {
    /**
     * Final flag, so one message never changes its reported login status.
     */
    public final boolean isLogin;
    public LoginEventMessage(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
