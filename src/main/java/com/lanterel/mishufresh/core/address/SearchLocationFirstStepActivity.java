/*
 * Searches places by keyword, passes the chosen one to a second-step screen, and returns that
 * screen's result to its own caller. Each edit of the search box runs an input-tip query on an IO
 * thread. Tips without a POI id or a point are filtered out, and only tips for the newest keyword
 * are shown. Tapping a tip or a POI builds a Location and opens SearchLocationSecondStepActivity.
 * A paged POI search with its own adapter and load-more is also wired up. mKeyword and mPage are
 * shared between the query methods and their main-thread callbacks.
 */
package com.lanterel.mishufresh.core.address;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.MishuApplication;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.address.adapters.PoiAdapter;
import com.lanterel.mishufresh.core.address.adapters.TipAdapter;
import com.lanterel.mishufresh.entity.Location;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.SearchEditText;
import com.lanterel.mishufresh.widget.SimpleTextChangedListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Description: 搜索位置第一步
 */
public class SearchLocationFirstStepActivity extends BaseActivity {
    /**
     * Request code for the second-step screen, matched in onActivityResult.
     */
    private static final int REQC_SEARCH_KEYWORD = 1;
    @BindView(R.id.et_input_location)
    SearchEditText mInputLocation;
    @BindView(R.id.pick_location_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.iv_back)
    View mGobackBtn;
    /**
     * Backing list of the POI adapter. It is appended to by searchContent and cleared on page 1 or
     * on a page-1 failure.
     */
    private List<PoiItem> mSearchData = new ArrayList<>();
    /**
     * Backing list of the tip adapter, replaced in full on every tip result.
     */
    private List<Tip> mSearchData2 = new ArrayList<>();
    /**
     * Latest keyword. Both search methods set it, and the tip callbacks compare against it to drop
     * stale answers.
     */
    private String mKeyword;
    /**
     * Total POI pages from the last result, or 0 when the result or its list is null. It is
     * compared with mPage to stop load-more.
     */
    private int mPageCount;
    /**
     * Current POI page, incremented before each load-more call.
     */
    private int mPage;
    public static final String EXTRA_LOCATION = "location";
    /**
     * The adapters are built at field initialisation over the lists above, so those same list
     * objects are the ones that get mutated.
     */
    private PoiAdapter mAdapter = new PoiAdapter(mSearchData);
    private TipAdapter mAdapter2 = new TipAdapter(mSearchData2);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_location_first;
    }

    @Override
    protected boolean isShowToolBar() {
        return false;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        mGobackBtn.setOnClickListener(view -> onBackPressed());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .size(1)
                .color(ContextCompat.getColor(this, R.color.divider_color))
                .build());
        // A POI without a point has no coordinates, so it is rejected with a message. Otherwise
        // its title, point and snippet go into a Location for the second step.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            PoiItem poiItem = mAdapter.getItem(position);
            LatLonPoint latLonPoint = poiItem.getLatLonPoint();
            if (latLonPoint == null) {
                showMessage("输入名字无效");
                return;
            }
            Location location = new Location();
            location.setName(poiItem.getTitle());
            location.setLatitude(latLonPoint.getLatitude());
            location.setLongitude(latLonPoint.getLongitude());
            location.setAddress(poiItem.getSnippet());

            Intent intent = new Intent(SearchLocationFirstStepActivity.this, SearchLocationSecondStepActivity.class);
            intent.putExtra("search_location", location);
            startActivityForResult(intent, REQC_SEARCH_KEYWORD);
        });
        // Same flow as for POIs, using the tip's name and address. Tips without a point were
        // already removed in searchContent2.
        mAdapter2.setOnItemClickListener((adapter, view, position) -> {
            Tip tip = mAdapter2.getItem(position);
            LatLonPoint latLonPoint = tip.getPoint();
            if (latLonPoint == null) {
                showMessage("输入名字无效");
                return;
            }
            Location location = new Location();
            location.setName(tip.getName());
            location.setLatitude(latLonPoint.getLatitude());
            location.setLongitude(latLonPoint.getLongitude());
            location.setAddress(tip.getAddress());

            Intent intent = new Intent(SearchLocationFirstStepActivity.this, SearchLocationSecondStepActivity.class);
            intent.putExtra("search_location", location);
            startActivityForResult(intent, REQC_SEARCH_KEYWORD);
        });
        // Pre-increments mPage so the requested page and mPage agree; for example, mPage 1 becomes
        // 2 and page 2 is fetched.
        mAdapter.setOnLoadMoreListener(() -> searchContent(mKeyword, ++mPage), mRecyclerView);
        // The tip adapter is the one attached to the list.
        mRecyclerView.setAdapter(mAdapter2);
        mInputLocation.addTextWatcher(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every text change starts a new query. Earlier queries are not cancelled; their
                // answers are ignored by keyword when they arrive.
                searchContent2(s.toString());
            }
        });
        // Returning the list's own onTouchEvent result keeps scrolling working, while each
        // touch-down hides the keyboard.
        mRecyclerView.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // 隐藏软键盘
                    AppUtils.hideInputMethod(this, mInputLocation);
                    break;
            }
            return mRecyclerView.onTouchEvent(event);
        });
    }

    private void searchContent2(String keyword) {
        mKeyword = keyword;
        // subscribeOn places the blocking requestInputtips call on an IO thread, and the results
        // are delivered on the main thread.
        Flowable.create((FlowableOnSubscribe<List<Tip>>) emitter -> {
            InputtipsQuery query = new InputtipsQuery(keyword, "");
            // Checked once before the network call, so a cancelled subscription skips the request.
            if (emitter.isCancelled()) {
                return;
            }
            Inputtips inputtips = new Inputtips(MishuApplication.getInstance(), query);
            List<Tip> tipList = inputtips.requestInputtips();
            // Removes tips missing a POI id or a point from the list in place, so every emitted
            // tip has coordinates.
            Iterator<Tip> iterable = tipList.iterator();
            while (iterable.hasNext()) {
                Tip tip = iterable.next();
                if (AppUtils.isEmpty(tip.getPoiID()) || tip.getPoint() == null) {
                    iterable.remove();
                }
            }
            emitter.onNext(tipList);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<List<Tip>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requesting one item matches the single list that the source emits.
                        s.request(1);
                    }

                    @Override
                    public void onNext(List<Tip> poiItems) {
                        // Drops answers for an older keyword. For example, after typing "ab" then
                        // "abc", a late reply for "ab" is ignored and cannot overwrite the "abc"
                        // tips.
                        if (!keyword.equals(mKeyword)) {
                            return;
                        }
                        mSearchData2.clear();
                        mSearchData2.addAll(poiItems);
                        mAdapter2.notifyDataSetChanged();
                        // Load-more is switched off because the tip list is not paged.
                        mAdapter2.setEnableLoadMore(false);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failure for the current keyword empties the list instead of leaving
                        // old tips visible.
                        if (!keyword.equals(mKeyword)) {
                            return;
                        }
                        mSearchData2.clear();
                        mAdapter2.notifyDataSetChanged();
                        mAdapter2.setEnableLoadMore(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void searchContent(String keyword, final int page) {
        this.mKeyword = keyword;
        Flowable.create((FlowableOnSubscribe<PoiResult>) emitter -> {
            // Results are limited to the city, 20 per page and sorted by distance, with the page
            // number supplied by the caller.
            PoiSearch.Query query = new PoiSearch.Query(keyword, "", "");
            query.setCityLimit(true);
            query.setPageSize(20);
            query.setPageNum(page);
            query.setDistanceSort(true);
            if (emitter.isCancelled()) {
                return;
            }
            PoiSearch poiSearch = new PoiSearch(MishuApplication.getInstance(), query);
            PoiResult poiResult = poiSearch.searchPOI();
            emitter.onNext(poiResult);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .map(poiResult -> {
                    if (poiResult == null || poiResult.getPois() == null) {
                        mPageCount = 0;
                        return new ArrayList<PoiItem>();
                    }
                    mPageCount = poiResult.getPageCount();
                    return poiResult.getPois();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<List<PoiItem>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(1);
                    }

                    @Override
                    public void onNext(List<PoiItem> poiItems) {
                        // The offset is taken before any clear, so append notifications start at
                        // the old end. For example, 20 existing items plus a page 2 of 20 gives an
                        // insert at position 20 with count 20.
                        int offset = mSearchData.size();
                        // Page 1 or lower replaces the list instead of appending to it.
                        if (page <= 1) {
                            mSearchData.clear();
                        }
                        mSearchData.addAll(poiItems);
                        if (page <= 1) {
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mAdapter.notifyItemRangeInserted(offset, poiItems.size());
                            mAdapter.loadMoreComplete();
                        }
                        // Compares mPage rather than page; for example, mPage 3 with mPageCount 3
                        // ends paging.
                        if (mPage >= mPageCount) {
                            mAdapter.setEnableLoadMore(false);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A first-page failure empties the list, while a later-page failure only
                        // ends the loading state. Either way, paging stops.
                        if (mPage <= 1) {
                            mSearchData.clear();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mAdapter.loadMoreComplete();
                        }
                        mAdapter.setEnableLoadMore(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQC_SEARCH_KEYWORD:
                if (resultCode == RESULT_OK && data != null) {
                    // Only a result carrying a Location under "location" is accepted. The whole
                    // intent is passed back unchanged, so the caller reads the same extra.
                    Location currentLocation = (Location) data.getSerializableExtra(EXTRA_LOCATION);
                    if (currentLocation != null) {
                        setResult(RESULT_OK, data);
                        this.finish();
                    }
                }
                break;
        }
    }
}
