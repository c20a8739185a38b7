package com.lanterel.mishufresh.app.base.mvp;

/**
 * describe ：基本的View层
 */

public interface BaseView {
    void showProgress();// 显示进度条

    void hideProgress();// 隐藏进度条

    void showMessage(String message);// 显示信息

    /**
     * Empty-state toggles, separate from the progress calls above.
     */
    void showEmptyView();

    void hideEmptyView();

}
