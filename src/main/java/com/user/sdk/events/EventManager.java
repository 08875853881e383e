package com.user.sdk.events;

import android.support.annotation.RestrictTo;

/**
 * Manager that controls traffic between phone and {@link EventController}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface EventManager {
    /**
     * Default entry point used by sdk. Processes raw object into data usable by {@link EventController}
     */
    void sendEvent(final UserComEvent event);

    /**
     * Resends cached events that were not delivered successfully before.
     */
    void sendQueuedEvents();

    /**
     * Sets a new user key used for sending events.
     */
    void rebuild(final String newKey);
}
