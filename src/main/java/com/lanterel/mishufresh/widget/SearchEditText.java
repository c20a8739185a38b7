/*
 * Builds a search box from an inflated layout holding an EditText, a hint TextView and a clear
 * button, and exposes setters that style the EditText and the hint view together. A flag switches
 * between two modes: in edit mode only the EditText shows, otherwise only the hint TextView shows
 * and getText returns an empty string. A text watcher added in the constructor shows the clear
 * button only while the input has text, and clicking the button empties the input. Layout
 * attributes are applied last in the constructor, after the views are bound and the initial mode
 * is set.
 */
package com.lanterel.mishufresh.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.utils.AppUtils;

public class SearchEditText extends RelativeLayout {

    /**
     * These three fields are filled by ButterKnife.bind in the constructor and are null before
     * that call.
     */
    @BindView(R.id.btn_clean_input)
    ImageView mCleanBtn;
    @BindView(R.id.et_input_content)
    EditText mInputContentView;
    @BindView(R.id.tv_input_hint)
    TextView mInputHintView;

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_search_edittext, this, true);
        // The binding must run before anything below touches the three view fields.
        ButterKnife.bind(this);
        setBackgroundResource(R.drawable.search_view_bg);
        mInputContentView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                if (AppUtils.isEmpty(s)) {
                    mCleanBtn.setVisibility(INVISIBLE);
                } else {
                    mCleanBtn.setVisibility(VISIBLE);
                }
            }
        });
        // Setting empty text fires the watcher above, so the clear button starts hidden rather
        // than in whatever state the layout declares.
        mInputContentView.setText("");
        // isEditEnable is still false here, so the hint view shows and the EditText is gone; a
        // later setEditEnable(false) then changes nothing because the value does not differ.
        changeEditStatus(isEditEnable);
        mCleanBtn.setOnClickListener(view -> mInputContentView.setText(""));
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchEditText);
        int hintColor = typedArray.getColor(2, -1);
        // hasValue is checked because the -1 fallback is itself a valid colour (opaque white), so
        // it cannot tell a missing attribute from a set one.
        if (typedArray.hasValue(2)) {
            setHintTextColor(hintColor);
        }
        int textColor = typedArray.getColor(1, -1);
        if (typedArray.hasValue(1)) {
            setTextColor(textColor);
        }
        int textSize = typedArray.getDimensionPixelOffset(0, -1);
        // Only positive pixel sizes are applied, and the int is passed to the pixel-unit overload
        // of setTextSize.
        if (textSize > 0) {
            setTextSize(textSize);
        }
        setHintText(typedArray.getString(4));
        setEditEnable(typedArray.getBoolean(5, false));
        // Text is set after the mode, so it lands in the EditText even while the hint view is the
        // one showing.
        setText(typedArray.getString(3));
        typedArray.recycle();
    }

    public void setText(CharSequence text) {
        mInputContentView.setText(text);
    }

    /**
     * Defaults to false and is read by the constructor before any setter can change it.
     */
    private boolean isEditEnable;

    public void setEditEnable(boolean isEditEnable) {
        if (this.isEditEnable != isEditEnable) {
            this.isEditEnable = isEditEnable;
            changeEditStatus(isEditEnable);
        }
    }

    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        mInputContentView.setOnKeyListener(listener);
    }

    public void setImeOptions(int type) {
        mInputContentView.setImeOptions(type);
    }

    public void setSelection(int length) {
        mInputContentView.setSelection(length);
    }

    private void setHintTextColor(int color) {
        mInputContentView.setHintTextColor(color);
        mInputHintView.setTextColor(color);
    }


    public void setHintText(String editHint) {
        mInputContentView.setHint(editHint);
        mInputHintView.setText(editHint);
    }

    /**
     * This float overload uses TextView's default unit (scaled pixels), while the int overload
     * below uses raw pixels, so setTextSize(14) and setTextSize(14f) give different sizes.
     */
    public void setTextSize(float textSize) {
        mInputContentView.setTextSize(textSize);
        mInputHintView.setTextSize(textSize);
    }

    public void setTextSize(int textSize) {
        mInputContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mInputHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Only the EditText changes colour; the hint view keeps its own text colour.
     */
    public void setTextColor(int textColor) {
        mInputContentView.setTextColor(textColor);
    }


    public String getText() {
        // While not editable this returns an empty string even if the EditText still holds text.
        if (!isEditEnable) return "";
        return mInputContentView.getText().toString();
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        // Adding a watcher forces edit mode on, setting the field directly rather than through
        // setEditEnable.
        isEditEnable = true;
        changeEditStatus(isEditEnable);
        mInputContentView.addTextChangedListener(textWatcher);
    }

    public void removeTextWatcher(TextWatcher textWatcher) {
        mInputContentView.removeTextChangedListener(textWatcher);
    }


    /**
     * Exactly one of the two views is visible at a time; GONE also frees its space in the layout.
     */
    private void changeEditStatus(boolean isEditEnable) {
        mInputContentView.setVisibility(isEditEnable ? VISIBLE : GONE);
        mInputHintView.setVisibility(isEditEnable ? GONE : VISIBLE);
    }

}
