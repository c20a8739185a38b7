/*
 * Declares the callbacks the feedback presenter makes on its view.
 */
package com.lanterel.mishufresh.core.setting.interfaces;

import com.lanterel.mishufresh.app.base.mvp.BaseView;

/**
 * 反馈契约
 */
public interface FeedbackContract {

    interface View extends BaseView {

        void addSelectedImage(String path);

        void feedbackSucceed();
    }
}
