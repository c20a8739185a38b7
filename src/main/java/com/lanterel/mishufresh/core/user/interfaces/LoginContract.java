/*
 * Declares the login screen callbacks a presenter uses to prefill the phone, toggle the code
 * button, start a countdown and signal success.
 */
package com.lanterel.mishufresh.core.user.interfaces;

import com.lanterel.mishufresh.app.base.mvp.BaseView;

/**
 * Contracts for login
 */
public interface LoginContract {

    interface LoginView extends BaseView{
        void setPhoneNum(String phoneNum);
        void setGocodeEnable(boolean enable);
        void startTimer();
        void loginSucceed();
    }

}
