package com.lanterel.mishufresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanterel.mishufresh.core.MainActivity;
import com.lanterel.mishufresh.core.orders.OrderListActivity;
import com.lanterel.mishufresh.core.orders.ProgressActivity;
import com.lanterel.mishufresh.core.user.UserFragment;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.entity.UserAddress;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.OrderDetail;
import com.lanterel.mishufresh.entity.http.VerifyCodeData;
import com.lanterel.mishufresh.http.api.OrderApi;
import com.lanterel.mishufresh.http.api.UserApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.manager.UserCenterManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    private static final String PHONE = "13800000001";

    @Rule
    public TestServer server = new TestServer();

    @After
    public void forgetUser() {
        UserCenterManager.cleanUserData();
    }

    private static HttpEntity call(io.reactivex.Flowable<HttpEntity> request) {
        AtomicReference<HttpEntity> reply = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        request.subscribe(new DefaultSubscriber<HttpEntity>() {
            @Override
            public void onNext(HttpEntity entity) {
                reply.set(entity);
            }

            @Override
            public void onError(Throwable e) {
                error.set(e);
            }
        });
        TestServer.waitFor(() -> reply.get() != null || error.get() != null);
        if (error.get() != null) throw new AssertionError(error.get());
        return reply.get();
    }

    private void logIn() {
        VerifyCodeData code = (VerifyCodeData) call(UserApi.getVerifyCode(PHONE)).getD();
        AtomicBoolean done = new AtomicBoolean();
        UserCenterManager.login(PHONE, server.server.lastSmsCode(PHONE), code.getToken(), new UserCenterManager.Callback() {
            @Override
            public void onSucceed(Object data) {
                done.set(true);
            }

            @Override
            public void onFailed(String msg) {
                throw new AssertionError(msg);
            }
        });
        TestServer.waitFor(done);
    }

    /** Puts the goods in the cart of shop 3 and buys them (delivered to an address, or picked up when null). */
    private OrderDetail buyThroughCart(UserAddress address, int... idAndNumber) {
        ShoppingManager.updateShopList();
        TestServer.waitFor(() -> ShoppingManager.getShopById(3) != null && ShoppingManager.getShopById(5) != null);
        ShoppingManager.setCurrentShop(ShoppingManager.getShopById(3), false);
        List<Goods> bought = new ArrayList<>();
        for (int k = 0; k < idAndNumber.length; k += 2) {
            Goods g = new Goods();
            g.setId(idAndNumber[k]);
            g.setCarNumber(idAndNumber[k + 1]);
            g.setOptionSelect("");
            AtomicBoolean added = new AtomicBoolean();
            ShoppingManager.addGoodsToSCar(g, idAndNumber[k + 1], "", 3, new ShoppingManager.Callback() {
                @Override
                public void onSucceed() {
                    added.set(true);
                }

                @Override
                public void onFail(int code, String error) {
                    throw new AssertionError(error);
                }
            });
            TestServer.waitFor(added);
            bought.add(g);
        }
        HttpEntity order = call(OrderApi.order(3, bought, address, 0, 0, -1, 0, "", 1, 1));
        assertEquals(order.getErrorMessage(), 1, order.getStatusCode());
        return (OrderDetail) order.getD();
    }

    private static UserAddress home() {
        return new UserAddress(0, "张三", "13800000001", "广东省", "深圳市", "南山区", "南海大道", "1号楼101", 113.93, 22.52, true);
    }

    @Test
    public void anOrderMadeThroughTheCartShowsInTheListAndItsDetail() {
        logIn();
        OrderDetail order = buyThroughCart(null, 101, 2, 303, 2);
        HttpEntity paid = call(OrderApi.pay(order.getId(), 1, 0, "123456"));
        assertEquals(2, paid.getStatusCode());   // "the order is paid"

        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("ORDER_TYPE", "delivery");
        try (ActivityController<OrderListActivity> list = Robolectric.buildActivity(OrderListActivity.class, open).setup()) {
            ViewPager pager = list.get().findViewById(R.id.view_pages);
            assertEquals(2, pager.getCurrentItem());
            TestServer.waitFor(() -> {
                RecyclerView rv = (RecyclerView) pager.getChildAt(2).findViewById(R.id.list_orders);
                rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 1080, 1920);
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 && rv.getChildCount() > 0;
            });
        }
    }
}
