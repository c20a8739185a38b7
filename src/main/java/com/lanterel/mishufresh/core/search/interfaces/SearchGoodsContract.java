/*
 * Defines the screen-side callbacks the search presenter drives: hot and history keyword lists,
 * prefilling a keyword, and receiving the adapters for quick suggestions, result goods and
 * recommendations.
 */
package com.lanterel.mishufresh.core.search.interfaces;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanterel.mishufresh.app.base.mvp.BaseView;
import com.lanterel.mishufresh.core.category.adapters.GoodsAdapter;
import com.lanterel.mishufresh.core.shopping.adapters.RecommedAdapter;

import java.util.List;

public interface SearchGoodsContract {

    interface View extends BaseView {

        /**
         * Receives null when no shop is current or the shop has no hot-search list.
         */
        void setHotSearchData(String[] hotSearchData);

        void inputSearchKeyword(String keyword);

        void setQuickSearchAdapter(BaseQuickAdapter adapter);

        void setSearchGoodsAdapter(GoodsAdapter adapter);

        void setSearchRecommed(RecommedAdapter recommedAdapter);

        void setSearchHistoryData(List<String> list);
    }
}
