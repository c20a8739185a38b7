package com.lanterel.mishufresh.http.subscriber;

import com.google.gson.JsonParseException;
import com.lanterel.mishufresh.entity.exceptions.NoNetworkException;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.SubscriptionContainter;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.L;
import com.lanterel.mishufresh.utils.ToastUtils;

import org.json.JSONException;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.io.IOException;

/**
 * Subscriber of the app's HTTP Flowables. It requests every item, keeps its Subscription in the
 * given SubscriptionContainter (if any) so the screen can cancel it, and on error logs it and
 * shows a toast. Subclasses override onNext(T), and onError/onComplete when they need to.
 * <p>
 * T is the entity type the subclass receives, e.g. {@code HttpEntity<GoodsList>}. The API methods
 * return {@code Flowable<HttpEntity>}; the class implements the raw Subscriber so that a
 * subscriber of any {@code HttpEntity<X>} can subscribe to them, and casts each item to T.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class DefaultSubscriber<T extends HttpEntity> implements Subscriber {

    private final SubscriptionContainter mSubscriptionContainter;
    private Subscription mSubscription;

    public DefaultSubscriber() {
        this(null);
    }

    public DefaultSubscriber(SubscriptionContainter subscriptionContainter) {
        mSubscriptionContainter = subscriptionContainter;
    }

    @Override
    public void onSubscribe(Subscription s) {
        mSubscription = s;
        if (mSubscriptionContainter != null) {
            mSubscriptionContainter.add(s);
        }
        s.request(Long.MAX_VALUE);
    }

    @Override
    public final void onNext(Object o) {
        onNext((T) o);
    }

    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable t) {
        release();
        L.e(t, "请求出错");
        ToastUtils.showShortToast(getErrorMessage(t));
    }

    @Override
    public void onComplete() {
        release();
    }

    private void release() {
        if (mSubscriptionContainter != null && mSubscription != null) {
            mSubscriptionContainter.remove(mSubscription);
        }
    }

    private static String getErrorMessage(Throwable t) {
        if (t instanceof NoNetworkException) {
            return t.getMessage();
        }
        if (t instanceof IOException) {
            return "网络连接失败，请稍后重试";
        }
        if (t instanceof JsonParseException || t instanceof JSONException) {
            return "数据解析出错";
        }
        if (t != null && !AppUtils.isEmpty(t.getMessage())) {
            return t.getMessage();
        }
        return "请求失败";
    }
}
