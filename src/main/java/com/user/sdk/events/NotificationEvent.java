package com.user.sdk.events;

import android.support.annotation.RestrictTo;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link UserComEvent} class being part of predefined, marketing based category of action.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class NotificationEvent implements UserComEvent {
    private static final String CLICKED = "clicked";

    /**
     * Both keys are read by EventsControllerImpl to build the notification URL, so changing their
     * values changes the request path.
     */
    static final String KEY_ACTION = "notification_action";
    static final String KEY_DELIVERY_ID = "push_notification_delivery_id";

    private final Map<String, String> properties = new HashMap<>();

    private NotificationEvent(final String deliveryId, final String eventKind) {
        properties.put(KEY_ACTION, eventKind);
        properties.put(KEY_DELIVERY_ID, deliveryId);
    }

    @Override
    public Map<String, Object> toFlat() {
        // A copy is returned so the stored properties are not exposed.
        return new HashMap<>(properties);
    }

    /**
     * @param deliveryId delivery identifier of the individual notification.
     * @return flagged event that notification got clicked.
     */
    public static UserComEvent clicked(final String deliveryId) {
        return new NotificationEvent(deliveryId, CLICKED);
    }
}
