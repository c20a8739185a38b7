package com.lanterel.mishufresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanterel.mishufresh.core.category.adapters.GoodsAdapter;
import com.lanterel.mishufresh.core.search.SearchGoodsActivity;
import com.lanterel.mishufresh.core.shopping.GoodsDetailActivity;
import com.lanterel.mishufresh.widget.dialog.SelectStandardDialog;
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
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    private static final String PHONE = "13800000001";
    private static final int UID = 10001;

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
        ShoppingManager.setCurrentShop(ShoppingManager.getShopById(3), false);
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
    }

    private JsonObject serverLine(int goodsId) {
        for (JsonObject l : server.server.store().cartLines(UID, 3))
            if (l.get("goods_id").getAsInt() == goodsId) return l;
        return null;
    }

    private static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 6000);
    }

    private static View rowWithText(RecyclerView list, String text) {
        layOut(list);
        for (int k = 0; k < list.getChildCount(); k++) {
            View row = list.getChildAt(k);
            if (hasText(row, text)) return row;
        }
        return null;
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (hasText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void typedWordSuggestsGoodsAndPlusOnAResultPutsItInTheCart() {
        logIn(PHONE);
        SearchGoodsActivity screen = Robolectric.buildActivity(SearchGoodsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchGoodsActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.et_input_content)).setText("苹果");
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        TestServer.waitFor(() -> rowWithText(list, "红富士苹果") != null);
        rowWithText(list, "红富士苹果").performClick();
        TestServer.waitFor(() -> list.getAdapter() instanceof com.lanterel.mishufresh.core.category.adapters.GoodsAdapter && list.getChildCount() > 0 && rowWithText(list, "红富士苹果") != null);
        View row = rowWithText(list, "红富士苹果");
        row.findViewById(R.id.btn_increase).performClick();
        TestServer.waitFor(() -> serverLine(101) != null);
        assertEquals(1, serverLine(101).get("number").getAsInt());
    }

    /** A goods list row opens the detail page with the intent the app builds. */
    private GoodsDetailActivity openDetailFromSearch(String query, String rowTitle) {
        SearchGoodsActivity search = Robolectric.buildActivity(SearchGoodsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchGoodsActivity.class)).setup().get();
        EditText box = search.findViewById(R.id.et_input_content);
        box.setText(query);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView list = search.findViewById(R.id.recycler_view);
        TestServer.waitFor(() -> list.getAdapter() instanceof GoodsAdapter && rowWithText(list, rowTitle) != null);
        rowWithText(list, rowTitle).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        return Robolectric.buildActivity(GoodsDetailActivity.class, detail).setup().get();
    }

    @Test
    public void detailPageShowsTheGoodsAndAddsTheChosenOptionToTheCart() {
        logIn(PHONE);
        GoodsDetailActivity screen = openDetailFromSearch("里脊", "猪里脊肉");
        TextView name = screen.findViewById(R.id.tv_goods_name);
        TestServer.waitFor(() -> name.getText().toString().endsWith("猪里脊肉 500g"));
        assertEquals("￥23.9", ((TextView) screen.findViewById(R.id.tv_current_price)).getText().toString());
        TestServer.waitFor(() -> server.server.store().user(UID).get("integral").getAsInt() == 1202);

        screen.findViewById(R.id.btn_add_to_car).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SelectStandardDialog dialog = (SelectStandardDialog) screen.getSupportFragmentManager().findFragmentByTag(SelectStandardDialog.class.getName());
        View sheet = dialog.getView();
        GridLayout options = sheet.findViewById(R.id.grid_specify_containter);
        for (int k = 0; k < options.getChildCount(); k++)
            if ("切丝".equals(((TextView) options.getChildAt(k)).getText().toString())) options.getChildAt(k).performClick();
        sheet.findViewById(R.id.btn_increate).performClick();
        sheet.findViewById(R.id.btn_confirm).performClick();
        TestServer.waitFor(() -> serverLine(301) != null);
        assertEquals(2, serverLine(301).get("number").getAsInt());
        assertEquals("9001,9004", serverLine(301).get("option_select").getAsString());
        TestServer.waitFor(() -> "2".equals(((TextView) screen.findViewById(R.id.tv_goods_num)).getText().toString()));
    }
}
