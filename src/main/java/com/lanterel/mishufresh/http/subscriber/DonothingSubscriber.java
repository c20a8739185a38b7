package com.lanterel.mishufresh.http.subscriber;

import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.utils.L;

/**
 * For fire-and-forget requests: the answer is ignored and an error is only logged.
 */
@SuppressWarnings("rawtypes")
public class DonothingSubscriber<T extends HttpEntity> extends DefaultSubscriber<T> {

    @Override
    public void onError(Throwable t) {
        L.e(t, "请求出错");
    }
}
