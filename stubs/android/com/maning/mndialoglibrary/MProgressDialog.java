/*
 * Stand-in for the MNProgressHUD library (com.maning.mndialoglibrary.MProgressDialog), which no
 * registry here serves: a full-window dialog (window colour) with a rounded box (box colour,
 * corner radius, stroke) holding a spinning arc (progress colour and width, over a rim circle of
 * rim colour and width) and a "loading" text (text colour).
 */
package com.maning.mndialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * show builds the dialog on first use from the Builder's fields and reuses it afterwards, so
 * builder changes made after the first show are not seen. createDialog puts a centred box holding
 * a ProgressWheel and a text inside a full-window frame, with cancel-on-outside handled as a click
 * on that frame. ProgressWheel takes its angle from the drawing time and requests a new frame
 * after each draw while it is shown, so it spins without a separate animator.
 */
public class MProgressDialog {

    private final Builder builder;
    private Dialog dialog;

    private MProgressDialog(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        if (dialog == null) {
            dialog = createDialog();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private Dialog createDialog() {
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(builder.windowColor);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = (int) (16 * density + 0.5f);
        box.setPadding(padding, padding, padding, padding);
        box.setMinimumWidth((int) (100 * density + 0.5f));
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.viewColor);
        background.setCornerRadius(builder.cornerRadius * density);
        background.setStroke((int) (builder.strokeWidth * density + 0.5f), builder.strokeColor);
        box.setBackground(background);

        int wheelSize = (int) (40 * density + 0.5f);
        box.addView(new ProgressWheel(context, builder, density), new LinearLayout.LayoutParams(wheelSize, wheelSize));
        TextView text = new TextView(context);
        text.setText("加载中");
        text.setTextColor(builder.textColor);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) (8 * density + 0.5f);
        box.addView(text, textParams);
        root.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(root);
        d.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (builder.canceledOnTouchOutside) {
            // The window colour fills the whole dialog, so "outside" is a tap beside the box.
            final Dialog dialogRef = d;
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRef.cancel();
                }
            });
        }
        return d;
    }

    public static class Builder {
        private final Context context;
        private boolean canceledOnTouchOutside = false;
        private int windowColor = Color.TRANSPARENT;
        private int viewColor = 0xB0000000;
        private float cornerRadius = 6f;
        private int strokeColor = Color.TRANSPARENT;
        private float strokeWidth = 0f;
        private int progressColor = Color.WHITE;
        private float progressWidth = 2f;
        private int progressRimColor = 0;
        private int progressRimWidth = 0;
        private int textColor = Color.WHITE;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder isCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /** Colour of the whole window behind the box. */
        public Builder setBackgroundWindowColor(int windowColor) {
            this.windowColor = windowColor;
            return this;
        }

        /** Colour of the box. */
        public Builder setBackgroundViewColor(int viewColor) {
            this.viewColor = viewColor;
            return this;
        }

        /** Corner radius of the box, in dp. */
        public Builder setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        /** Width of the box outline, in dp. */
        public Builder setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Builder setProgressColor(int progressColor) {
            this.progressColor = progressColor;
            return this;
        }

        /** Width of the spinning arc, in dp. */
        public Builder setProgressWidth(float progressWidth) {
            this.progressWidth = progressWidth;
            return this;
        }

        public Builder setProgressRimColor(int progressRimColor) {
            this.progressRimColor = progressRimColor;
            return this;
        }

        /** Width of the circle under the arc, in dp. */
        public Builder setProgressRimWidth(int progressRimWidth) {
            this.progressRimWidth = progressRimWidth;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public MProgressDialog build() {
            return new MProgressDialog(this);
        }
    }

    /** A circle (rim) with an arc that turns while the view is shown. */
    private static final class ProgressWheel extends View {
        private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF bounds = new RectF();
        private final boolean drawRim;

        ProgressWheel(Context context, Builder builder, float density) {
            super(context);
            rimPaint.setStyle(Paint.Style.STROKE);
            rimPaint.setColor(builder.progressRimColor);
            rimPaint.setStrokeWidth(builder.progressRimWidth * density);
            drawRim = builder.progressRimWidth > 0 && Color.alpha(builder.progressRimColor) != 0;
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setStrokeCap(Paint.Cap.ROUND);
            arcPaint.setColor(builder.progressColor);
            arcPaint.setStrokeWidth(Math.max(1f, builder.progressWidth * density));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float inset = Math.max(arcPaint.getStrokeWidth(), rimPaint.getStrokeWidth()) / 2;
            bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                    getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
            if (drawRim) {
                canvas.drawArc(bounds, 0, 360, false, rimPaint);
            }
            // One turn per second.
            float start = (getDrawingTime() % 1000L) * 360f / 1000f;
            canvas.drawArc(bounds, start, 270, false, arcPaint);
            if (isShown()) {
                postInvalidateOnAnimation();
            }
        }
    }
}
