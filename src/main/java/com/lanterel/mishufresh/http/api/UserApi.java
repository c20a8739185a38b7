/*
 * Builds the request parameters and endpoint URL for each user-account, verify-code, feedback and
 * misc server call, then hands them to HttpRequestManager.get or post along with a class argument.
 * The Flowable that HttpRequestManager returns goes back to the caller without a subscriber;
 * logout is the only method that subscribes by itself. The public updateUserInfo turns one of the
 * PROPERTY_ codes into a server field name and delegates to the private overload, which wraps that
 * field in a JSON object. The class holds no state, so its calls can be made in any order.
 */
package com.lanterel.mishufresh.http.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanterel.mishufresh.entity.User;
import com.lanterel.mishufresh.entity.http.FeedbackList;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.LoginData;
import com.lanterel.mishufresh.entity.http.UserAsset;
import com.lanterel.mishufresh.entity.http.VerifyCodeData;
import com.lanterel.mishufresh.entity.http.WelcomeAd;
import com.lanterel.mishufresh.http.HttpRequestManager;
import com.lanterel.mishufresh.http.subscriber.DonothingSubscriber;
import com.lanterel.mishufresh.utils.AppUtils;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取用户相关接口
 */
public class UserApi {
    /**
     * Posts to the user login endpoint and passes LoginData.class as the class argument; the
     * device id is sent under the snake-case key device_id.
     */
    public static Flowable<HttpEntity> login(String p1, String verify, String token, String deviceId) {
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("p1", p1);
        paramMap.put("verify", verify);
        paramMap.put("token", token);
        paramMap.put("device_id", deviceId);
        String url = HttpRequestManager.buildUrl("index.php?c=user&a=login");
        return HttpRequestManager.post(url, paramMap, LoginData.class);
    }


    /**
     * Fire-and-forget call: it sends no parameters and a null class argument, and subscribes a
     * DonothingSubscriber itself. Callers get nothing back and cannot observe failure.
     */
    public static void logout() {
        String url = HttpRequestManager.buildUrl("index.php?c=user&a=logout");
        Flowable flowable = HttpRequestManager.get(url, null, null);
        flowable.subscribe(new DonothingSubscriber());
    }

    /**
     * The device id is added only when AppUtils.isEmpty reports it non-empty, so a refresh can
     * carry just the int info value; User.class is the class argument.
     */
    public static Flowable<HttpEntity> updateSesskeyOrUpdateDeviceId(String deviceId, int userInfoType) {
        HashMap<String, Object> paramMap = new HashMap<>();
        if (!AppUtils.isEmpty(deviceId))
            paramMap.put("device_id", deviceId);
        paramMap.put("info", userInfoType);
        String url = HttpRequestManager.buildUrl("index.php?c=user&a=refresh");
        return HttpRequestManager.get(url, paramMap, User.class);
    }

