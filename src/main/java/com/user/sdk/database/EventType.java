package com.user.sdk.database;

import android.support.annotation.RestrictTo;

/**
 * Internal event type, dictating endpoint location ({@link #getEndpoint()}) events are going to visit.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public enum EventType {
    CUSTOM("api/sdk/v1/event/"),
    SCREEN("api/sdk/v1/screen_event/"),
    /**
     * The two placeholders are the delivery id and the action, filled in by EventsControllerImpl
     * before sending.
     */
    NOTIFICATION("api/sdk/v1/push-notification/%1$s/%2$s/"),
    IN_APP("api/sdk/v1/in-app-message/%1$s/%2$s/"),
    DEFAULT("api/sdk/v1/event/");

    private final String endpoint;

    EventType(final String endpoint) {
        this.endpoint = endpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
