/*
 * Gathers the message, button texts, listeners and cancel flags through chained setters. show then
 * builds, shows and returns a platform AlertDialog from them. Each show call creates a new dialog
 * from the current settings, so one configured instance can be shown several times.
 */
package com.lanterel.mishufresh.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanterel.mishufresh.utils.AppUtils;

public class ContextAlertDialog {

    private CharSequence mContent;
    /**
     * The positive button has this default label; passing text that AppUtils.isEmpty treats as
     * empty leaves the button out.
     */
    private CharSequence mPositiveBtnText = "确定";
    /**
     * With no negative text set, show adds no negative button.
     */
    private CharSequence mNegativeBtnText;
    /**
     * Both flags default to false, so unless setCancelable is called, back and outside touches
     * don't close the dialog.
     */
    private boolean isCancelable;
    private boolean isCanceledOnTouchOutside;

    private DialogInterface.OnClickListener mPositiveClickListener;
    private DialogInterface.OnClickListener mNegativeClickListener;

    public ContextAlertDialog setDialogContent(CharSequence content){
        this.mContent = content;
        return this;
    }

    public ContextAlertDialog setPositiveButton(CharSequence btnText, DialogInterface.OnClickListener onClickListener){
        this.mPositiveBtnText = btnText;
        this.mPositiveClickListener = onClickListener;
        return this;
    }

    public ContextAlertDialog setNegativeButton(CharSequence btnText, DialogInterface.OnClickListener onClickListener){
        this.mNegativeBtnText = btnText;
        this.mNegativeClickListener = onClickListener;
        return this;
    }

    public ContextAlertDialog setCancelable(boolean cancelable, boolean canceledOnTouchOutside){
        isCancelable = cancelable;
        isCanceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public Dialog show(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(mContent);
        // A button is added only when its text passes the check; with a null listener the button
        // still appears and just closes the dialog.
        if(!AppUtils.isEmpty(mPositiveBtnText)){
            builder.setPositiveButton(mPositiveBtnText, mPositiveClickListener);
        }
        if(!AppUtils.isEmpty(mNegativeBtnText)){
            builder.setNegativeButton(mNegativeBtnText, mNegativeClickListener);
        }
        AlertDialog alertDialog = builder.create();
        // The flags are applied to the created dialog, since AlertDialog.Builder has no
        // outside-touch setting.
        alertDialog.setCancelable(isCancelable);
        alertDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        alertDialog.show();
        return alertDialog;
    }
}
