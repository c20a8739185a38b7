/*
 * Stand-in for com.amap.api.services.help.Inputtips of AMap's search SDK (com.amap.api:search),
 * which asks AMap's servers (restapi.amap.com), not to be had here. requestInputtips answers from
 * the stand-in's file of places (see com.amap.api.services.core.LocalPois): a tip for each place
 * whose name or address contains the keyword, in the file's order, at most MAX_TIPS of them; none
 * for a blank keyword.
 */
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.LocalPois;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public final class Inputtips {
    private static final int MAX_TIPS = 10;
    private final InputtipsQuery mQuery;

    public Inputtips(Context context, InputtipsQuery query) {
        mQuery = query;
    }

    /** Blocks like AMap's; the list may be changed by the caller. */
    public List<Tip> requestInputtips() {
        List<Tip> tips = new ArrayList<>();
        String keyword = mQuery.getKeyword() == null ? "" : mQuery.getKeyword();
        for (PoiItem item : LocalPois.all()) {
            if (tips.size() < MAX_TIPS && LocalPois.matches(item, keyword)) {
                Tip tip = new Tip();
                tip.setID(item.getPoiId());
                tip.setPostion(item.getLatLonPoint());
                tip.setName(item.getTitle());
                tip.setAddress(item.getSnippet());
                tips.add(tip);
            }
        }
        return tips;
    }
}
