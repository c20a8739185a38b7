/*
 * View callbacks for an exchange discount screen: the presenter hands over the adapter, signals
 * paging and discount states, sets the title, and reports the selected count against the maximum.
 */
package com.lanterel.mishufresh.core.discount.interfaces;

import com.lanterel.mishufresh.app.base.mvp.BaseView;
import com.lanterel.mishufresh.core.discount.adapter.ExchangeAdapter;

public interface ExchangeContract {
    interface View extends BaseView {
        void setExchangeAdapter(ExchangeAdapter adapter);

        void havaNotMoreData();

        void loadMoreFinish();

        void setDiscountEnd();

        void setDiscountOnce();

        void setDiscountDesc(String desc);

        void setChooseNumber(int selectedNum, int maxNum);
    }
}
