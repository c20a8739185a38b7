package com.lanterel.mishufresh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanterel.mishufresh.stubserver.StubServer;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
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
}
