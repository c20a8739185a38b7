/*
 * Shows a number between two buttons that step it down or up by one, within a minimum and maximum
 * read from XML attributes. Each click handler computes the next value, refuses it when it crosses
 * the bound and reports onOverSide, or else stores it through setCurrentValue and reports
 * onChange. The public setters change the value and bounds with no checks and no callbacks.
 * onMeasure makes both buttons square to the content height when that height is exact.
 */
package com.lanterel.mishufresh.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanterel.mishufresh.R;

public class CounterView extends LinearLayout {

    @BindView(R.id.btn_reduce)
    View mReduceBtn;
    @BindView(R.id.btn_increase)
    View mIncreaseBtn;
    @BindView(R.id.tv_count)
    TextView mNumView;

    /**
     * The setters do not keep min <= current <= max; only the click handlers check the bound, one
     * step at a time.
     */
    private int mMaxValue;
    private int mMinValue;
    private int mCurrentValue;

    private OnCountChangeListener mOnCountChangeListener;

    public CounterView(Context context) {
        this(context, null);
    }

    public CounterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_counter, this, true);
        // Must follow the inflate call, because the bound views live in the inflated layout.
        ButterKnife.bind(this);

        // attribute indices: 0 = current, 1 = max, 2 = min
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CounterView);
        // Defaults when attributes are absent: max Integer.MAX_VALUE, min 1, current 1.
        setMaxValue(array.getInt(1, Integer.MAX_VALUE));
        setMinValue(array.getInt(2, 1));
        setCurrentValue(array.getInt(0, 1));

        array.recycle();

        mReduceBtn.setOnClickListener(v -> {
            final int temp = mCurrentValue - 1;
            // Example: min 1 and current 1 gives temp 0, so onOverSide gets (view, 1, max, 1) and
            // the value stays 1.
            if (temp < mMinValue) {
                if (null != mOnCountChangeListener) {
                    // The last argument is the bound reached, not mCurrentValue.
                    mOnCountChangeListener.onOverSide(this, mMinValue, mMaxValue, mMinValue);
                }
                return;
            }
            setCurrentValue(temp);
            if (null != mOnCountChangeListener) {
                mOnCountChangeListener.onChange(this, temp);
            }
        });

        mIncreaseBtn.setOnClickListener(v -> {
            final int temp = mCurrentValue + 1;
            // Example: max 5 and current 5 gives temp 6, so onOverSide gets (view, min, 5, 5) and
            // nothing changes.
            if (temp > mMaxValue) {
                if (null != mOnCountChangeListener) {
                    mOnCountChangeListener.onOverSide(this, mMinValue, mMaxValue, mMaxValue);
                }
                return;
            }
            setCurrentValue(temp);
            if (null != mOnCountChangeListener) {
                mOnCountChangeListener.onChange(this, temp);
            }
        });
    }

    public void setCountChangeListener(OnCountChangeListener onCountChangeListener) {
        mOnCountChangeListener = onCountChangeListener;
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    public int getMinValue() {
        return mMinValue;
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        mMinValue = minValue;
    }

    public void setCurrentValue(int value) {
        mCurrentValue = value;
        // The value is always shown in the text view, including when set from XML or by callers.
        mNumView.setText("" + mCurrentValue);
    }

    public int getNumber() {
        return mCurrentValue;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an exact height is used; in other modes the buttons keep their layout sizes.
        int ids = MeasureSpec.getMode(heightMeasureSpec);
        if (ids == MeasureSpec.EXACTLY) {
            // Example: height 48 px with 4 px top and bottom padding makes each button 40 x 40.
            int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

            LinearLayout.LayoutParams params = (LayoutParams) mReduceBtn.getLayoutParams();
            params.width = height;
            params.height = height;
            mReduceBtn.setLayoutParams(params);

            params = (LayoutParams) mIncreaseBtn.getLayoutParams();
            params.width = height;
            params.height = height;
            mIncreaseBtn.setLayoutParams(params);
        }
        // Runs after the params change so the children are measured at their new sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnCountChangeListener {
        void onChange(CounterView view, int value);

        /**
         * min and max are the current bounds; curValue is the bound that was hit.
         */
        void onOverSide(CounterView view, int min, int max, int curValue);
    }
}
