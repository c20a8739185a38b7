/*
 * Binds each exchange record to a row, showing its mark, its creation time, and its signed points
 * change in a colour that depends on the sign.
 */
package com.lanterel.mishufresh.core.bonus;

import android.graphics.Color;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.entity.http.BonusIO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExcRecordsAdapter extends BaseQuickAdapter<BonusIO, BaseViewHolder> {
    /**
     * One formatter, created with the adapter, serves every row, giving a format such as
     * 2020-01-31 08:05:09.
     */
    private SimpleDateFormat cDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

    public ExcRecordsAdapter(int layoutResId, @Nullable List<BonusIO> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BonusIO item) {
        helper.setText(R.id.text_spend_to, item.getMark());
        // The creation time is in seconds; multiplying by the long 1000L keeps the math in long
        // and gives milliseconds for Date. For example, 1500000000 becomes 1500000000000.
        helper.setText(R.id.text_datetime, cDateFormat.format(new Date(item.getCreate_time() * 1000L)));
        // %+d always prints a sign: 50 shows as "+50", -30 as "-30" and 0 as "+0".
        helper.setText(R.id.text_exchange_value, String.format(Locale.CHINESE,"%+d",item.getIntegral_do()));
        // Spending (negative) is shown in grey; zero and gains are shown in orange.
        helper.setTextColor(R.id.text_exchange_value, item.getIntegral_do()<0? Color.rgb(102,102,102):Color.rgb(255,173,43) );
    }
}