    /**
     * Sends the phone number to the sms send endpoint with VerifyCodeData.class as the class
     * argument.
     */
    public static Flowable<HttpEntity> getVerifyCode(String phone) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("phone", phone);
        String url = HttpRequestManager.buildUrl("index.php?c=sms&a=send");
        return HttpRequestManager.get(url, paramMap, VerifyCodeData.class);
    }

    /**
     * Posts the phone, code and token with a null class argument, the same pattern the wallet
     * password calls use.
     */
    public static Flowable<HttpEntity> checkVerifyCode(String phone, String verify, String token) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("phone", phone);
        paramMap.put("verify", verify);
        paramMap.put("token", token);
        String url = HttpRequestManager.buildUrl("/index.php?c=sms&a=check");
        return HttpRequestManager.post(url, paramMap, null);
    }

    /*更新：nickname/sex/phone/birthday/avatar*/
    private static Flowable<HttpEntity> updateUserInfo(String field, String value) {
        // Builds a one-entry JSON object and sends its text as the single fields parameter; for
        // example, field "nickname" with value "Tom" is sent as {"nickname":"Tom"}. The value is
        // always sent as a JSON string.
        Map<String, Object> paramMap = new HashMap<>();
        JsonObject fields = new JsonObject();
        fields.addProperty(String.valueOf(field), String.valueOf(value));
        paramMap.put("fields", fields.toString());
        String url = HttpRequestManager.buildUrl("/index.php?c=user&a=updateUserInfo");
        return HttpRequestManager.post(url, paramMap, HttpEntity.DataBody.class);
    }

    /**
     * Codes 1 to 5 accepted by the public updateUserInfo, each picking one server field name.
     */
    public final static int PROPERTY_AVATAR = 1;
    public final static int PROPERTY_PHONE = 2;
    public final static int PROPERTY_NICKNAME = 3;
    public final static int PROPERTY_SEX = 4;
    public final static int PROPERTY_BIRTHDAY = 5;

    /**
     * Maps the code through the switch, for example PROPERTY_BIRTHDAY (5) to "birthday", then
     * posts through the private overload.
     */
    public static Flowable<HttpEntity> updateUserInfo(int property, String value) {
        String fieldName = null;
        switch (property) {
            case PROPERTY_AVATAR:
                fieldName = "avatar";
                break;
            case PROPERTY_PHONE:
                fieldName = "phone";
                break;
            case PROPERTY_NICKNAME:
                fieldName = "nickname";
                break;
            case PROPERTY_SEX:
                fieldName = "sex";
                break;
            case PROPERTY_BIRTHDAY:
                fieldName = "birthday";
                break;
        }
        return updateUserInfo(fieldName, value);
    }

    /**
     * GET with no parameters and UserAsset.class as the class argument.
     */
    public static Flowable<HttpEntity> userCount() {
        String url = HttpRequestManager.buildUrl("/index.php?c=user&a=userCount");
        return HttpRequestManager.get(url, null, UserAsset.class);
    }

    /**
     * The picture list is serialized by Gson into JSON array text, so ["a.jpg","b.jpg"] is sent as
     * that string. An empty list becomes "[]", and a null list is sent as an empty string rather
     * than omitted.
     */
    public static Flowable<HttpEntity> addFeedback(int shop_id, int type, String content, List<String> pics, String phone) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("shop_id", shop_id);
        paramMap.put("type", type);
        paramMap.put("content", content);
        paramMap.put("pics", pics == null ? "" : new Gson().toJson(pics));
        paramMap.put("phone", phone);
        String url = HttpRequestManager.buildUrl("index.php?c=feedBack&a=add");
        return HttpRequestManager.post(url, paramMap, HttpEntity.DataBody.class);
    }

    /**
     * The page number goes out under the key pageid.
     */
    public static Flowable<HttpEntity> getFeedbackList(int pageNo) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("pageid", pageNo);
        String url = HttpRequestManager.buildUrl("index.php?c=feedBack&a=list");
        return HttpRequestManager.get(url, paramMap, FeedbackList.class);
    }

    /**
     * This and the parameterless GETs below differ only in endpoint and class argument.
     */
    public static Flowable<HttpEntity> clearFeedback() {
        String url = HttpRequestManager.buildUrl("index.php?c=feedBack&a=clear");
        return HttpRequestManager.get(url, null, HttpEntity.DataBody.class);
    }

    public static Flowable<HttpEntity> shareCallback() {
        String url = HttpRequestManager.buildUrl("index.php?c=other&a=sharePageCallBack");
        return HttpRequestManager.get(url, null, HttpEntity.DataBody.class);
    }

    /**
     * Uses WelcomeAd.class as the class argument instead of HttpEntity.DataBody.
     */
    public static Flowable<HttpEntity> getWelcomeAd() {
        String url = HttpRequestManager.buildUrl("index.php?c=other&a=getAD");
        return HttpRequestManager.get(url, null, WelcomeAd.class);
    }

    public static Flowable<HttpEntity> shareFriendTask() {
        String url = HttpRequestManager.buildUrl("index.php?c=integral&a=shareFriendTask");
        return HttpRequestManager.get(url, null, HttpEntity.DataBody.class);
    }

}
