/*
 * OkHttp interceptor that passes each request on unchanged. After the response arrives, it records
 * the server clock from the Date header of successful responses through
 * AppConfig.updateServerMilleTime, and the response itself is returned untouched.
 */
package com.lanterel.mishufresh.http.interceptor;

import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.L;
import com.lanterel.mishufresh.utils.TimeUtils;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RecordServerTimeInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        recordServerTime(response);
        return response;
    }

    /**
     * Skips non-successful responses and a missing or empty Date header. The pattern needs English
     * day and month names, hence Locale.ENGLISH. A parse failure is only logged, and the stored
     * server time is then left unchanged.
     */
    private void recordServerTime(Response response) {
        if (!response.isSuccessful()) return;
        String serverTimeStr = response.header("Date");
        if (AppUtils.isEmpty(serverTimeStr)) return;
        try {
            long serverTime = TimeUtils.stringToDate(serverTimeStr, "EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH).getTime();
            AppConfig.updateServerMilleTime(serverTime);
        } catch (Exception e) {
            L.e(e, "从服务端接口获取服务器时间出错");
        }
    }
}
