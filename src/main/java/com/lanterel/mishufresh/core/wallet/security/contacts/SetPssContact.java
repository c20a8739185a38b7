/*
 * Contract between a password screen and its presenter: the presenter sets, resets, changes or
 * checks a password, and the view gets success, a message or a check result.
 */
package com.lanterel.mishufresh.core.wallet.security.contacts;

import android.os.Bundle;

public class SetPssContact {

    public interface View{
        void onSetSuccess();

        void showMessage(String msg);

        void onCheckPssResult(String psw, boolean isCorrect);
    }

    public interface Presenter{
        void requestSetPss(String password);

        void requestResetPss(Bundle args, String password);

        void requestCheckOldPss(String password);

        void setView(View view);

        void requestAmendPss(Bundle args, String password);
    }
}
