/*
 * Checks the app's base plumbing in Robolectric. The running application must be the app's own
 * class, and an API call must reach the TestServer rule's server and come back parsed into its
 * data body. A logged-in session must be sent with requests until the server clock passes its
 * lifetime. The expiry test listens on the default EventBus with TimeOutListener, and expects the
 * time-out event and a cleared user once a call is answered as expired.
 */
package com.lanterel.mishufresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanterel.mishufresh.app.MishuApplication;
import com.lanterel.mishufresh.core.MainActivity;
import com.lanterel.mishufresh.entity.event.LoginTimeOutEventMessage;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.WelcomeAd;
import com.lanterel.mishufresh.http.api.UserApi;
import com.lanterel.mishufresh.manager.UserCenterManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    /**
     * Records, as an EventBus subscriber, whether the login time-out event was posted; the flag is
     * atomic because the thread that delivers the event may differ from the test's.
     */
    public static class TimeOutListener {
        final AtomicBoolean timedOut = new AtomicBoolean();

        @Subscribe
        public void on(LoginTimeOutEventMessage m) {
            timedOut.set(true);
        }
    }

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void applicationStartsAndRequestReachesServerParsedIntoItsDataBody() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MishuApplication);
        assertNotNull(MishuApplication.getInstance());

        // A request made without any login reaches the server, and its data body is parsed into a
        // WelcomeAd.
        HttpEntity reply = TestServer.call(UserApi.getWelcomeAd());
        assertEquals(1, reply.getStatusCode());
        WelcomeAd ad = (WelcomeAd) reply.getD();
        // Image addresses come back under the test server's base URL.
        assertTrue(ad.getWelcomeAd().getImage().startsWith(server.server.baseUrl()));
        assertTrue(ad.getWelcomeAd().getEndTime() > ad.getWelcomeAd().getStartTime());
    }

    @Test
    public void sessionHeaderCarriesTheLoggedInUserAndAnExpiredSessionEndsIt() {
        String phone = "13800000001";
        server.login(phone);
        assertNotNull(UserCenterManager.getUser());
        // a call that needs the session succeeds through the user-param header
        assertEquals(1, TestServer.call(UserApi.userCount()).getStatusCode());

        TimeOutListener listener = new TimeOutListener();
        EventBus.getDefault().register(listener);
        // The main screen is set up while the session expires, and the try block closes its
        // controller at the end.
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            server.server.advanceClock(31L * 24 * 3600);   // sessions last 30 days on the server
            // Status −2 is the server's answer once the session has expired.
            assertEquals(-2, TestServer.call(UserApi.userCount()).getStatusCode());
            TestServer.waitFor(listener.timedOut);
            // After the time-out event, the stored user is cleared.
            TestServer.waitFor(() -> UserCenterManager.getUser() == null);
            assertNull(UserCenterManager.getUser());
        } finally {
            // Unregistering in finally keeps the listener off the default bus for later tests,
            // even when an assertion fails.
            EventBus.getDefault().unregister(listener);
        }
    }
}
