/*
 * Contract for the password-reset flow: a presenter that requests and checks a phone verification
 * code, and a login-style view told when the code is accepted.
 */
package com.lanterel.mishufresh.core.wallet.security.contacts;

import android.os.Bundle;

import com.lanterel.mishufresh.core.user.interfaces.LoginContract;

public class ResetPssContact {

    public interface View extends LoginContract.LoginView{
        void onCodeIsCorrect(Bundle bundle);
    }

    public interface Presenter{
        void getVerifyCode(String phone);

        void start();

        void checkVerifyCode(String verifyCode);
    }
}
