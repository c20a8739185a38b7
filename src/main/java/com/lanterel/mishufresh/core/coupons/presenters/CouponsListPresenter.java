/*
 * Loads coupon lists from CouponsApi into one list that the view also holds. setView must come
 * before start, because start gives the view a fresh list through bindListData and then requests
 * the first page. Each response is handled by a ListSubscriber, which fills that shared list and
 * calls refresh on the view. The caller's type is first remapped by convertType. The stored value
 * then decides whether the plain list endpoint (value 0) or the paged history endpoint (values 1
 * and 2) is used, and whether refresh and loadNextPage do anything.
 */
package com.lanterel.mishufresh.core.coupons.presenters;

import com.lanterel.mishufresh.core.coupons.contacts.CouponsListContact;
import com.lanterel.mishufresh.entity.Coupon;
import com.lanterel.mishufresh.entity.http.CouponList;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.CouponsApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.manager.UserCenterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CouponsListPresenter implements CouponsListContact.Presenter {

    private static final int TYPE_NONE = 0;

    private static final int FIRST_PAGE_ID = 0;

    private CouponsListContact.View cView;
    private List<Coupon> cCouponList;
    /**
     * Holds the result of convertType, not the contract constant, so later comparisons with
     * contract constants and FIRST_PAGE_ID act on the remapped value.
     */
    private int cListType = TYPE_NONE;

    public CouponsListPresenter() {
    }

    @Override
    public void setView(CouponsListContact.View view) {
        cView = view;
    }

    @Override
    public void start(int type) {
        // Trace: TYPE_USED becomes 1, which matches the TYPE_NORMAL case below and requests
        // history page 0 with type 1. TYPE_INVALID becomes 2 and requests history with type 2.
        // TYPE_NORMAL or any unknown code becomes 0 and requests the plain list.
        cListType = convertType(type);
        cCouponList = new ArrayList<>();
        cView.bindListData(cCouponList);
        switch (cListType) {
            case FIRST_PAGE_ID:
                CouponsApi.list().subscribe(new ListSubscriber(0));
                break;
            case CouponsListContact.TYPE_NORMAL:
            case CouponsListContact.TYPE_USED:
                CouponsApi.rqHistory(FIRST_PAGE_ID, cListType).subscribe(new ListSubscriber(FIRST_PAGE_ID));
                break;
        }
    }

    @Override
    public void refresh() {
        // Only the value-0 list reloads here; for the history values the call does nothing.
        if (cListType == FIRST_PAGE_ID) {
            CouponsApi.list().subscribe(new ListSubscriber(0));
        }
    }

    @Override
    public void loadNextPage(long pageId) {
        switch (cListType) {
            case CouponsListContact.TYPE_NORMAL:
            case CouponsListContact.TYPE_USED:
                CouponsApi.rqHistory(pageId, cListType).subscribe(new ListSubscriber(pageId));
                break;
            default:
                // Value 0 has no paging, so asking it for another page throws.
                throw new IllegalArgumentException("不支持的ListType值：" + cListType);
        }

    }


    private int convertType(int type) {
        int result;
        switch (type) {
            case CouponsListContact.TYPE_NORMAL:
                result = FIRST_PAGE_ID;
                break;
            case CouponsListContact.TYPE_USED:
                result = 1;
                break;
            case CouponsListContact.TYPE_INVALID:
                result = 2;
                break;
            default:
                result = FIRST_PAGE_ID;
        }
        return result;
    }

    private class ListSubscriber extends DefaultSubscriber<HttpEntity<CouponList>> {
        private final long cPageId;

        private ListSubscriber(long pageId) {
            cPageId = pageId;
        }

        @Override
        public void onNext(HttpEntity<CouponList> entity) {
            if (entity.getStatusCode() == 1) {
                CouponList d = entity.getD();
                List<Coupon> values;
                if (d.getData() == null) {
                    values = Collections.emptyList();
                } else {
                    values = d.getData();
                }

                // A first-page response replaces the list contents; later pages append to it.
                if (cPageId == FIRST_PAGE_ID) {
                    cCouponList.clear();
                }

                // Only fresh network results update the user's coupon count; cached responses
                // leave it alone.
                if (cListType == FIRST_PAGE_ID && !entity.isCache()) {
                    UserCenterManager.updateCouponValue(values.size());
                }
                // Value 1, which comes from TYPE_USED, marks each coupon with status 2 before
                // display.
                if (cListType == 1) {
                    for (Coupon coupon : values) {
                        coupon.setStatus(2);
                    }
                }
                cCouponList.addAll(values);
                cView.refresh();
                if (!entity.isCache()) {
                    if (values.isEmpty()) {
                        cView.onLoadedPage(cPageId, 0);
                    } else {
                        int itemCount = values.size();
                        // Example: 10 items on page 0 report next page 2 with count 10, and 10
                        // items on page 2 report 3. An empty page reports its own id with count 0.
                        long nextPageId = cPageId == FIRST_PAGE_ID ? 2 : cPageId + 1;
                        cView.onLoadedPage(nextPageId, itemCount);
                    }
                }
            } else {
                cView.showMessage(entity.getErrorMessage());
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // Failures on the first page get only the default handling; only failures on later
            // pages reach onLoadError.
            if (cPageId > 0) {
                cView.onLoadError();
            }
        }
    }
}
