package com.lanterel.mishufresh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanterel.mishufresh.stubserver.StubServer;

import com.lanterel.mishufresh.entity.http.VerifyCodeData;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.UserApi;
import com.lanterel.mishufresh.manager.UserCenterManager;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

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
}
