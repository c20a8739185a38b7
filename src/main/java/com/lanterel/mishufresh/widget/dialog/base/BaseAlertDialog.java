/*
 * Provides a dialog fragment base whose subclasses supply a layout, bind its views and name a
 * fragment tag. onCreateView wraps that layout in a box sized to three quarters of the screen, and
 * taps inside the box but outside the layout dismiss the dialog. Listeners added through
 * addDismissListener run after each dismissal. showStatic sends dialogs to one manager shared by
 * all instances, which keeps them in a priority queue and shows the highest one on the top
 * activity. The manager pushes a showing dialog aside when a higher one arrives, and it shows the
 * next head after each ordinary dismissal.
 */
package com.lanterel.mishufresh.widget.dialog.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.MishuApplication;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Subclasses implement bindView, getLayoutRes and getFragmentTag, and may override getPriority to
 * rank themselves in the shared queue, where a larger value is shown first.
 */
public abstract class BaseAlertDialog extends DialogFragment {
    /**
     * The manager compares only getPriority results, so these constants are reference values, and
     * any int can be returned.
     */
    public static final int PRIORITY_MAX = 1000;
    public static final int PRIORITY_DEFAULT = 10;

    /**
     * Read only when the view and the dialog are created, so changing it after onCreateView or
     * onCreateDialog has run does not affect a dialog already built.
     */
    private boolean isCancledTouchOutside = true;
    /**
     * Set by onCreateView; stays zero until then, and also when getLayoutRes returns a
     * non-positive id.
     */
    private int mDialogHeight;
    private int mDialogWidth;

