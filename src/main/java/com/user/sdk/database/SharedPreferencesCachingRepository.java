/*
 * Keeps everything in one private SharedPreferences file: each queued event is a JSON string under
 * its timestamp, next to two fixed keys for the customer and the user key. Every method opens the
 * file again through the context instead of holding it, and every write uses apply(), so memory
 * changes at once while the disk write happens in the background. retrieveEvents tells events
 * apart from the two fixed entries by key alone, so any other entry in this file is treated as an
 * event.
 */
package com.user.sdk.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.RestrictTo;
import android.util.Log;

import com.google.gson.Gson;
import com.user.sdk.customer.Customer;
import com.user.sdk.events.TargetEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a caching repository via {@link android.content.SharedPreferences}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SharedPreferencesCachingRepository implements CachingRepository {
    private static final String TAG = SharedPreferencesCachingRepository.class.getSimpleName();

    /**
     * Name of the preferences file; events, customer and user key all share it, which is why
     * deleteAll clears all three.
     */
    private static final String SP_KEY = "UserComInternal";
    private static final String CUSTOMER_KEY = "CustomerKey";
    private static final String USER_KEY = "UserKey";
    private final Context context;

    public SharedPreferencesCachingRepository(final Context context) {
        this.context = context;
    }

    @Override
    public void save(final TargetEvent targetEvent, final EventType eventType) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        // Keyed by timestamp, so a second event with the same timestamp replaces the first entry
        // instead of adding another.
        sharedPreferences
            .edit()
            .putString(targetEvent.getTimestamp(), new Gson().toJson(new CachedTargetEvent(targetEvent, eventType)))
            .apply();
    }

    @Override
    public void delete(final TargetEvent targetEvent) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        // Removing a key that is not present leaves the file unchanged.
        sharedPreferences.edit().remove(targetEvent.getTimestamp()).apply();
        Log.d(TAG, "deleteQueuedEvent: " + targetEvent.getTimestamp());
    }

    @Override
    public void delete(final String id) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(id).apply();
        Log.d(TAG, "deleteQueuedEvent: " + id);
    }

    @Override
    public List<CachedTargetEvent> retrieveEvents() {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        final Gson gson = new Gson();

        // The list order follows getAll() iteration, which is not tied to the order the events
        // were saved.
        final List<CachedTargetEvent> targetEvents = new ArrayList<>();
        for (final String key : sharedPreferences.getAll().keySet()) {
            if (!key.contentEquals(CUSTOMER_KEY) && !key.contentEquals(USER_KEY)) {
                // A value that cannot be read back as a CachedTargetEvent is logged and skipped,
                // so one bad entry does not stop the rest from loading; the entry itself stays in
                // the file.
                try {
                    Log.d(TAG, "retrieveEvents: " + key);
                    final CachedTargetEvent event = gson
                        .fromJson(sharedPreferences.getString(key, ""), CachedTargetEvent.class);
                    targetEvents.add(event);
                    Log.d(TAG, "retrieveEvents: " + event.getType());
                } catch (final Exception e) {
                    Log.e(TAG, "retrieveEvents: ", e);
                }
            }
        }
        return targetEvents;
    }

    @Override
    public void saveCustomer(final Customer customer) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        final Gson gson = new Gson();
        // Stores the customer's flat map form, not the Customer object itself.
        final String customerJson = gson.toJson(customer.toFlat());
        sharedPreferences.edit().putString(CUSTOMER_KEY, customerJson).apply();
    }

    @Override
    public Customer retrieveCustomer() {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        // With nothing saved the default "{}" is parsed, so callers get a Customer built from an
        // empty JSON object instead of null.
        return new Gson().fromJson(sharedPreferences.getString(CUSTOMER_KEY, "{}"), Customer.class);
    }

    @Override
    public void saveUserKey(final String userKey) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(USER_KEY, userKey).apply();
    }

    @Override
    public String getUserKey() {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no key was saved.
        return sharedPreferences.getString(USER_KEY, "");
    }

    @Override
    public void deleteAll() {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }
}
