package com.lanterel.mishufresh.http.subscriber;

import com.lanterel.mishufresh.app.base.mvp.BaseView;
import com.lanterel.mishufresh.entity.http.HttpEntity;

/**
 * DefaultSubscriber that shows the view's progress while the request runs and hides it when the
 * request ends, by error or completion.
 */
@SuppressWarnings("rawtypes")
public class ProgressSubscriber<T extends HttpEntity> extends DefaultSubscriber<T> {

    private final BaseView mView;

    public ProgressSubscriber(BaseView view) {
        mView = view;
    }

    @Override
    public void onSubscribe(org.reactivestreams.Subscription s) {
        if (mView != null) {
            mView.showProgress();
        }
        super.onSubscribe(s);
    }

    @Override
    public void onError(Throwable t) {
        if (mView != null) {
            mView.hideProgress();
        }
        super.onError(t);
    }

    @Override
    public void onComplete() {
        if (mView != null) {
            mView.hideProgress();
        }
        super.onComplete();
    }
}
