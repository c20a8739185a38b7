package com.lanterel.mishufresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanterel.mishufresh.core.shopping.ShoppingCarActivity;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.VerifyCodeData;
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
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {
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

    /** Logs in with the SMS code and shops in store 3. */
    private void logIn(String phone) {
        VerifyCodeData code = (VerifyCodeData) call(UserApi.getVerifyCode(phone)).getD();
        AtomicBoolean done = new AtomicBoolean();
        UserCenterManager.login(phone, server.server.lastSmsCode(phone), code.getToken(), new UserCenterManager.Callback() {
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
        ShoppingManager.updateShopList();
        TestServer.waitFor(() -> ShoppingManager.getShopById(3) != null && "08:00".equals(ShoppingManager.getShopById(3).getOpenTime()));
        ShoppingManager.setCurrentShop(ShoppingManager.getShopById(3), false);
    }

    /** Adds goods to the cart as the goods screens do. */
    private static void addToCart(int goodsId, int number) {
        Goods g = new Goods();
        g.setId(goodsId);
        g.setOptionSelect("");
        AtomicBoolean added = new AtomicBoolean();
        ShoppingManager.addGoodsToSCar(g, number, "", 3, new ShoppingManager.Callback() {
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
    }

    /** The cart line of a goods on the server (number, checked), or null. */
    private JsonObject serverLine(int uid, int goodsId) {
        for (JsonObject l : server.server.store().cartLines(uid, 3))
            if (l.get("goods_id").getAsInt() == goodsId) return l;
        return null;
    }

    private static View rowOf(RecyclerView list, int goodsId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int k = 0; k < list.getChildCount(); k++) {
            View row = list.getChildAt(k);
            if (row.getTag() instanceof Goods && ((Goods) row.getTag()).getId() == goodsId) return row;
        }
        return null;
    }

    @Test
    public void cartQuantitiesTicksAndDeletionMoveTheTotalsAndTheServersCart() {
        logIn(PHONE);
        addToCart(101, 2);   // 12.90 each
        addToCart(201, 1);   //  3.90
        try (ActivityController<ShoppingCarActivity> c = Robolectric.buildActivity(ShoppingCarActivity.class).setup()) {
            ShoppingCarActivity screen = c.get();
            RecyclerView list = screen.findViewById(R.id.scar_view);
            TextView total = screen.findViewById(R.id.tv_total_money);
            TestServer.waitFor(() -> rowOf(list, 101) != null);
            // 29.70 of goods under the 39.00 free-delivery line: 5.00 delivery
            assertEquals("¥34.70", total.getText().toString());

            rowOf(list, 101).findViewById(R.id.btn_increase).performClick();
            TestServer.waitFor(() -> serverLine(10001, 101).get("number").getAsInt() == 3);
            TestServer.waitFor(() -> total.getText().toString().equals("¥42.60"));   // free delivery now
            assertEquals(4, ShoppingManager.getShoppingCarNumber());

            rowOf(list, 201).findViewById(R.id.cb_order_select_all).performClick();
            TestServer.waitFor(() -> serverLine(10001, 201).get("checked").getAsInt() == 0);
            TestServer.waitFor(() -> total.getText().toString().equals("¥38.70"));
        }
    }
}
