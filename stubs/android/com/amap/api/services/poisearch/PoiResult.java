/*
 * Stand-in for com.amap.api.services.poisearch.PoiResult of AMap's search SDK
 * (com.amap.api:search), which asks AMap's servers, not to be had here (see PoiSearch): one page of
 * places and the number of pages.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public final class PoiResult {
    private final ArrayList<PoiItem> mPois;
    private final int mPageCount;

    PoiResult(ArrayList<PoiItem> pois, int pageCount) {
        mPois = pois;
        mPageCount = pageCount;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public ArrayList<PoiItem> getPois() {
        return mPois;
    }
}
