/*
 * Contract the event manager uses to keep undelivered events with their EventType, along with the
 * customer and the user key; retrieveEvents hands back what save stored so the events can be
 * resent.
 */
package com.user.sdk.database;

import android.support.annotation.RestrictTo;

import com.user.sdk.customer.Customer;
import com.user.sdk.events.TargetEvent;

import java.util.List;

/**
 * Database controller that collects data used by {@link com.user.sdk.events.EventManager}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface CachingRepository {
    void save(TargetEvent targetEvent, EventType eventType);

    void delete(TargetEvent targetEvent);

    void delete(String id);

    List<CachedTargetEvent> retrieveEvents();

    void saveCustomer(Customer customer);

    Customer retrieveCustomer();

    void saveUserKey(String userKey);

    String getUserKey();

    void deleteAll();
}
