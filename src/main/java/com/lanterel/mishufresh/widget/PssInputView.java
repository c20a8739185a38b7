/*
 * Draws a row of boxes or underlines for a numeric code and collects the digits typed into it. The
 * view declares itself a text editor and gives the input method a PssInputConnection, which turns
 * committed characters and single deletions into key events. All input therefore ends up in
 * onKeyDown: a digit is appended through add, delete clears the whole entry, and enter notifies
 * the confirm listener. Each change triggers a redraw, in which onDraw paints the boxes and then
 * one dot or digit per entered character. Taps and focus changes show or hide the soft keyboard.
 */
package com.lanterel.mishufresh.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.lanterel.mishufresh.R;

public class PssInputView extends View implements GestureDetector.OnGestureListener {
    private final static String TAG = "Carter";
    private Mode mode;
    private GestureDetector cGestureDetector;
    /**
     * Side length of each box in px, and also the view's height. onMeasure recomputes it when the
     * width is EXACTLY.
     */
    private int passwordSize;
    private float cipherTextSize;
    private int borderColor;
    private int borderWidth;
    private int passwordLength;
    /**
     * Fixed-size buffer; only the first cInputLength characters count as entered.
     */
    private char[] password;
    private int passwordPadding;
    private int cInputLength;
    private Paint paint;
    private boolean cipherEnable;
    private float cipherSize;
    private InputMethodManager inputManager;
    /**
     * Last finish state reported to the state listener.
     */
    private boolean cIsInputFinish;
    private OnFinishStateChangeListener cOnFinishStateChangeListener;
    private OnFinishInputListener cOnFinishInputListener;
    private OnConfirmListener cOnConfirmListener;

