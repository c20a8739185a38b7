/*
 * Wraps the wallet endpoints as static methods that build a parameter map and URL and return the
 * Flowable from HttpRequestManager. Top-up and paged transaction history go by GET with PayParams
 * and PayDetails as class arguments. The four password calls go by POST with a null class
 * argument. The key names carry the meaning: new_password is the value being set, and old_password
 * is the one being checked.
 */
package com.lanterel.mishufresh.http.api;

import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.PayDetails;
import com.lanterel.mishufresh.entity.http.PayParams;
import com.lanterel.mishufresh.http.HttpRequestManager;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.Map;

public class WalletApi {

    /**
     * Both money and pay_type are sent as ints; PayParams.class is the class argument for the
     * top-up request.
     */
    public static Flowable<HttpEntity> addMoney(int money, int pay_type) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("money", money);
        paramMap.put("pay_type", pay_type);
        String url = HttpRequestManager.buildUrl("/index.php?c=wallet&a=addMoney");
        return HttpRequestManager.get(url, paramMap, PayParams.class);
    }

    /**
     * The page index is a long here, unlike the int pageid in UserApi.getFeedbackList.
     */
    public static Flowable<HttpEntity> walletDetail(long pageid) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("pageid", pageid);
        String url = HttpRequestManager.buildUrl("/index.php?c=wallet&a=walletDetail");
        return HttpRequestManager.get(url, paramMap, PayDetails.class);
    }

    /**
     * Sends only new_password, with no old password or phone check.
     */
    public static Flowable<HttpEntity> initPassword(String password) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("new_password", password);
        String url = HttpRequestManager.buildUrl("/index.php?c=wallet&a=initPassword");
        return HttpRequestManager.post(url, paramMap, null);
    }

    /**
     * Resets the password by sending it as new_password together with the same phone, verify and
     * token keys that UserApi.checkVerifyCode sends.
     */
    public static Flowable<HttpEntity> rqFindPassword(String password, String phone, String verify, String token) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("new_password", password);
        paramMap.put("phone", phone);
        paramMap.put("verify", verify);
        paramMap.put("token", token);
        String url = HttpRequestManager.buildUrl("/index.php?c=wallet&a=findPassword");
        return HttpRequestManager.post(url, paramMap, null);
    }


    /**
     * The password to check travels under old_password.
     */
    public static Flowable<HttpEntity> rqCheckPassword(String password) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("old_password", password);
        String url = HttpRequestManager.buildUrl("/index.php?c=wallet&a=checkPassword");
        return HttpRequestManager.post(url, paramMap, null);
    }

    /**
     * Sends both values in one POST so the server receives the old and new password together.
     */
    public static Flowable<HttpEntity> rqUpdatePassword(String old_password, String new_password) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("old_password", old_password);
        paramMap.put("new_password", new_password);
        String url = HttpRequestManager.buildUrl("/index.php?c=wallet&a=updatePassword");
        return HttpRequestManager.post(url, paramMap, null);
    }

}
