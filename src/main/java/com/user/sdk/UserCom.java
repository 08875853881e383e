/*
 * Wires the SDK together and exposes it as a process-wide singleton. Builder.build creates the
 * repository, the Retrofit APIs on the given base URL, the event manager and the screen tracker.
 * It stores the new object in the static instance, then sends events left queued from earlier
 * runs. sendEvent delegates to the event manager and track to the screen tracker. register posts
 * the customer's flat map; on a 200 or 201 answer it switches the event manager to the returned
 * user key and saves the key and the customer. logout sends a logout event, then clears the
 * repository and switches to an empty key.
 */
package com.user.sdk;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.user.sdk.customer.Customer;
import com.user.sdk.customer.RegisterApi;
import com.user.sdk.database.CachingRepository;
import com.user.sdk.database.SharedPreferencesCachingRepository;
import com.user.sdk.events.EventManager;
import com.user.sdk.events.EventManagerImpl;
import com.user.sdk.events.EventsControllerImpl;
import com.user.sdk.events.LogoutEvent;
import com.user.sdk.events.ScreenTracker;
import com.user.sdk.events.UserComEvent;
import com.user.sdk.network.NetworkBuilder;
import com.user.sdk.network.NetworkBuilderImpl;

import java.net.HttpURLConnection;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Entry point of the SDK: built once with {@link Builder} in {@link Application#onCreate()}, then
 * reached through {@link #getInstance()}.
 */
public class UserCom {

    private static final String TAG = UserCom.class.getSimpleName();
    /**
     * Key in the register answer's map that holds the user key; the test server answers
     * {"user_key":"uk-1"}.
     */
    private static final String USER_KEY = "user_key";

    /**
     * Set only by Builder.build, and each build replaces it; it is null until the first build, so
     * getInstance called earlier returns null.
     */
    private static UserCom instance;

    /**
     * The same repository object is handed to the event manager in Builder.build, so the key saved
     * here and the events it queues live in one store.
     */
    private final CachingRepository cachingRepository;
    private final EventManager eventManager;
    private final ScreenTracker screenTracker;
    private final RegisterApi registerApi;
    private final InAppLinksConfig inAppLinksConfig;

    private UserCom(final CachingRepository cachingRepository, final EventManager eventManager,
                    final ScreenTracker screenTracker, final RegisterApi registerApi,
                    final InAppLinksConfig inAppLinksConfig) {
        this.cachingRepository = cachingRepository;
        this.eventManager = eventManager;
        this.screenTracker = screenTracker;
        this.registerApi = registerApi;
        this.inAppLinksConfig = inAppLinksConfig;
    }

    public static UserCom getInstance() {
        return instance;
    }

    /**
     * Delivery is asynchronous. Per the tests, an event answered other than 200 or 201, or lost to
     * a network failure, is kept in the repository and resent by sendQueuedEvents at the next
     * build.
     */
    public void sendEvent(final UserComEvent event) {
        eventManager.sendEvent(event);
    }

    /**
     * Reports this activity's lifecycle steps as screen events; with trackAllActivities also on,
     * the tests show each step is still sent once, not twice.
     */
    public void track(final FragmentActivity activity) {
        screenTracker.track(activity);
    }

    public void track(final Fragment fragment) {
        screenTracker.track(fragment);
    }

    public InAppLinksConfig getInAppLinksConfig() {
        return inAppLinksConfig;
    }

    /**
     * Registers the customer; the user key that the back end answers is saved and used for later events.
     */
    public void register(final Customer customer) {
        registerApi.register(customer.toFlat()).enqueue(new Callback<Map<String, String>>() {
            @Override
            public void onResponse(@NonNull final Call<Map<String, String>> call,
                                   @NonNull final Response<Map<String, String>> response) {
                // Only 200 and 201 count as success; any other code, for example 202, leaves the
                // stored key and customer untouched and is only logged.
                if (response.code() == HttpURLConnection.HTTP_OK || response.code() == HttpURLConnection.HTTP_CREATED) {
                    final String userKey = response.body().get(USER_KEY);
                    // The event manager is switched first, so events sent after this carry the new
                    // key. Saving the key lets the next build find it in the repository after a
                    // restart.
                    eventManager.rebuild(userKey);
                    cachingRepository.saveUserKey(userKey);
                    cachingRepository.saveCustomer(customer);
                } else {
                    Log.w(TAG, "register: response code " + response.code());
                }
            }

            @Override
            public void onFailure(@NonNull final Call<Map<String, String>> call, @NonNull final Throwable t) {
                // A failed register is only logged; nothing is saved.
                Log.w(TAG, "register: ", t);
            }
        });
    }

    /**
     * Sends a {@link LogoutEvent}, then forgets the queued events, the customer and the user key.
     */
    public void logout() {
        // Sent before the key is cleared, so it still carries the old user key, as the test checks
        // with uk-1.
        eventManager.sendEvent(new LogoutEvent());
        // Removes everything the repository holds, including events that failed earlier, so they
        // are not resent after logout.
        cachingRepository.deleteAll();
        // An empty key is the same X-User-Key value an install that never registered sends.
        eventManager.rebuild("");
    }

    /**
     * Tells {@link com.user.sdk.presentation.InAppActivity} how to open an in-app message's link.
     */
    public static class InAppLinksConfig {
        /**
         * When false, the in-app test expects the link to be opened with a plain ACTION_VIEW
         * intent.
         */
        private final boolean openLinksInChromeCustomTabs;
        private final CustomTabsIntent.Builder customTabsBuilder;

        public InAppLinksConfig(final boolean openLinksInChromeCustomTabs,
                                final CustomTabsIntent.Builder customTabsBuilder) {
            this.openLinksInChromeCustomTabs = openLinksInChromeCustomTabs;
            this.customTabsBuilder = customTabsBuilder;
        }

        public boolean shouldOpenLinksInChromeCustomTabs() {
            return openLinksInChromeCustomTabs;
        }

        public CustomTabsIntent.Builder getCustomTabsBuilder() {
            return customTabsBuilder;
        }
    }

    public static class Builder {
        private final Application application;
        private final String apiKey;
        private final String senderId;
        private final String baseUrl;
        /**
         * Defaults to false: then only activities and fragments passed to track are reported.
         */
        private boolean trackAllActivities;
        /**
         * Used when inAppLinksConfig is never called: links open in Custom Tabs with an
         * unconfigured builder.
         */
        private InAppLinksConfig inAppLinksConfig = new InAppLinksConfig(true, new CustomTabsIntent.Builder());

        /**
         * @param baseUrl the back end's address, ending with "/".
         */
        public Builder(final Application application, final String apiKey, final String senderId,
                       final String baseUrl) {
            this.application = application;
            this.apiKey = apiKey;
            this.senderId = senderId;
            this.baseUrl = baseUrl;
        }

        public Builder trackAllActivities(final boolean trackAllActivities) {
            this.trackAllActivities = trackAllActivities;
            return this;
        }

        public Builder inAppLinksConfig(final InAppLinksConfig inAppLinksConfig) {
            this.inAppLinksConfig = inAppLinksConfig;
            return this;
        }

        /**
         * Each call builds a new object graph and replaces the singleton. The events API reads the
         * user key saved by an earlier register from the repository here.
         */
        public UserCom build() {
            final CachingRepository repository = new SharedPreferencesCachingRepository(application);
            // Retrofit resolves relative paths such as api/sdk/v1/register/ against this URL,
            // which is why it must end with "/".
            final NetworkBuilder networkBuilder = new NetworkBuilderImpl(baseUrl);
            final EventsControllerImpl eventsController =
                new EventsControllerImpl(networkBuilder.buildEventsApi(apiKey, repository.getUserKey()));
            final EventManager eventManager = new EventManagerImpl(eventsController, repository);
            final ScreenTracker screenTracker = new ScreenTracker(application, eventManager, trackAllActivities);
            instance = new UserCom(repository, eventManager, screenTracker,
                networkBuilder.buildRegisterApi(apiKey, senderId), inAppLinksConfig);
            // Runs after instance is set and resends what an earlier run failed to deliver; with
            // nothing queued, no request is made.
            eventManager.sendQueuedEvents();
            return instance;
        }
    }
}
