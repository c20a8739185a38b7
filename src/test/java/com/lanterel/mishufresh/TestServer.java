package com.lanterel.mishufresh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.lanterel.mishufresh.stubserver.StubServer;

import com.lanterel.mishufresh.core.shopping.ConfirmOrderActivity;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.http.VerifyCodeData;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.UserApi;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.widget.dialog.SelectDeliverTimeDialog;
import com.lanterel.mishufresh.widget.dialog.SelectRefundWayDialog;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Starts stubs/server on a free port for one test and points the app at it (AppConfig's mishu.server, and mishu.oss.endpoint for uploads). */
public class TestServer extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        System.setProperty("mishu.server", server.baseUrl());
        System.setProperty("mishu.oss.endpoint", server.ossEndpoint());
    }

    @Override
    protected void after() {
        System.clearProperty("mishu.server");
        System.clearProperty("mishu.oss.endpoint");
        server.stop();
    }

    /** Runs the main looper until the condition holds: replies come back on the main thread. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void waitFor(AtomicBoolean flag) {
        waitFor(flag::get);
    }

    /** Sends a request built by the app's API classes and waits for the reply. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static HttpEntity call(io.reactivex.Flowable request) {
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
        waitFor(() -> reply.get() != null || error.get() != null);
        if (error.get() != null) throw new AssertionError(error.get());
        return reply.get();
    }

    /** The data body of a successful reply. */
    @SuppressWarnings("unchecked")
    public static <T> T d(io.reactivex.Flowable<?> request) {
        HttpEntity<?> reply = call(request);
        if (reply.getStatusCode() != 1) throw new AssertionError("server: " + reply.getErrorMessage());
        return (T) reply.getD();
    }

    /** Logs in through UserCenterManager with the SMS code the stub server issued. */
    public void login(String phone) {
        VerifyCodeData code = d(UserApi.getVerifyCode(phone));
        AtomicBoolean done = new AtomicBoolean();
        UserCenterManager.login(phone, server.lastSmsCode(phone), code.getToken(), new UserCenterManager.Callback() {
            @Override
            public void onSucceed(Object data) {
                done.set(true);
            }

            @Override
            public void onFailed(String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(done);
    }

    /** Adds goods to the cart in store 3 as the goods screens do; the goods as they were sent. */
    public static Goods addToCart(int goodsId, int number) {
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
        waitFor(added);
        return g;
    }

    /** The dialog of a class a screen shows (the latest). */
    public static <T extends DialogFragment> T dialog(FragmentManager fm, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        T shown = null;
        for (Fragment f : fm.getFragments()) if (type.isInstance(f)) shown = type.cast(f);
        if (shown == null) throw new AssertionError("no " + type.getSimpleName() + " shown");
        return shown;
    }

    /** Picks the first delivery slot, confirms, picks the refund way it asks for, and confirms again. */
    public static void confirmOrder(ConfirmOrderActivity confirm) {
        confirm.findViewById(R.id.parent_deliver_time).performClick();
        dialog(confirm.getSupportFragmentManager(), SelectDeliverTimeDialog.class).getView().findViewById(R.id.btn_confirm).performClick();
        confirm.findViewById(R.id.btn_confirm).performClick();
        dialog(confirm.getSupportFragmentManager(), SelectRefundWayDialog.class).getView().findViewById(R.id.btn_complete).performClick();
        confirm.findViewById(R.id.btn_confirm).performClick();
    }

    /** The next activity a screen started of a class (others started before it are skipped). */
    public static Intent nextStarted(Activity from, Class<? extends Activity> type) {
        AtomicReference<Intent> found = new AtomicReference<>();
        waitFor(() -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity())
                if (type.getName().equals(i.getComponent().getClassName())) {
                    found.set(i);
                    break;
                }
            return found.get() != null;
        });
        return found.get();
    }

    /** The first view of a class under root (root included, depth first) that the predicate takes, or null. */
    public static <T> T find(View root, Class<T> cls, Predicate<T> p) {
        if (cls.isInstance(root) && p.test(cls.cast(root))) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), cls, p);
                if (t != null) return t;
            }
        }
        return null;
    }
}
