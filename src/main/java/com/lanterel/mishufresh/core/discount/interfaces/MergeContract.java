/*
 * View callbacks for a merge discount screen, the same as the choose contract: adapter delivery,
 * paging signals, discount end or once-only states, title, money text and total amount.
 */
package com.lanterel.mishufresh.core.discount.interfaces;

import com.lanterel.mishufresh.app.base.mvp.BaseView;
import com.lanterel.mishufresh.core.discount.adapter.ChooseAdapter;

public interface MergeContract {
    interface View extends BaseView {
        void setChooseAdapter(ChooseAdapter adapter);

        void havaNotMoreData();

        void loadMoreFinish();

        void setDiscountEnd();

        void setDiscountOnce();

        void setTotalMoney(int totalMoney);

        void setDiscountDesc(String desc);

        void setDiscountMoney(String money);
    }
}
