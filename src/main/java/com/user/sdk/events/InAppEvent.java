package com.user.sdk.events;

import android.support.annotation.RestrictTo;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link UserComEvent} class being part of predefined, marketing based category of action.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class InAppEvent implements UserComEvent {
    private static final String OPENED = "opened";
    private static final String CLICKED = "clicked";

    /**
     * Read by EventsControllerImpl to fill the in-app endpoint path, so renaming this key changes
     * the URL.
     */
    static final String  KEY_ID = "in_app_id";
    static final String KEY_ACTION = "in_app_action";

    private final Map<String, String> properties = new HashMap<>();

    private InAppEvent(final String id, final String eventKind) {
        properties.put(KEY_ID, id);
        properties.put(KEY_ACTION, eventKind);
    }

    @Override
    public Map<String, Object> toFlat() {
        // A copy is returned so callers cannot change the event's own properties.
        return new HashMap<>(properties);
    }

    /**
     * @param inAppId  identifier of the in-app message.
     * @return flagged event that in-app message got opened.
     */
    public static UserComEvent opened(final String inAppId) {
        return new InAppEvent(inAppId, OPENED);
    }

    /**
     * @param inAppId  identifier of the in-app message.
     * @return flagged event that in-app message got clicked.
     */
    public static UserComEvent clicked(final String inAppId) {
        return new InAppEvent(inAppId, CLICKED);
    }
}
