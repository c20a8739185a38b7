/*
 * Verifies a phone code before a password reset and reuses the login presenter's code-sending
 * state. checkVerifyCode reads the phone number and token held by the superclass and sends them
 * with the typed code. On success it hands the view a Bundle, which
 * SetPssPresenter.requestResetPss later unpacks by the same keys.
 */
package com.lanterel.mishufresh.core.wallet.security.presenters;

import android.os.Bundle;

import com.lanterel.mishufresh.core.user.presenters.LoginPresenter;
import com.lanterel.mishufresh.core.wallet.security.contacts.ResetPssContact;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.UserApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;

public class ResetPssPresenter extends LoginPresenter implements ResetPssContact.Presenter {

    /**
     * The same object passed to super, kept with its narrower type so that onCodeIsCorrect can be
     * called on it.
     */
    private ResetPssContact.View cView;

    public ResetPssPresenter(ResetPssContact.View view) {
        super(view);
        cView = view;
    }

    /**
     * The keys phone, verify and token must match the ones read in
     * SetPssPresenter.requestResetPss; if one is renamed here, that value is null there.
     */
    private Bundle createBundle(String phone, String verify, String token){
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putString("verify", verify);
        bundle.putString("token", token);
        return bundle;
    }

    @Override
    public void checkVerifyCode(final String verifyCode) {
        // Returns without sending a request unless the inherited checkIsCodeSent returns true.
        if(!checkIsCodeSent())
            return;
        cView.showProgress();
        // Captured before subscribing, so the bundle carries exactly the phone number and token
        // that were sent with this request.
        final String phoneNumber = getPhoneNumber();
        final String token = getToken();
        UserApi.checkVerifyCode(phoneNumber, verifyCode ,token)
                .subscribe(new DefaultSubscriber<HttpEntity>(){
                    @Override
                    public void onNext(HttpEntity httpEntity) {
                        cView.hideProgress();
                        if(httpEntity.isSuccess()){
                            cView.onCodeIsCorrect(createBundle(phoneNumber, verifyCode, token));
                        }else{
                            cView.showMessage(httpEntity.getErrorMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Progress is hidden on the error path as well, or it would stay on screen
                        // after a failed request.
                        cView.hideProgress();
                    }
                });
    }
}
