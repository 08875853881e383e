package com.user.sdk.events;

import com.user.sdk.database.EventType;

/**
 * Controller dispatching network traffic.
 */
interface EventController {

    /**
     * Callback invoked with the response code once the event was sent or sending failed.
     */
    interface SentCallback {
        /**
         * Receives the HTTP status code, or 500 when the request failed without one.
         */
        void onResponse(final int responseCode);
    }

    /**
     * Sets the key used to deliver events with proper headers.
     *
     * @param userKey secret unique key used to identify user.
     */
    void setKey(final String userKey);

    /**
     * Sends the event to the endpoint of the given type.
     */
    void sendEvent(final TargetEvent targetEvent, final EventType eventType,
                   final SentCallback sentCallback);
}