    public PssInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttribute(attrs);
        init();
    }

    public void setOnFinishStateChangeListener(OnFinishStateChangeListener onFinishStateChangeListener) {
        this.cOnFinishStateChangeListener = onFinishStateChangeListener;
    }

    public void setOnFinishInputListener(OnFinishInputListener onFinishInputListener) {
        this.cOnFinishInputListener = onFinishInputListener;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.cOnConfirmListener = onConfirmListener;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Returning true on down keeps the touch sequence coming, so the detector can recognise
        // the tap that opens the keyboard.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // Focus is requested first so that the soft keyboard attaches to this view.
        requestFocus();
        showSoftInput();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        postInvalidate();
    }

    private void readAttribute(AttributeSet attrs) {

        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PssInputView);
        // Attributes are read by raw index, so these indices must match the order of the
        // attributes in R.styleable.PssInputView. A mode value other than 0 or 1 makes formMode
        // throw.
        mode = Mode.formMode(typedArray.getInteger(3, Mode.UNDERLINE.getMode()));
        passwordLength = typedArray.getInteger(5, 4);
        borderWidth = typedArray.getDimensionPixelSize(1, dp2px(3));
        borderColor = typedArray.getColor(0, Color.BLACK);
        passwordSize = typedArray.getDimensionPixelSize(4, dp2px(40));
        // Underline mode defaults to a 15dp gap between slots, while rect mode defaults to 0, so
        // adjacent boxes share an edge.
        if (mode == Mode.UNDERLINE) {
            passwordPadding = typedArray.getDimensionPixelSize(6, dp2px(15));
        } else {
            passwordPadding = typedArray.getDimensionPixelSize(6, 0);
        }
        cipherEnable = typedArray.getBoolean(2, true);

        typedArray.recycle();
    }

    private void init() {
        // The buffer is sized from the attribute length; setPasswordLength resizes it in the same
        // way.
        password = new char[passwordLength];
        cInputLength = 0;
        cipherSize = dp2px(4);
        // Half the box size from the attribute, e.g. 120 / 2 = 60 px. A later change to
        // passwordSize in onMeasure or setPasswordSize leaves it as it was.
        cipherTextSize = passwordSize / 2;
        cGestureDetector = new GestureDetector(getContext(), this);
        // Focusable in touch mode, so requestFocus succeeds from a tap and key events are routed
        // here.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void showSoftInput() {
        inputManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftInput() {
        inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width;
        switch (widthMode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                // Without a fixed width, the view is exactly as wide as the boxes and gaps, e.g.
                // four 120 px boxes with 45 px gaps: 480 + 135 = 615 px.
                width = passwordSize * passwordLength + passwordPadding * (passwordLength - 1);
                break;
            case MeasureSpec.EXACTLY:

                width = MeasureSpec.getSize(widthMeasureSpec);
                // With a fixed width, the box size is derived from it instead, e.g. (900 - 3 * 45)
                // / 4 = 191 px. This size is also used as the height below and for drawing.
                passwordSize = (width - passwordPadding * (passwordLength - 1)) / passwordLength;
                break;
            default:
                width = 0;
        }
        // The height is one box; padding is not added to either dimension.
        setMeasuredDimension(width, passwordSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is filled first, then the borders, then the dots or digits on top of
        // them.
        canvas.drawColor(Color.WHITE);

        if (mode == Mode.UNDERLINE) {
            drawUnderLine(canvas, paint);
        } else {
            drawRect(canvas, paint);
        }

        drawCipherText(canvas, paint);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys pressed with a modifier such as shift fall through to false and are not handled
        // here.
        if (event.hasNoModifiers()) {
            // Delete empties the whole entry through clear rather than removing the last digit.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                clear();
                //处理删除按键
                return true;
            } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                //处理数字键
                add(event.getNumber());
                postInvalidate();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                //处理ENTER
                notifyConfirm();
                return true;
            }
        }
        return false;
    }

    public void clear() {
        // Only the count is reset; the old characters stay in the buffer, but getPassword reads no
        // further than the count.
        this.cInputLength = 0;
        postInvalidate();
        notifyFinishStateChange(false);
    }

    private void notifyFinishStateChange(boolean newState) {
        // Only real transitions are reported. The stored state changes only while a state listener
        // is set, so with none the field keeps its old value.
        if (this.cIsInputFinish == newState)
            return;
        if (this.cOnFinishStateChangeListener != null) {
            this.cIsInputFinish = newState;
            this.cOnFinishStateChangeListener.onFinishStateChange(cIsInputFinish);
        }
    }

    private void notifyFinishInput(String p) {
        if (this.cOnFinishInputListener != null) {
            this.cOnFinishInputListener.onFinishInput(p);
        }
    }

    private void notifyConfirm() {
        if (this.cOnConfirmListener != null) {
            this.cOnConfirmListener.onConfirm();
        }
    }

    private void add(char charAt) {
        // Digits beyond the configured length are ignored once the entry is full.
        if (this.cInputLength >= this.passwordLength) {
            return;
        }
        this.password[this.cInputLength++] = charAt;
        // Filling the last slot reports finish as true and then passes the full code, e.g. on the
        // fourth digit of a four-digit code.
        if (this.cInputLength == this.passwordLength) {
            notifyFinishStateChange(true);
            notifyFinishInput(getPassword());
        } else {
            notifyFinishStateChange(false);
        }

    }

    public String getPassword() {
        // Builds the code from the entered part only, so it is empty after clear.
        return new String(this.password, 0, this.cInputLength);
    }

    private void drawCipherText(Canvas canvas, Paint paint) {
        paint.setColor(Color.GRAY);
        paint.setTextSize(cipherTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        final Rect rect = new Rect();
        // Vertical centering uses the clip height of the canvas, not passwordSize.
        canvas.getClipBounds(rect);
        final int textShowHeight = rect.height();
        final Rect textRect = new Rect();
        paint.getTextBounds("0", 0, 1, textRect);
        for (int i = 0; i < this.cInputLength; i++) {
            // Horizontal center of slot i, e.g. with no padding, 120 px boxes and 45 px gaps, slot
            // 2 is at 60 + 165 * 2 = 390.
            float textX = getPaddingLeft() + passwordSize / 2 + (passwordSize + passwordPadding) * i;
            if (cipherEnable) {
                canvas.drawCircle(textX, textShowHeight / 2f, cipherSize, paint);
            } else {
                // Sets the baseline so that a digit's bounds (measured on "0") sit centered on the
                // line.
                canvas.drawText(String.valueOf(this.password[i]), textX, textShowHeight / 2 + textRect.height() / 2 - textRect.bottom, paint);
            }
        }

    }

    private void drawUnderLine(Canvas canvas, Paint paint) {
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < passwordLength; i++) {
            float startX = getPaddingLeft() + (passwordSize + passwordPadding) * i;
            // Each underline runs along the bottom edge of its box, from the box's left edge to
            // its right edge.
            float startY = getPaddingTop() + passwordSize;
            float stopX = getPaddingLeft() + (passwordSize + passwordPadding) * i + passwordSize;
            float stopY = getPaddingTop() + passwordSize;
            canvas.drawLine(startX, startY, stopX, stopY, paint);
        }
    }

    private void drawRect(Canvas canvas, Paint paint) {
        paint.setColor(borderColor);
        // A stroke width of 0 draws one-pixel hairline borders.
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < passwordLength; i++) {
            int left = getPaddingLeft() + (passwordSize + passwordPadding) * i;
            int top = getPaddingTop();
            int right = getPaddingLeft() + (passwordSize + passwordPadding) * i + passwordSize;
            int bottom = getPaddingTop() + passwordSize;
            canvas.drawRect(new Rect(left, top, right, bottom), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches go through the gesture detector, whose result decides whether the view
        // consumes the event.
        return cGestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Gaining focus opens the keyboard and losing it closes the keyboard, so focus alone
        // controls the input method.
        if (gainFocus) {
            showSoftInput();
        } else {
            hideSoftInput();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            hideSoftInput();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asking for focus on attach makes onFocusChanged open the keyboard as soon as the view is
        // shown.
        requestFocus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private int dp2px(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel, e.g. 15dp at density 2.625
        // gives 39.875 and then 39.
        return (int) (dp * density + 0.5f);
    }

    private int sp2px(float sp) {
        float scaleDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaleDensity + 0.5f);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Requests a numeric keyboard with a Done action.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        return new PssInputConnection(this, true);
    }

    public void setPasswordSize(int passwordSize) {
        // Only redraws. When the width is EXACTLY, the next measure pass derives passwordSize
        // again and replaces this value.
        this.passwordSize = passwordSize;
        postInvalidate();
    }

    public void setPasswordLength(int passwordLength) {
        this.passwordLength = passwordLength;
        // The buffer is sized again as in init, and the view measured again for the new count.
        password = new char[passwordLength];
        cInputLength = 0;
        requestLayout();
        postInvalidate();
    }

    public void setCipherEnable(boolean cipherEnable) {
        this.cipherEnable = cipherEnable;
        postInvalidate();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putCharArray("password", password);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The restored array replaces the buffer, so its length comes from the saved state.
            password = bundle.getCharArray("password");
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    public interface OnFinishStateChangeListener {
        /**
         * 输入完成状态的改变
         */
        public void onFinishStateChange(boolean isFinish);
    }

    public interface OnFinishInputListener {
        /**
         * 输入完成之后的回调
         */
        public void onFinishInput(String password);
    }

    public interface OnConfirmListener {
        /**
         * 回车键被点击后的回调
         */
        void onConfirm();
    }

    public enum Mode {
        UNDERLINE(0),
        RECT(1);
        private int mode;

        Mode(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }

        /**
         * Linear lookup by stored value; any value not listed throws IllegalArgumentException.
         */
        static Mode formMode(int mode) {
            for (Mode value : values()) {
                if (mode == value.mode) {
                    return value;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    private class PssInputConnection extends BaseInputConnection {
        private KeyCharacterMap cKeyCharacterMap;

        private PssInputConnection(View targetView, boolean fullEditor) {
            super(targetView, fullEditor);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {

            // Loaded the first time it is needed and then reused for later commits.
            if (cKeyCharacterMap == null) {
                cKeyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
            }
            // Only single-character commits are translated. Longer or empty text is dropped, and
            // true is still returned.
            if (text.length() == 1) {
                // The map gives the key presses that type the character, for example a digit key's
                // down and up, which then reach onKeyDown. It returns null for characters it
                // cannot type.
                KeyEvent[] events = cKeyCharacterMap.getEvents(new char[]{text.charAt(0)});
                if (events != null) {
                    for (KeyEvent event1 : events) {
                        sendKeyEvent(event1);
                    }
                }

            }
            return true;
        }

        @Override
        public boolean deleteSurroundingText(int leftLength, int rightLength) {

            // A single-character backward delete becomes one DEL press, which clears the whole
            // entry; other delete requests are ignored.
            if (leftLength == 1) {
                long current = SystemClock.uptimeMillis();
                final KeyEvent event1 = new KeyEvent(current, current, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL,
                        0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                sendKeyEvent(event1);
                // The up event shares the down event's time, so the two together form one key
                // press.
                final KeyEvent event2 = new KeyEvent(SystemClock.uptimeMillis(), current, KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_DEL, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);

                sendKeyEvent(event2);
            }

            return true;
        }

    }

}