    public BaseAlertDialog() {
        setCancelable(true);
        setCancledTouchOutside(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateDialog, so the dialog is built without a title area and with this
        // theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialogTheme);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater
                                           inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutRes();
        // A non-positive id leaves the view to the superclass, so there is no sizing, no binding
        // and no outside-tap dismissal.
        if (layoutId <= 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        Point screen = AppUtils.getScreenSize(getActivity()); //屏幕宽高
        FrameLayout per = new FrameLayout(getContext());//背景Layout
        FrameLayout fl = new FrameLayout(getContext());//具体内容的布局，点击内容外部消失
        // Division comes before multiplication, so a 1081 by 1921 screen gives 270*3 = 810 by
        // 480*3 = 1440.
        mDialogWidth = screen.x / 4 * 3;
        mDialogHeight = screen.y / 4 * 3;
        per.addView(fl, mDialogWidth, mDialogHeight);
        final View view = inflater.inflate(layoutId, container, false);
        // Clickable content consumes its own taps, so only taps on fl around it reach the dismiss
        // listener set below.
        view.setClickable(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        fl.addView(view, params); //中间显示的View
        // bindView receives the inflated layout, not the wrapper that is returned as the fragment
        // view.
        bindView(view);
        if (isCancledTouchOutside) {
            fl.setOnClickListener(v -> dismiss());
        }
        return per;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(isCancledTouchOutside);
        // Returning true consumes the back-key press while the dialog is not cancelable; otherwise
        // false leaves back handling to the dialog.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && !isCancelable());
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Listeners run in the order they were added, after the superclass has handled the
        // dismissal; for queued dialogs this includes the manager's listener.
        for (DialogInterface.OnDismissListener d : mDismissListenerList) {
            d.onDismiss(dialog);
        }
    }

    /**
     * 增加dismiss监听器，用于监听dismiss事件，可增加多个
     */
    public void addDismissListener(DialogInterface.OnDismissListener dismissListener) {
        mDismissListenerList.add(dismissListener);
    }

    public void removeDismissListener(DialogInterface.OnDismissListener dismissListener) {
        mDismissListenerList.remove(dismissListener);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
    }

    public void setCancledTouchOutside(boolean cancledTouchOutside) {
        isCancledTouchOutside = cancledTouchOutside;
    }

    /**
     * Per-instance list; a listener added twice runs twice, and remove drops only its first
     * occurrence.
     */
    private List<DialogInterface.OnDismissListener> mDismissListenerList = new ArrayList<>();

    public int getDialogWidth() {
        return mDialogWidth;
    }

    public int getDialogHeight() {
        return mDialogHeight;
    }

    public abstract void bindView(View v);

    public abstract int getLayoutRes();

    public abstract String getFragmentTag();

    /**
     * Static, so every dialog shown through showStatic shares one queue; created on first use.
     */
    private static AppAlertDialogManager mDialogManager;

    public void showStatic() {
        if (mDialogManager == null) {
            mDialogManager = new AppAlertDialogManager();
        }
        mDialogManager.showDialog(this);
    }

    public void show(FragmentManager fragmentManager) {
        this.show(fragmentManager, getFragmentTag());
    }

    /** 修改该方法区分不同弹框的优先级 */
    public int getPriority() {
        return PRIORITY_DEFAULT;
    }

    private static class AppAlertDialogManager {

        /**
         * The comparator o2 - o1 puts the largest priority at the head, so priorities 10 and 1000
         * give 1000 first; 100 is only the initial capacity.
         */
        private PriorityQueue<DialogWrapper> mDialogQueue = new PriorityQueue<>(100, (o1, o2) -> o2.mDialog.getPriority() - o1.mDialog.getPriority());

        /**
         * Non-null while a callback waits for the top activity to resume, which stops a second one
         * from being registered.
         */
        BaseActivity.SimpleLifecycleCallback mActivityLifecycleCallback;

        void showDialog(BaseAlertDialog dialog) {
            if (dialog == null) return;
            // Peeked before the add, so top is the dialog that was head, and normally showing,
            // before this call.
            DialogWrapper top = mDialogQueue.peek();
            DialogWrapper managerDialog = new DialogWrapper(dialog);
            SimpleDismissListener dismissListener = new SimpleDismissListener(managerDialog);
            // Pairing the wrapper with its listener lets the listener tell a forced dismissal from
            // a real one.
            dialog.addDismissListener(dismissListener);
            managerDialog.mDismissListener = dismissListener;

            mDialogQueue.add(managerDialog);

            //如果当前没有显示的弹框，则展示该弹框
            if (top == null || !top.mDialog.isAdded()) {
                showDialogInQueue();
            }
            //如果优先级比当前弹框高，移出目前弹框显示新弹框
            else if (top.mDialog.getPriority() < dialog.getPriority()) {
                // Trace: A at 10 is showing and B at 1000 arrives, so A is flagged and dismissed
                // but stays queued, and B becomes head and is shown. When B is dismissed normally
                // it leaves the queue and A is shown again. A dialog of equal or lower priority
                // just waits in the queue.
                top.isForceDismiss = true;
                top.mDialog.dismissAllowingStateLoss();
                showDialogInQueue();
            }
        }

        /** 展示队列中的弹框 */
        void showDialogInQueue() {
            DialogWrapper dialog = mDialogQueue.peek();
            if (dialog == null) return;
            BaseActivity topActivity = MishuApplication.getTopActivity();
            // An already-added head is showing, so nothing more is done.
            if (topActivity == null || dialog.mDialog.isAdded()) return;
            FragmentManager fragmentManager = topActivity.getSupportFragmentManager();

            if (fragmentManager == null) return;
            // After state is saved a normal fragment commit is not allowed, so showing waits until
            // the activity resumes.
            if (fragmentManager.isStateSaved()) {
                // Only one callback waits at a time; on resume it shows whatever heads the queue.
                if (mActivityLifecycleCallback != null) return;
                mActivityLifecycleCallback = new BaseActivity.SimpleLifecycleCallback() {
                    @Override
                    public void onResume() {
                        BaseActivity.SimpleLifecycleCallback callback = this;
                        mActivityLifecycleCallback = null;
                        // Peeks again on resume because the head may have changed while the
                        // callback waited.
                        DialogWrapper head = mDialogQueue.peek();
                        if (head != null && !head.mDialog.isAdded()) {
                            head.mDialog.show(fragmentManager);
                        }
                        // The callback is removed on a 10 ms posted delay instead of inside its
                        // own onResume call.
                        MishuApplication.getMainHandler().postDelayed(() -> {
                            topActivity.removeLifecycleCallback(callback);
                        }, 10);
                    }

                    @Override
                    public void onDestory() {
                        // The activity went away without resuming, so the next show registers anew.
                        if (mActivityLifecycleCallback == this) mActivityLifecycleCallback = null;
                    }
                };
                topActivity.addLifecycleCallback(mActivityLifecycleCallback);
            } else {
                // show(FragmentManager) adds the dialog under getFragmentTag.
                dialog.mDialog.show(fragmentManager);
            }
        }

        static class DialogWrapper {
            public BaseAlertDialog mDialog;
            public DialogInterface.OnDismissListener mDismissListener;
            /**
             * Set just before a preempting dismissal and cleared by the listener, so exactly that
             * one dismissal keeps the wrapper queued.
             */
            public boolean isForceDismiss = false;

            public DialogWrapper(BaseAlertDialog dialog) {
                mDialog = dialog;
            }
        }

        private class SimpleDismissListener implements DialogInterface.OnDismissListener {
            private DialogWrapper mWrapper;

            public SimpleDismissListener(DialogWrapper wrapper) {
                mWrapper = wrapper;
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                // A forced dismissal only resets the flag and leaves the wrapper queued to return
                // later; any other dismissal removes it and shows the new head if one remains.
                if (mWrapper.isForceDismiss) {
                    mWrapper.isForceDismiss = false;
                } else {
                    mDialogQueue.remove(mWrapper);
                    if (mDialogQueue.size() > 0) {
                        showDialogInQueue();
                    }
                }
            }
        }
    }
}
