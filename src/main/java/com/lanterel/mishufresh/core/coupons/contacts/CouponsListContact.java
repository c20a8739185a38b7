/*
 * Declares the contract between the coupon list screen and its presenter. It holds the three
 * list-type codes passed to start, the callbacks a view must handle, and the calls a presenter
 * accepts.
 */
package com.lanterel.mishufresh.core.coupons.contacts;

import com.lanterel.mishufresh.entity.Coupon;

import java.util.List;

public class CouponsListContact {


    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_USED = 2;
    public static final int TYPE_INVALID = 3;

    public interface View {
        void refresh();

        void bindListData(List<Coupon> data);

        void showMessage(String message);

        void onLoadedPage(long pageId, int itemCount);

        void onLoadError();

    }

    public interface Presenter {
        void setView(View view);

        void start(int type);

        void refresh();

        void loadNextPage(long pageId);
    }
}
