/*
 * Routes SDK events to the controller and falls back to the repository when delivery fails.
 * sendEvent picks an EventType from the event's class and caches the event with that type on any
 * response other than 200 or 201; sendQueuedEvents later resends each cached record with its
 * stored type and deletes the ones that now succeed. The controller's key is loaded from the
 * repository once in the constructor and changed afterwards only by rebuild.
 */
package com.user.sdk.events;

import android.support.annotation.RestrictTo;

import com.user.sdk.database.CachedTargetEvent;
import com.user.sdk.database.CachingRepository;
import com.user.sdk.database.EventType;

import java.util.List;

/**
 * Controller class taking care of event lifecycle, caching raw data and passing it to other managers.
 * It is hidden from end developer managing data traffic between sender and remote servers.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class EventManagerImpl implements EventManager {

    public static final String TAG = EventManagerImpl.class.getSimpleName();

    final EventController eventController;
    final CachingRepository cachingRepository;

    private static final int HTTP_OK = 200;
    private static final int HTTP_CREATED = 201;

    public EventManagerImpl(final EventController eventController, final CachingRepository cachingRepository) {
        this.eventController = eventController;
        this.cachingRepository = cachingRepository;

        eventController.setKey(cachingRepository.getUserKey());
    }

    @Override
    public void sendEvent(final UserComEvent event) {
        final EventType eventType;
        // Any class not matched here, LogoutEvent included, goes to the custom-event endpoint.
        if (event instanceof ScreenEvent) {
            eventType = EventType.SCREEN;
        } else if (event instanceof NotificationEvent) {
            eventType = EventType.NOTIFICATION;
        } else if (event instanceof InAppEvent) {
            eventType = EventType.IN_APP;
        } else {
            eventType = EventType.CUSTOM;
        }

        final TargetEvent targetEvent = new TargetEvent(event);
        sendTargetEvent(targetEvent, eventType, new EventController.SentCallback() {
            @Override
            public void onResponse(final int responseCode) {
                // Only 200 and 201 count as delivered; for example a 204, or the 500 the
                // controller reports for a network failure, both lead to the event being cached.
                if (responseCode != HTTP_OK && responseCode != HTTP_CREATED) {
                    cachingRepository.save(targetEvent, eventType);
                }
            }
        });
    }

    private void sendTargetEvent(final TargetEvent targetEvent, final EventType eventType,
                                 final EventController.SentCallback sentCallback) {
        eventController.sendEvent(targetEvent, eventType, sentCallback);
    }

    @Override
    public void rebuild(final String newKey) {
        // The new key goes to the controller only; the key kept in the repository is not updated
        // here.
        eventController.setKey(newKey);
    }

    @Override
    public void sendQueuedEvents() {
        final List<CachedTargetEvent> lastEvents = cachingRepository.retrieveEvents();
        for (final CachedTargetEvent cachedTargetEvent : lastEvents) {
            final TargetEvent event = cachedTargetEvent.getTargetEvent();
            final EventType eventType = cachedTargetEvent.getType();
            sendTargetEvent(event, eventType, new EventController.SentCallback() {
                @Override
                public void onResponse(final int responseCode) {
                    if (responseCode == HTTP_OK || responseCode == HTTP_CREATED) {
                        // A resend that fails is not deleted, so it stays cached for the next
                        // call; deletion uses the timestamp because the repository stores events
                        // under it.
                        cachingRepository.delete(event.getTimestamp());
                    }
                }
            });
        }
    }
}
