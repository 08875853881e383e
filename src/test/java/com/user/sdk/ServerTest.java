/*
 * Base for tests that run the SDK under Robolectric against a local MockWebServer. Each test gets
 * a fresh server, the Robolectric application, and a repository built on the same application as
 * the SDK's, so the test can read what the SDK saved. builder points the SDK at the server with
 * fixed keys. next takes the next request with a timeout, and await polls for what asynchronous
 * callbacks leave behind.
 */
package com.user.sdk;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.user.sdk.database.SharedPreferencesCachingRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Plays the back end with MockWebServer: every request is answered with {@link #responseCode}, and a
 * register call with the user key "uk-1".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected final MockWebServer server = new MockWebServer();
    /**
     * Volatile because the dispatcher reads it on MockWebServer's thread while tests change it
     * between requests.
     */
    protected volatile int responseCode = 201;
    protected Application application;
    protected SharedPreferencesCachingRepository repository;

    @Before
    public void startServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(final RecordedRequest request) {
                // Register requests get a body with a user key; all others get a plain success
                // body.
                final boolean register = request.getPath().endsWith("/register/");
                return new MockResponse().setResponseCode(responseCode)
                    .setBody(register ? "{\"user_key\":\"uk-1\"}" : "{\"success\":true}");
            }
        });
        server.start();
        application = RuntimeEnvironment.getApplication();
        repository = new SharedPreferencesCachingRepository(application);
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    protected UserCom.Builder builder() {
        // The server's root URL ends with "/", as a Retrofit base URL needs.
        return new UserCom.Builder(application, "api-key", "sender-1", server.url("/").toString());
    }

    protected RecordedRequest next() throws InterruptedException {
        // The five-second bound makes a request that never arrives fail the test instead of
        // hanging it.
        final RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no request arrived", request);
        return request;
    }

    protected static JsonObject body(final RecordedRequest request) {
        return new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject();
    }

    /**
     * Callbacks run on OkHttp's threads: waits up to five seconds for what they leave behind.
     */
    protected static void await(final BooleanSupplier done) throws InterruptedException {
        // 100 tries of 50 ms give about five seconds; the final check fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
