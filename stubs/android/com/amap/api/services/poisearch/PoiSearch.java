/*
 * Stand-in for com.amap.api.services.poisearch.PoiSearch of AMap's search SDK
 * (com.amap.api:search), which asks AMap's servers (restapi.amap.com), not to be had here.
 * searchPOI answers from the stand-in's file of places (see com.amap.api.services.core.LocalPois):
 * the places whose name or address contains the query's keyword; with a bound, only those within
 * its radius of its centre, nearest first; then the page asked for (pages count from 1).
 */
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalPois;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private final Query mQuery;
    private SearchBound mBound;

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setBound(SearchBound bound) {
        mBound = bound;
    }

    /** Blocks like AMap's. */
    public PoiResult searchPOI() {
        List<PoiItem> found = new ArrayList<>();
        for (PoiItem item : LocalPois.all()) {
            if (LocalPois.matches(item, mQuery.mKeyword == null ? "" : mQuery.mKeyword)
                    && (!mQuery.mCityLimit || mQuery.mCity == null || mQuery.mCity.isEmpty() || mQuery.mCity.equals(item.getCityName()))
                    && (mBound == null || LocalPois.distance(mBound.mCenter, item.getLatLonPoint()) <= mBound.mRadius)) {
                found.add(item);
            }
        }
        if (mBound != null) {
            found.sort(Comparator.comparingDouble(item -> LocalPois.distance(mBound.mCenter, item.getLatLonPoint())));
        }
        int size = Math.max(1, mQuery.mPageSize);
        int from = (Math.max(1, mQuery.mPageNum) - 1) * size;
        ArrayList<PoiItem> page = new ArrayList<>();
        for (int k = from; k < found.size() && k < from + size; k++) {
            page.add(found.get(k));
        }
        return new PoiResult(page, (found.size() + size - 1) / size);
    }

    public static class Query {
        private final String mKeyword;
        private final String mCity;
        private boolean mCityLimit;
        private int mPageSize = 20;
        private int mPageNum = 1;

        /** The type (AMap's category codes) is not used: the stand-in's places have none. */
        public Query(String keyword, String type, String city) {
            mKeyword = keyword;
            mCity = city;
        }

        public void setCityLimit(boolean cityLimit) {
            mCityLimit = cityLimit;
        }

        public void setPageSize(int pageSize) {
            mPageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            mPageNum = pageNum;
        }

        /**
         * AMap sorts by distance from the query's location, which the app never sets; with no
         * location there is nothing to sort by (a bound sorts by distance anyway).
         */
        public void setDistanceSort(boolean distanceSort) {
        }
    }

    public static class SearchBound {
        private final LatLonPoint mCenter;
        private final int mRadius;

        /** A circle: the radius is in metres. */
        public SearchBound(LatLonPoint center, int radiusInMeters) {
            mCenter = center;
            mRadius = radiusInMeters;
        }
    }
}
