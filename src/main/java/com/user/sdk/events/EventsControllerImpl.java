/*
 * Turns a TargetEvent and its EventType into a POST through EventsApi and reports the outcome as a
 * single status code. The endpoint comes from the type, with notification and in-app templates
 * filled from the event's data, and the key set by setKey is read at send time and passed as a
 * header. Each completion, HTTP error or not, ends in one call to the SentCallback.
 */
package com.user.sdk.events;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.util.Log;

import com.user.sdk.database.EventType;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Class that interacts directly with remote server layer, sending data with {@link EventsApi}.
 * Callback is triggered with the response code once request completes, or with the failure code.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class EventsControllerImpl implements EventController {
    private static final String TAG = EventsControllerImpl.class.getSimpleName();


    private final EventsApi eventsApi;
    /**
     * Empty until setKey runs, so events sent before that carry an empty key header.
     */
    private String userKey = "";

    public EventsControllerImpl(final EventsApi eventsApi) {
        this.eventsApi = eventsApi;
    }

    @Override
    public void setKey(final String userKey) {
        this.userKey = userKey;
    }

    /**
     * Formats notification action, replacing endpoint with proper values using {@link String#format(String, Object...)}.
     */
    static String formatNotification(final String endpoint, final Map<String, Object> data) {
        // Fills the two positional slots; e.g. delivery id "42" and action "clicked" give
        // "api/sdk/v1/push-notification/42/clicked/", and a missing map entry prints as "null".
        return String.format(endpoint,
            data.get(NotificationEvent.KEY_DELIVERY_ID),
            data.get(NotificationEvent.KEY_ACTION));
    }

    /**
     * Formats in app action, replacing endpoint with proper values using {@link String#format(String, Object...)}.
     */
    static String formatInApp(final String endpoint, final Map<String, Object> data) {
        return String.format(endpoint,
            data.get(InAppEvent.KEY_ID),
            data.get(InAppEvent.KEY_ACTION));
    }

    @Override
    public void sendEvent(final TargetEvent targetEvent, final EventType eventType, final SentCallback sentCallback) {
        String endpoint = eventType.getEndpoint();
        // Other types use their endpoint as is, since it has no placeholders.
        switch (eventType) {
            case NOTIFICATION:
                endpoint = formatNotification(endpoint, targetEvent.getData());
                break;
            case IN_APP:
                endpoint = formatInApp(endpoint, targetEvent.getData());
                break;
            default:
                // no-op
        }

        eventsApi.sendEvent(endpoint, targetEvent, userKey)
            .enqueue(new Callback<EventResponse>() {
                @Override
                public void onResponse(@NonNull final Call<EventResponse> call, @NonNull final Response<EventResponse> response) {
                    Log.d(TAG, "onResponse: " + response.body());
                    // Retrofit calls onResponse for any HTTP reply, so 4xx and 5xx codes arrive
                    // here too and are passed through unchanged.
                    sentCallback.onResponse(response.code());
                }

                @Override
                public void onFailure(@NonNull final Call<EventResponse> call, @NonNull final Throwable t) {
                    Log.d(TAG, "onFailure: ", t);

                    if (t instanceof HttpException) {
                        sentCallback.onResponse(((HttpException) t).code());
                    } else {
                        // Failures with no HTTP status, such as I/O errors, are reported as 500 so
                        // the caller handles them like a server error.
                        sentCallback.onResponse(500);
                    }
                }
            });
    }
}
