/*
 * Sends wallet password requests (first set, reset after a code check, change from the old
 * password, and check) and reports the results to one view. setView must run before any request,
 * because every subscriber reads cView when a response arrives. Set, reset and change share
 * ApplySubscriber. The check uses CheckPssSubscriber, which also hands back the password it
 * checked.
 */
package com.lanterel.mishufresh.core.wallet.security.presenters;

import android.os.Bundle;

import com.lanterel.mishufresh.core.wallet.security.contacts.SetPssContact;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.WalletApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;

public class SetPssPresenter implements SetPssContact.Presenter {
    private static final String TAG = "Dev";
    private SetPssContact.View cView;

    @Override
    public void setView(SetPssContact.View view) {
        cView = view;
    }

    @Override
    public void requestSetPss(String password) {
        WalletApi.initPassword(password)
                .subscribe(new ApplySubscriber());
    }

    @Override
    public void requestResetPss(Bundle bundle, String password) {
        // These keys come from ResetPssPresenter.createBundle; Bundle.getString returns null for
        // an absent key, and that null is passed on to the API unchanged.
        String phone = bundle.getString("phone");
        String verify = bundle.getString("verify");
        String token = bundle.getString("token");
        WalletApi.rqFindPassword(password, phone, verify, token)
                .subscribe(new ApplySubscriber());
    }

    @Override
    public void requestAmendPss(Bundle bundle, String pss) {
        // Reads old_password, which the caller must put in the bundle; ResetPssPresenter's bundle
        // does not contain this key.
        String oldPss = bundle.getString("old_password");
        WalletApi.rqUpdatePassword(oldPss, pss)
                .subscribe(new ApplySubscriber());
    }

    @Override
    public void requestCheckOldPss(String pss) {
        WalletApi.rqCheckPassword(pss)
                .subscribe(new CheckPssSubscriber(pss));
    }


    /**
     * Only the server's success flag chooses between onSetSuccess and the error message; transport
     * errors go to DefaultSubscriber.onError, which is not overridden here.
     */
    private class ApplySubscriber extends DefaultSubscriber<HttpEntity>{
        @Override
        public void onNext(HttpEntity httpEntity) {
            if(httpEntity.isSuccess()){
                cView.onSetSuccess();
            }else{
                cView.showMessage(httpEntity.getErrorMessage());
            }
        }
    }

    private class CheckPssSubscriber extends DefaultSubscriber<HttpEntity>{
        /**
         * Holds the submitted password so the view learns which input the result belongs to.
         */
        private String cPss;

        private CheckPssSubscriber(String pss){
            cPss = pss;
        }
        @Override
        public void onNext(HttpEntity httpEntity) {
            if(httpEntity.isSuccess()){
                cView.onCheckPssResult(cPss, true);
            }else if(httpEntity.getStatusCode() == -5){
                // wrong password
                cView.onCheckPssResult(cPss, false);
            }else{
                cView.showMessage(httpEntity.getErrorMessage());
            }
        }
    }
}
