package com.user.sdk.events;

/**
 * Simple class representing {@link TargetEvent} was sent correctly to destination server.
 */
@SuppressWarnings("unused")
class EventResponse {
    /**
     * Filled in by Gson from the response body and only logged here, never read.
     */
    public boolean success;
}
