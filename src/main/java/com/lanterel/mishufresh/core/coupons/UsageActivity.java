/*
 * Shows one of several help texts chosen by an intent extra. Coupon usage is the default, and
 * every type sets its own title. For the coupon text, the line numbers listed in a resource array
 * get a larger size and the title colour. The sign-in rules are shown as plain text, and the
 * partner type sets only a title.
 */
package com.lanterel.mishufresh.core.coupons;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.utils.AppUtils;

public class UsageActivity extends BaseActivity {
    public static final int TYPE_COUPON_USAGE = 1;
    public static final int TYPE_SIGN_IN_USAGE = 2;
    public static final int TYPE_PARTNER_SYSTEM = 3;
    public static final String EXTRA_CONTENT_TYPE = "content_type";
    /**
     * One of the TYPE_ constants; a value matching none of them leaves the page without a title or
     * text.
     */
    private int mContentType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_usage;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentType = getIntent().getIntExtra(EXTRA_CONTENT_TYPE, TYPE_COUPON_USAGE);
        // Runs after super.onCreate, and the views it looks up must already exist by then.
        fillingContent();
    }

    private void fillingContent() {
        switch (mContentType) {
            case TYPE_COUPON_USAGE:
                setActionTitle("优惠券使用说明");
                TextView textUsage = (TextView) findViewById(R.id.text_content);
                fillingCouponUsage(textUsage);
                break;
            case TYPE_SIGN_IN_USAGE:
                setActionTitle("签到规则");
                TextView signInUsage = (TextView) findViewById(R.id.text_content);
                fillingSignInUsage(signInUsage);
                break;
            case TYPE_PARTNER_SYSTEM:
                setActionTitle("合伙人体系");
                break;
        }
    }

    private void fillingSignInUsage(TextView textView) {
        textView.setText(getString(R.string.sign_in_usage));
    }

    /**
     * Walks the text once, counting lines at each newline. When the count equals the next number
     * in titleLines, that line gets the size and colour spans. The numbers must be in ascending
     * order, and a last line with no newline after it is never styled.
     */
    private void fillingCouponUsage(TextView textView) {
        String src = getString(R.string.coupon_usage);
        // 1-based line numbers that are styled as titles
        int[] titleLines = getResources().getIntArray(R.array.coupon_usage_title_lines);
        int length = src.length();
        int size = AppUtils.sp2px(this, 14);
        final int textColor = ContextCompat.getColor(this, R.color.app_title_text_color);

        SpannableString string = new SpannableString(src);
        // An empty array skips the walk, so the text is shown unstyled.
        if (titleLines.length > 0) {
            lines:
            for (int index = 0, count = 1, lineTag = 0, start = 0; index < length; ++index) {
                if (src.charAt(index) == '\n') {
                    while (count == titleLines[lineTag]) {
                        string.setSpan(new AbsoluteSizeSpan(size), start, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        string.setSpan(new ForegroundColorSpan(textColor), start, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (++lineTag >= titleLines.length) break lines;
                    }
                    ++count;
                    // The next line starts just after this newline, so the newline itself is never
                    // inside a span.
                    start = index + 1;
                }
            }
        }
        textView.setText(string);
        // Lets the TextView scroll when the text is longer than its height.
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
}
