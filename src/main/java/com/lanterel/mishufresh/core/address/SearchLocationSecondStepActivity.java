/*
 * Lets the user confirm an address from a Location passed in the intent. It shows a map centred on
 * that location and runs a keyword POI search for the location's name within 1000 of its
 * coordinates. Results fill mPoiData, which the PoiAdapter list reads, and are drawn as markers
 * once the camera zooms in. Tapping a row turns that PoiItem into a new Location, returns it as
 * the "location" extra with RESULT_OK, and closes the screen. When no Location is passed, onCreate
 * finishes early, so the map view stays null, and the lifecycle methods check for that.
 */
package com.lanterel.mishufresh.core.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.MishuApplication;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.address.adapters.PoiAdapter;
import com.lanterel.mishufresh.entity.Location;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.L;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationSecondStepActivity extends BaseActivity {

    @BindView(R.id.map_containter)
    FrameLayout mMapContainter;
    private MapView mMapView;
    private AMap mAmap;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    private PoiAdapter mAdapter;
    /**
     * Shared with mAdapter, which is built on this same list; searchLocation replaces its contents
     * and then notifies the adapter.
     */
    private List<PoiItem> mPoiData = new ArrayList<>();

    /**
     * Key under which callers put the Location to search around; onCreate reads it back with
     * getSerializableExtra.
     */
    static final String EXTRA_SEARCH_LOCATION = "search_location";

    private Location mLocation;

    /**
     * Held so onDestroy can cancel a search that is still running.
     */
    private Disposable mSearchDisposable;

    @Override
    protected void initView() {
        setActionTitle("确认地址");
        ButterKnife.bind(this);
        ViewGroup.LayoutParams layoutParams = mMapContainter.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height takes the screen size's x, which for a Point is the width, so the map area is
        // square.
        layoutParams.height = AppUtils.getScreenSize(this).x;
        mMapContainter.setLayoutParams(layoutParams);

        mAdapter = new PoiAdapter(mPoiData);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {

            // The tapped POI becomes the result: the caller gets a new Location rather than the
            // one passed in, and fields not copied here keep their defaults.
            PoiItem item = mAdapter.getItem(position);
            LatLonPoint latLonPoint = item.getLatLonPoint();
            Location location = new Location();
            location.setName(item.getTitle());
            location.setLatitude(latLonPoint.getLatitude());
            location.setLongitude(latLonPoint.getLongitude());
            location.setCity(item.getCityName());
            location.setProvince(item.getProvinceName());
            location.setDistrict(item.getAdName());
            location.setAddress(item.getSnippet());

            L.d("选择的位置 -- " + latLonPoint.toString());
            setResult(Activity.RESULT_OK, new Intent().putExtra("location", location));
            finish();
        });

        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .size(1)
                .color(ContextCompat.getColor(this, R.color.divider_color))
                .build());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_location_second;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Location must come from the intent; without it there is nothing to centre on or
        // search for, so the screen closes at once.
        mLocation = (Location) getIntent().getSerializableExtra(EXTRA_SEARCH_LOCATION);
        if (mLocation == null) {
            finish();
            return;
        }
        LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        AMapOptions options = new AMapOptions();
        // Starts at zoom 10 with no tilt or bearing; showPoiOnMap later animates to zoom 17 once
        // results arrive.
        CameraPosition cameraPosition = new CameraPosition(latLng, 10f, 0, 0);
        options.camera(cameraPosition);
        mMapView = new MapView(this, options);
        // mMapContainter must already be bound here; the MapView is built in code so the camera
        // options apply from the start.
        mMapContainter.addView(mMapView);
        // The MapView needs lifecycle calls forwarded to it; onResume, onPause,
        // onSaveInstanceState and onDestroy below do the same.
        mMapView.onCreate(savedInstanceState);

        mAmap = mMapView.getMap();

        UiSettings uiSettings = mAmap.getUiSettings();
        uiSettings.setScaleControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setGestureScaleByMapCenter(true);

        searchLocation(mLocation);
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops a late search result from updating the adapter or map after they
        // are torn down.
        if (mSearchDisposable != null) {
            mSearchDisposable.dispose();
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Runs the blocking searchPOI call off the main thread and delivers the list on the main
     * thread. A null result or a null POI list becomes an empty list. Any thrown error is only
     * logged, which leaves the current list and markers as they were.
     */
    private void searchLocation(Location location) {
        if (location == null) {
            return;
        }
        mSearchDisposable = Flowable.create((FlowableOnSubscribe<PoiResult>) subscriber -> {
            // Keyword search by the location's name with empty type and city, so only the bound
            // set below narrows the area.
            final PoiSearch.Query query = new PoiSearch.Query(location.getName(), "", "");
            query.setPageSize(10);// 设置每页最多返回多少条poiitem
            query.setPageNum(1);//设置查询页码
            PoiSearch poiSearch = new PoiSearch(MishuApplication.getInstance(), query);

            LatLonPoint point = new LatLonPoint(location.getLatitude(), location.getLongitude());
            // Limits results to a circle of radius 1000 around the passed coordinates; with page
            // size 10 and page 1, at most 10 items come back.
            poiSearch.setBound(new PoiSearch.SearchBound(point, 1000));
            PoiResult poiResult = poiSearch.searchPOI();
            subscriber.onNext(poiResult);
            subscriber.onComplete();
        }, BackpressureStrategy.BUFFER)
                .map(poiResult -> {
                    if (poiResult == null || poiResult.getPois() == null) {
                        return new ArrayList<PoiItem>();
                    }
                    return poiResult.getPois();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(poiItems -> {
                    L.d(poiItems);
                    // Clearing first means each search replaces the list instead of appending to
                    // it.
                    mPoiData.clear();
                    mPoiData.addAll(poiItems);
                    mAdapter.notifyDataSetChanged();
                    showPoiOnMap(poiItems);
                }, throwable -> L.d("poi search failed -- " + throwable));
    }

    private void showPoiOnMap(List<PoiItem> items) {
        // Centres on the searched location, not on the results, at zoom 17.
        LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        mAmap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 17, 0, 0)));
        for (PoiItem item : items){
            addMarkersOnMap(item);
        }
    }

    private void addMarkersOnMap(PoiItem item) {
        LatLng latLng = new LatLng(item.getLatLonPoint().getLatitude(),item.getLatLonPoint().getLongitude());
        // Each marker is added alongside any already on the map; the title and snippet both carry
        // the POI title.
        mAmap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker))
                .position(latLng)
                .title(item.getTitle())
                .snippet(item.getTitle())
        );
    }
}
