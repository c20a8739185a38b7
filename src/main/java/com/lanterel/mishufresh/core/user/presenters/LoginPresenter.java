/*
 * Drives the SMS-code login flow between a login view and the user API. start prefills the last
 * phone number; getVerifyCode validates the number, requests a code and keeps the returned token
 * and phone. login then passes that phone, the typed code and the token to UserCenterManager. The
 * token and phone fields carry state between the two calls, so login refuses to run until a code
 * request has succeeded.
 */
package com.lanterel.mishufresh.core.user.presenters;

import com.lanterel.mishufresh.app.base.mvp.BasePresenter;
import com.lanterel.mishufresh.core.user.interfaces.LoginContract;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.VerifyCodeData;
import com.lanterel.mishufresh.http.api.UserApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.ToastUtils;

/**
 * Presenter for task 'login'
 */
public class LoginPresenter extends BasePresenter {

    private LoginContract.LoginView mView;
    /**
     * The initial value "0000" means no code has been requested yet; checkIsCodeSent rejects it.
     */
    private String mToken = "0000";
    /**
     * Set only after a successful code request, so login uses that number even if the user edits
     * the field afterwards.
     */
    private String mPhone;


    public LoginPresenter(LoginContract.LoginView loginView){
        this.mView = loginView;
    }

    protected String getPhoneNumber(){
        return this.mPhone;
    }

    protected String getToken(){
        return mToken;
    }

    @Override
    public void start() {
        String lastUserPhone = UserCenterManager.getLastUserPhone();
        if (!AppUtils.isEmpty(lastUserPhone)){
            mView.setPhoneNum(lastUserPhone);
        }
    }


    /**
     * Retrieve the verification code from the server
     * 
     * @param phoneNum single phone number
     */
    public void getVerifyCode(final String phoneNum){
        // Invalid input is reported by toast and no request is made, so the button stays enabled.
        if (!checkPhoneNum(phoneNum)) return;
        // Disabled until a response or error arrives, so a second request cannot start while one
        // is pending.
        mView.setGocodeEnable(false);
        UserApi.getVerifyCode(phoneNum)
                .subscribe(new DefaultSubscriber<HttpEntity<VerifyCodeData>>() {
                    @Override
                    public void onNext(HttpEntity<VerifyCodeData> verifyCodeDataHttpEntity) {
                        mView.setGocodeEnable(true);

                        // Any status other than 1 counts as failure; the token and phone keep
                        // their previous values.
                        if (verifyCodeDataHttpEntity.getStatusCode() != 1){
                            mView.showMessage(verifyCodeDataHttpEntity.getErrorMessage());
                            return;
                        }

                        mToken = verifyCodeDataHttpEntity.getD().getToken();
                        mView.showMessage("验证码已发送");
                        mPhone = phoneNum;
                        mView.startTimer();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Re-enabled after the default error handling so the user can retry.
                        mView.setGocodeEnable(true);
                    }
                });
    }

    @SuppressWarnings("unchecked")
    public void login(final String verifiedCode){
        // Stops with a message unless a code request has succeeded and stored a real token.
        if (!checkIsCodeSent()) return;
        mView.showProgress();
        UserCenterManager.login(mPhone, verifiedCode, mToken, new UserCenterManager.Callback() {
            @Override
            public void onSucceed(Object o) {
                mView.hideProgress();
                mView.showMessage("登录成功");
                mView.loginSucceed();
            }

            @Override
            public void onFailed(String msg) {
                mView.hideProgress();
                mView.showMessage(msg);
            }
        });
    }

    /**
     * Returns false and shows a message when the token is empty or still the initial "0000"
     * marker.
     */
    protected boolean checkIsCodeSent(){
        if (AppUtils.isEmpty(mToken) || "0000".equals(mToken)){
            mView.showMessage("请先获取验证码");
            return false;
        }else {
            return true;
        }
    }

    /**
     * Uses toasts rather than the view, and rejects empty input before checking the format.
     */
    private boolean checkPhoneNum(String phoneNum){
        if (AppUtils.isEmpty(phoneNum)){
            ToastUtils.showShortToast("请输入手机号");
            return false;
        }

        if (!AppUtils.isPhoneNum(phoneNum)){
            ToastUtils.showShortToast("手机号不合法，请重新输入");
            return false;
        }

        return true;
    }
}
