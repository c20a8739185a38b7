/*
 * Extends the detail view with the result status text and redemption password.
 */
package com.lanterel.mishufresh.core.bonus.interfaces;

public interface ExcResultContract {

    interface View extends ExcDetailContract.View {

        void setResultStatus(String value);

        void setPasswd(String value);

        void setViewListener();
    }
}
