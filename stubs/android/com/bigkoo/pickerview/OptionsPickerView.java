/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview.OptionsPickerView), which no
 * registry here serves: a bottom dialog with a bar (cancel, title, submit) over one to three wheels.
 * The second wheel lists options2Items[first choice] and the third options3Items[first][second], so
 * the later wheels follow the earlier choices. Submit closes the dialog and reports the three
 * indexes to the OnOptionsSelectListener (0 for a wheel that is not used).
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {

    private final Builder builder;
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;
    private int selected1;
    private int selected2;
    private int selected3;

    private Dialog dialog;
    private WheelView wheel1;
    private WheelView wheel2;
    private WheelView wheel3;

    public OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    /** The options of the three wheels; options2Items and options3Items may be null (fewer wheels). */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options2Items == null ? null : options3Items;
        if (wheel1 != null) {
            refreshWheels();
        }
    }

    /** The indexes selected when the picker shows next. */
    public void setSelectOptions(int option1, int option2, int option3) {
        selected1 = option1;
        selected2 = option2;
        selected3 = option3;
        if (wheel1 != null) {
            refreshWheels();
        }
    }

    public void show() {
        if (dialog == null) {
            dialog = createDialog();
        }
        refreshWheels();
        dialog.show();
    }

    private void refreshWheels() {
        List<String> level1 = texts(options1Items);
        selected1 = clamp(selected1, level1.size());
        wheel1.setItems(level1, selected1);
        wheel2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        wheel3.setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        refreshLevel2(selected2, selected3);
    }

    private void refreshLevel2(int selection2, int selection3) {
        int o1 = wheel1.getCurrentItem();
        List<T> level2 = options2Items != null && o1 < options2Items.size() ? options2Items.get(o1) : null;
        List<String> texts2 = texts(level2);
        wheel2.setItems(texts2, clamp(selection2, texts2.size()));
        refreshLevel3(selection3);
    }

    private void refreshLevel3(int selection3) {
        int o1 = wheel1.getCurrentItem();
        int o2 = wheel2.getCurrentItem();
        List<T> level3 = null;
        if (options3Items != null && o1 < options3Items.size()) {
            List<List<T>> cities = options3Items.get(o1);
            if (cities != null && o2 < cities.size()) {
                level3 = cities.get(o2);
            }
        }
        List<String> texts3 = texts(level3);
        wheel3.setItems(texts3, clamp(selection3, texts3.size()));
    }

    private static int clamp(int index, int size) {
        return index < 0 || index >= size ? 0 : index;
    }

    private List<String> texts(List<T> items) {
        if (items == null) {
            return Collections.emptyList();
        }
        List<String> texts = new ArrayList<>(items.size());
        for (T item : items) {
            texts.add(String.valueOf(item));
        }
        return texts;
    }

    private void submit(View v) {
        selected1 = wheel1.getCurrentItem();
        selected2 = options2Items == null ? 0 : wheel2.getCurrentItem();
        selected3 = options3Items == null ? 0 : wheel3.getCurrentItem();
        dialog.dismiss();
        if (builder.listener != null) {
            builder.listener.onOptionsSelect(selected1, selected2, selected3, v);
        }
    }

    private Dialog createDialog() {
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (15 * density + 0.5f);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        FrameLayout bar = new FrameLayout(context);
        bar.setBackgroundColor(0xFFF5F5F5);
        TextView cancel = barButton(context, builder.cancelText, builder.cancelColor, padding);
        bar.addView(cancel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
        TextView title = new TextView(context);
        title.setText(builder.titleText);
        title.setTextColor(0xFF000000);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setSingleLine(true);
        bar.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView submit = barButton(context, builder.submitText, builder.submitColor, padding);
        bar.addView(submit, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density + 0.5f)));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setPadding(0, padding / 2, 0, padding / 2);
        wheel1 = new WheelView(context, builder.dividerColor, builder.lineSpacingMultiplier);
        wheel2 = new WheelView(context, builder.dividerColor, builder.lineSpacingMultiplier);
        wheel3 = new WheelView(context, builder.dividerColor, builder.lineSpacingMultiplier);
        wheel1.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                refreshLevel2(0, 0);
            }
        });
        wheel2.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                refreshLevel3(0);
            }
        });
        for (WheelView wheel : new WheelView[]{wheel1, wheel2, wheel3}) {
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // This stub always shows the picker in a plain Dialog that appears and disappears without
        // animation. The real library by default adds its view to the activity's decor view, and
        // makes it a dialog only when dialog mode is turned on; it also slides the picker in from
        // the bottom and back out again.
        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(root);
        d.setCanceledOnTouchOutside(true);
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(v);
            }
        });
        return d;
    }

    private static TextView barButton(Context context, String text, int color, int padding) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setPadding(padding, 0, padding, 0);
        return button;
    }

    public interface OnOptionsSelectListener {
        /** The chosen indexes of the three wheels; v is the submit button. */
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int dividerColor = 0xFFD5D5D5;
        private float lineSpacingMultiplier = 1.6f;
        private String titleText = "";
        private String cancelText = "取消";
        private int cancelColor = 0xFF057DFF;
        private String submitText = "确定";
        private int submitColor = 0xFF057DFF;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Colour of the two lines around the selected row. */
        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        /** Row height as a multiple of the text height. */
        public Builder setLineSpacingMultiplier(float lineSpacingMultiplier) {
            this.lineSpacingMultiplier = lineSpacingMultiplier;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }
    }

    /**
     * One wheel: rows of text that scroll vertically (drag, fling, or tap a row) and settle with a
     * row between the two divider lines.
     */
    private static final class WheelView extends View {

        interface OnItemSelectedListener {
            void onItemSelected(int index);
        }

        private static final int VISIBLE_ROWS = 5;

        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint dividerPaint = new Paint();
        private final OverScroller scroller;
        private final int touchSlop;
        private final int minFlingVelocity;
        private final int maxFlingVelocity;
        private final float textSize;
        private final int itemHeight;

        private List<String> items = Collections.emptyList();
        /** Scroll position in pixels: row i is centred when position == i * itemHeight. */
        private float position;
        private int reportedItem;
        private OnItemSelectedListener listener;
        private VelocityTracker velocityTracker;
        private float downY;
        private float lastY;
        private boolean dragging;

        WheelView(Context context, int dividerColor, float lineSpacingMultiplier) {
            super(context);
            scroller = new OverScroller(context);
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                    context.getResources().getDisplayMetrics());
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            itemHeight = Math.max(1, (int) ((fm.descent - fm.ascent) * Math.max(lineSpacingMultiplier, 1f)));
            dividerPaint.setColor(dividerColor);
            dividerPaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
        }

        void setOnItemSelectedListener(OnItemSelectedListener listener) {
            this.listener = listener;
        }

        void setItems(List<String> items, int selection) {
            scroller.forceFinished(true);
            this.items = items;
            position = selection * itemHeight;
            reportedItem = selection;
            invalidate();
        }

        int getCurrentItem() {
            if (items.isEmpty()) {
                return 0;
            }
            int index = Math.round(position / itemHeight);
            return Math.max(0, Math.min(items.size() - 1, index));
        }

        private float maxPosition() {
            return Math.max(0, items.size() - 1) * itemHeight;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, itemHeight * VISIBLE_ROWS);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float centerY = getHeight() / 2f;
            int first = (int) Math.floor((position - centerY) / itemHeight);
            int last = (int) Math.ceil((position + centerY) / itemHeight);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float baselineShift = -(fm.ascent + fm.descent) / 2;
            float available = getWidth() - 8 * getResources().getDisplayMetrics().density;
            for (int i = Math.max(0, first); i <= last && i < items.size(); i++) {
                float y = centerY + i * itemHeight - position;
                boolean center = Math.abs(y - centerY) < itemHeight / 2f;
                textPaint.setColor(center ? 0xFF2A2A2A : 0xFFA8A8A8);
                String text = items.get(i);
                // Long texts are drawn smaller so that they fit the wheel's width.
                textPaint.setTextSize(textSize);
                float width = textPaint.measureText(text);
                if (available > 0 && width > available) {
                    textPaint.setTextSize(textSize * available / width);
                }
                canvas.drawText(text, getWidth() / 2f, y + baselineShift, textPaint);
            }
            textPaint.setTextSize(textSize);
            float top = centerY - itemHeight / 2f;
            float bottom = centerY + itemHeight / 2f;
            canvas.drawLine(0, top, getWidth(), top, dividerPaint);
            canvas.drawLine(0, bottom, getWidth(), bottom, dividerPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (items.isEmpty()) {
                return false;
            }
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    scroller.forceFinished(true);
                    downY = lastY = event.getY();
                    dragging = false;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float y = event.getY();
                    if (!dragging && Math.abs(y - downY) > touchSlop) {
                        dragging = true;
                    }
                    if (dragging) {
                        position = Math.max(0, Math.min(maxPosition(), position - (y - lastY)));
                        invalidate();
                    }
                    lastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        float velocity = velocityTracker.getYVelocity();
                        if (Math.abs(velocity) > minFlingVelocity) {
                            scroller.fling(0, (int) position, 0, (int) -velocity, 0, 0, 0, (int) maxPosition());
                            postInvalidateOnAnimation();
                        } else {
                            settle(getCurrentItem());
                        }
                    } else {
                        // A tap selects the tapped row.
                        int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                        settle(Math.max(0, Math.min(items.size() - 1, getCurrentItem() + rows)));
                        performClick();
                    }
                    releaseVelocityTracker();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    settle(getCurrentItem());
                    releaseVelocityTracker();
                    break;
            }
            return true;
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }

        private void releaseVelocityTracker() {
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }

        private void settle(int index) {
            int target = index * itemHeight;
            scroller.forceFinished(true);
            if ((int) position == target) {
                position = target;
                reportSelection();
                invalidate();
                return;
            }
            scroller.startScroll(0, (int) position, 0, target - (int) position, 200);
            postInvalidateOnAnimation();
        }

        @Override
        public void computeScroll() {
            if (!scroller.isFinished()) {
                if (scroller.computeScrollOffset()) {
                    position = scroller.getCurrY();
                    invalidate();
                }
                if (scroller.isFinished()) {
                    int target = getCurrentItem() * itemHeight;
                    if ((int) position != target) {
                        settle(getCurrentItem());
                    } else {
                        reportSelection();
                    }
                }
            }
        }

        private void reportSelection() {
            int current = getCurrentItem();
            if (current != reportedItem) {
                reportedItem = current;
                if (listener != null) {
                    listener.onItemSelected(current);
                }
            }
        }
    }
}
