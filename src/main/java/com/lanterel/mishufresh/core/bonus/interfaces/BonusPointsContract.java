/*
 * Pairs a points-history list view with its presenter. The presenter fills the list handed over
 * through bindListData and asks the view to refresh. It reports each page's last id and size,
 * which the view passes back to loadNextPage.
 */
package com.lanterel.mishufresh.core.bonus.interfaces;

import com.lanterel.mishufresh.entity.http.BonusIO;

import java.util.List;

public interface BonusPointsContract {
    interface View {
        void bindListData(List<BonusIO> dataList);
        void refresh(boolean isCache);
        void showMessage(String message);
        void onLoadedPage(long lastId, int pageCount);
        void onLoadError();
    }

    interface Presenter {
        void start();
        void setView(BonusPointsContract.View view);
        void refresh();
        void loadNextPage(long lastId);
        void onDestroy();
    }
}
