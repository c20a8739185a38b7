/*
 * A fragment version of the activity's loading and cleanup behaviour, without a toolbar or
 * lifecycle callbacks. onCreate builds a loading dialog from the fragment's context. onDestroy
 * cancels the subscriptions the subclasses registered and dismisses that dialog. Unlike the
 * activity, show and hide call the dialog directly without checking isShowing.
 */
package com.lanterel.mishufresh.app.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.http.SubscriptionContainter;
import com.lanterel.mishufresh.utils.ToastUtils;
import com.maning.mndialoglibrary.MProgressDialog;

public abstract class BaseFragment extends Fragment {
    protected SubscriptionContainter mSubscriptionContainter = new SubscriptionContainter();
    /**
     * Null until onCreate runs, so the show and hide methods must not be called before then.
     */
    private MProgressDialog mProgressDialog;

    public void showMessage(String message) {
        ToastUtils.showShortToast(message);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext is available here because the fragment is already attached when onCreate
        // runs.
        createProgressDialog();
    }


    @Override
    public void onDestroy() {
        // Cancels pending requests before the fragment is torn down, so their results never reach
        // a destroyed fragment.
        mSubscriptionContainter.cancleAll();
        hideLoadingProgressBar();
        super.onDestroy();
    }

    public void showLoadingProgressBar() {
        mProgressDialog.show();
    }

    public void hideLoadingProgressBar() {
        mProgressDialog.dismiss();
    }

    private void createProgressDialog() {
        mProgressDialog = new MProgressDialog.Builder(getContext())
                .isCanceledOnTouchOutside(false)
                .setBackgroundWindowColor(ContextCompat.getColor(getContext(), R.color.loading_pb_window_bg))
                .setBackgroundViewColor(ContextCompat.getColor(getContext(), R.color.loading_pb_bg))
                .setCornerRadius(5f)
                .setStrokeColor(ContextCompat.getColor(getContext(), R.color.transparent))
                .setStrokeWidth(2f)
                .setProgressColor(ContextCompat.getColor(getContext(), R.color.white))
                .setProgressWidth(3f)
                .setProgressRimColor(0)
                .setProgressRimWidth(0)
                .setTextColor(ContextCompat.getColor(getContext(), R.color.white))
                .build();
    }

}
