/*
 * View callbacks a presenter drives for a choose discount list: it receives the adapter, paging
 * signals, the discount's title, money text and total, and end or once-only states.
 */
package com.lanterel.mishufresh.core.discount.interfaces;

import com.lanterel.mishufresh.app.base.mvp.BaseView;
import com.lanterel.mishufresh.core.discount.adapter.ChooseAdapter;

public interface ChooseContract {
    interface View extends BaseView {
        void setChooseAdapter(ChooseAdapter adapter);

        void setTotalMoney(int totalMoney);

        void havaNotMoreData();

        void loadMoreFinish();

        void setDiscountEnd();

        void setDiscountOnce();

        void setDiscountDesc(String desc);

        void setDiscountMoney(String money);
    }
}
