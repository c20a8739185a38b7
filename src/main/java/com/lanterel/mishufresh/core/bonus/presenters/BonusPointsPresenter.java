/*
 * Loads the user's points history page by page into one list shared with the view. start creates
 * and binds the list, then requests the first page. refresh and loadNextPage reuse the same
 * request, where a lastId of 0 means the first page. Each response passes filters that clear the
 * list on a first page, divert cached results, report failures and stop on empty pages before any
 * rows are appended.
 */
package com.lanterel.mishufresh.core.bonus.presenters;

import com.lanterel.mishufresh.core.bonus.interfaces.BonusPointsContract;
import com.lanterel.mishufresh.entity.http.BonusIO;
import com.lanterel.mishufresh.entity.http.BonusIOList;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.BonusApi;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

public class BonusPointsPresenter implements BonusPointsContract.Presenter {
    private static final String TAG = "Carter";
    private BonusPointsContract.View cView;
    /**
     * Created in start and dropped in onDestroy, so setView and start must run before refresh or
     * loadNextPage.
     */
    private List<BonusIO> cListData;
    private final CompositeDisposable cDisposables = new CompositeDisposable();

    @Override
    public void setView(BonusPointsContract.View view) {
        cView = view;
    }

    @Override
    public void start() {
        cListData = new ArrayList<>();
        cView.bindListData(cListData);
        requestPageData(0);
    }

    @Override
    public void refresh() {
        requestPageData(0);
    }

    @Override
    public void loadNextPage(long lastId) {
        requestPageData(lastId);
    }

    @Override
    public void onDestroy() {
        cDisposables.clear();
        cListData.clear();
        cListData = null;
    }

    private void requestPageData(final long lastId) {
        cDisposables.add(BonusApi.myIntegral(lastId)
                .map(entity -> (HttpEntity<BonusIOList>) entity)
                .filter(new Predicate<HttpEntity<BonusIOList>>() {
                    @Override
                    public boolean test(HttpEntity<BonusIOList> entity) {
                        // Runs for every emission of a first-page request, cached or not. A
                        // network result arriving after a cached one therefore clears the cached
                        // rows before appending its own.
                        if (lastId == 0) {
                            cListData.clear();
                            cView.refresh(false);
                        }
                        return true;
                    }
                })
                .filter(new Predicate<HttpEntity<BonusIOList>>() {
                    @Override
                    public boolean test(HttpEntity<BonusIOList> entity) {
                        // Cached entities are shown through applyCache and go no further, so they
                        // never reach onLoadedPage or the error handling.
                        if (entity.isCache()) {
                            applyCache(entity);
                            return false;
                        }
                        return true;
                    }
                })
                .filter(new Predicate<HttpEntity<BonusIOList>>() {
                    @Override
                    public boolean test(HttpEntity<BonusIOList> entity) {
                        if (!entity.isSuccess()) {
                            cView.onLoadError();
                            cView.showMessage(entity.getErrorMessage());
                            return false;
                        }
                        return true;
                    }
                })
                .map(entity -> entity.getD())
                .map(BonusIOList::getData)
                .filter(new Predicate<List<BonusIO>>() {
                    @Override
                    public boolean test(List<BonusIO> bonusItems) {
                        // An empty page reports (0, 0) to the view.
                        if (bonusItems.isEmpty()) {
                            cView.onLoadedPage(0, 0);
                            return false;
                        }
                        return true;
                    }
                })
                .subscribe(bonusItems -> {
                    cListData.addAll(bonusItems);
                    cView.refresh(false);
                    // The next page key is the last row's id: rows with ids 40, 39, 38 give
                    // onLoadedPage(38, 3), and loadNextPage(38) then asks for what follows.
                    cView.onLoadedPage(bonusItems.get(bonusItems.size() - 1).getId(), bonusItems.size());
                }, throwable -> cView.onLoadError()));
    }

    private void applyCache(HttpEntity cache) {
        // Runs synchronously on the single entity. Failed or empty cached data and any error are
        // ignored, and the rows shown are flagged with refresh(true).
        Flowable.just(cache)
                .filter((entity) -> entity.isSuccess())
                .map(entity -> ((BonusIOList) entity.getD()))
                .map(BonusIOList::getData)
                .filter(bonusItems -> !bonusItems.isEmpty()).subscribe(bonusItems -> {
            cListData.addAll(bonusItems);
            cView.refresh(true);
        }, throwable -> {

        });
    }
}
