/*
 * Base DialogFragment for sheets shown at the bottom of the screen. A subclass gives a layout id
 * and binds its views, and the base does the rest. onCreate sets the no-title BottomDialog style,
 * onCreateView inflates getLayoutRes() and hands the view to bindView, and onStart stretches the
 * window to full width at the bottom with a half dim behind it.
 */
package com.lanterel.mishufresh.widget.dialog.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lanterel.mishufresh.R;

/**
 * 底部弹框：内容铺满屏幕宽度，贴在屏幕底部
 */
public abstract class BaseBottomDialog extends DialogFragment {

    public BaseBottomDialog() {
        setCancelable(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only before the dialog is created, which onCreate comes ahead of.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutRes();
        // A layout id of 0 or less means no layout, so DialogFragment's default view is used and
        // bindView is not called.
        if (layoutId <= 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // Inflated against the container without attaching, since the fragment adds the returned
        // view itself.
        final View view = inflater.inflate(layoutId, container, false);
        bindView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) return;
        // Set here, once the dialog is shown: the floating dialog theme sizes the window to wrap
        // its content when the window is built.
        WindowManager.LayoutParams wl = window.getAttributes();
        // Dims the screen behind to half. FLAG_DIM_BEHIND is added below so the dim amount takes
        // effect.
        wl.dimAmount = 0.5f;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public abstract void bindView(View v);

    public abstract int getLayoutRes();

    /**
     * The tag the dialog is shown under; by default the class name, so different dialogs do not
     * share one.
     */
    public String getFragmentTag() {
        return getClass().getSimpleName();
    }

    public void show(FragmentManager fragmentManager) {
        // Shows the dialog under getFragmentTag(), which a subclass may override.
        this.show(fragmentManager, getFragmentTag());
    }
}
