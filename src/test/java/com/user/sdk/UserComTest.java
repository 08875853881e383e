/*
 * Exercises the SDK's event path against the mock back end. It covers custom event names and
 * bodies, queuing of undelivered events and their resend at the next build, and which answer codes
 * count as delivered. It also covers screen tracking of activities and fragments with their extras
 * or arguments, notification clicks, and the device and screen property events. The nested classes
 * are fixtures whose annotations set event and screen names and tracked arguments.
 */
package com.user.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.google.gson.JsonObject;
import com.user.sdk.customer.Customer;
import com.user.sdk.events.Event;
import com.user.sdk.events.InAppEvent;
import com.user.sdk.events.NotificationEvent;
import com.user.sdk.events.ScreenName;
import com.user.sdk.events.TrackArguments;
import com.user.sdk.events.UserComEvent;
import com.user.sdk.events.predefined.DeviceInformation;
import com.user.sdk.events.predefined.ScreenPropertiesEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class UserComTest extends ServerTest {

    @Event(name = "purchase")
    static class PurchaseEvent implements UserComEvent {
        @Override
        public Map<String, Object> toFlat() {
            return Collections.singletonMap("price", 10);
        }
    }

    static class PlainEvent implements UserComEvent {
        @Override
        public Map<String, Object> toFlat() {
            return new HashMap<>();
        }
    }

    /**
     * Reported as product. Of the listed extras, product_id is sent as the string 42 and the
     * absent missing as an empty string. Unlisted extras are dropped.
     */
    @ScreenName(name = "product")
    @TrackArguments(arguments = {"product_id", "missing"})
    public static class ProductActivity extends Activity {
    }

    public static class HostActivity extends FragmentActivity {
    }

    @TrackArguments
    public static class AllArgumentsFragment extends Fragment {
    }

    @Test
    public void builtSdkSendsCustomEventsWithTheirNames() throws Exception {
        final UserCom userCom = builder().build();
        assertSame(userCom, UserCom.getInstance());

        userCom.sendEvent(new PurchaseEvent());
        RecordedRequest request = next();
        assertEquals("/api/sdk/v1/event/", request.getPath());
        assertEquals("api-key", request.getHeader("Authorization"));
        // Before any register the user key header is empty.
        assertEquals("", request.getHeader("X-User-Key"));
        JsonObject body = body(request);
        assertEquals("purchase", body.get("event").getAsString());
        assertEquals(10, body.getAsJsonObject("data").get("price").getAsInt());
        // Only the timestamp's ending is fixed: it must end in .0Z.
        assertTrue(body.get("timestamp").getAsString().endsWith(".0Z"));

        userCom.sendEvent(new PlainEvent());
        assertEquals("PlainEvent", body(next()).get("event").getAsString());
    }

    @Test
    public void failedSendIsKeptAndResentAtNextStart() throws Exception {
        responseCode = 500;
        // A 500 answer keeps the in-app click in the repository; await waits for the failure
        // callback to store it.
        builder().build().sendEvent(InAppEvent.clicked("7"));
        next();
        await(() -> repository.retrieveEvents().size() == 1);

        responseCode = 201;
        // The next build resends the event through sendQueuedEvents and removes it once it is
        // delivered.
        builder().build();
        assertEquals("/api/sdk/v1/in-app-message/7/clicked/", next().getPath());
        await(() -> repository.retrieveEvents().isEmpty());
    }

    @Test
    public void onlyOkAndCreatedCountAsDelivered() throws Exception {
        final UserCom userCom = builder().build();
        // Both 200 and 201 clear the event, so the queue is empty after a pause; 202 is also a
        // success code in HTTP, yet it leaves the event queued.
        for (final int code : new int[]{200, 201}) {
            responseCode = code;
            userCom.sendEvent(new PlainEvent());
            next();
        }
        Thread.sleep(500);
        assertTrue(repository.retrieveEvents().isEmpty());
        responseCode = 202;
        userCom.sendEvent(new PlainEvent());
        next();
        await(() -> repository.retrieveEvents().size() == 1);
    }

    @Test
    public void networkFailureIsKept() throws Exception {
        final QueueDispatcher disconnecting = new QueueDispatcher();
        // Every connection is dropped at its start, so the event fails with a network error
        // instead of an answer code.
        disconnecting.setFailFast(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        server.setDispatcher(disconnecting);
        builder().build().sendEvent(new PlainEvent());
        await(() -> repository.retrieveEvents().size() == 1);
    }

    @Test
    public void repositoryNeverReturnsCustomerOrUserKeyAsEvents() throws Exception {
        responseCode = 500;
        builder().build().sendEvent(new PlainEvent());
        await(() -> repository.retrieveEvents().size() == 1);
        // Saving a key and a customer into the same store must not add to the event list, which
        // still holds one entry.
        repository.saveUserKey("uk-1");
        repository.saveCustomer(new Customer("1", "a@b.c", "Ann", "Lee"));
        assertEquals(1, repository.retrieveEvents().size());
    }

    @Test
    public void allActivitiesAreTrackedWithListedExtras() throws Exception {
        builder().trackAllActivities(true).build();
        final Intent intent = new Intent(application, ProductActivity.class)
            .putExtra("product_id", 42).putExtra("other", "x");
        // create, start and stop each produce one screen event, three in all.
        Robolectric.buildActivity(ProductActivity.class, intent).create().start().stop();

        final Map<String, JsonObject> events = screenEvents(3);
        assertTrue(events.containsKey("product-created"));
        final JsonObject started = events.get("product-started");
        assertEquals("42", started.get("product_id").getAsString());
        assertEquals("", started.get("missing").getAsString());
        assertFalse(started.has("other"));
        assertTrue(events.containsKey("product-stopped"));
    }

    @Test
    public void singleActivityAndFragmentAreTracked() throws Exception {
        final UserCom userCom = builder().build();
        // Three events each for the activity and the fragment.
        final Map<String, JsonObject> events = trackActivityAndFragment(userCom, 6);
        assertTrue(events.containsKey("HostActivity-created"));
        assertTrue(events.containsKey("HostActivity-started"));
        assertTrue(events.containsKey("HostActivity-stopped"));
        assertEquals("1", events.get("AllArgumentsFragment-started").get("a").getAsString());
        assertEquals("b", events.get("AllArgumentsFragment-started").get("b").getAsString());
        assertTrue(events.containsKey("AllArgumentsFragment-stopped"));
    }

    @Test
    public void activityIsNotTrackedTwiceUnderGlobalTracking() throws Exception {
        final UserCom userCom = builder().trackAllActivities(true).build();
        final Map<String, JsonObject> events = trackActivityAndFragment(userCom, 6);
        assertTrue(events.containsKey("AllArgumentsFragment-created"));
        // If the explicit track doubled the global tracking, a seventh request would arrive within
        // half a second.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void notificationClickGoesToItsDelivery() throws Exception {
        builder().build().sendEvent(NotificationEvent.clicked("d1"));
        assertEquals("/api/sdk/v1/push-notification/d1/clicked/", next().getPath());
    }

    @Test
    public void deviceAndScreenDetailsAreSent() throws Exception {
        // test-keys in Build.TAGS makes the root check answer true, which the test reads back as
        // isRoot.
        ShadowBuild.setTags("test-keys");
        final UserCom userCom = builder().build();
        userCom.sendEvent(new DeviceInformation("token-1"));
        final JsonObject device = body(next());
        assertEquals("DeviceInformation", device.get("event").getAsString());
        final JsonObject data = device.getAsJsonObject("data");
        assertEquals("token-1", data.get("fcm_key").getAsString());
        assertTrue(data.get("isRoot").getAsBoolean());
        assertEquals(android.os.Build.VERSION.SDK_INT, data.get("sdk").getAsInt());
        assertTrue(data.has("model") && data.has("manufacturer") && data.has("device") && data.has("version"));

        userCom.sendEvent(new ScreenPropertiesEvent(application));
        final JsonObject screen = body(next());
        assertEquals("screen_properties", screen.get("event").getAsString());
        final DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, screen.getAsJsonObject("data").get("screen_width").getAsInt());
        assertEquals(metrics.heightPixels, screen.getAsJsonObject("data").get("screen_height").getAsInt());
    }

    /**
     * Drives a tracked HostActivity holding a tracked fragment through create, start and stop.
     */
    private Map<String, JsonObject> trackActivityAndFragment(final UserCom userCom, final int expected)
        throws InterruptedException {
        final ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class);
        final Fragment fragment = new AllArgumentsFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt("a", 1);
        arguments.putString("b", "b");
        fragment.setArguments(arguments);
        // track is called before create, so the tracker can also report the created step.
        userCom.track(controller.get());
        userCom.track(fragment);
        controller.create();
        // commitNow attaches the fragment at once, so it goes through start and stop with its
        // host.
        controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        controller.start().stop();
        return screenEvents(expected);
    }

    /**
     * Screen events arrive in any order, so they are keyed by screen name and lifecycle event.
     */
    private Map<String, JsonObject> screenEvents(final int count) throws InterruptedException {
        final Map<String, JsonObject> events = new HashMap<>();
        for (int i = 0; i < count; i++) {
            final RecordedRequest request = next();
            assertEquals("/api/sdk/v1/screen_event/", request.getPath());
            final JsonObject data = body(request).getAsJsonObject("data");
            // Keys look like HostActivity-started, so requests can be matched whatever order they
            // arrive in.
            events.put(data.get("screen_name").getAsString() + "-" + data.get("event").getAsString(), data);
        }
        return events;
    }
}
