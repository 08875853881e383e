/*
 * Builds screen lifecycle events as a flat map holding the screen name and one of created, started
 * or stopped. Names come from Processor, so a @ScreenName annotation overrides the class name.
 * Only started events carry arguments: the activity's intent extras or the fragment's arguments
 * are copied in as strings when the screen class has @TrackArguments, either every key or just the
 * listed ones.
 */
package com.user.sdk.events;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Internal event describing lifecycle changes of provided
 * {@link android.app.Activity} or {@link android.support.v4.app.Fragment} values.
 */
class ScreenEvent implements UserComEvent {

    private static final String TAG = ScreenEvent.class.getCanonicalName();

    private static final String KEY_SCREEN_NAME = "screen_name";
    private static final String KEY_EVENT = "event";

    private static final String TYPE_CREATED = "created";
    private static final String TYPE_STOPPED = "stopped";
    private static final String TYPE_STARTED = "started";

    /**
     * Holds every value sent for this event; with() adds arguments into it after the two base
     * entries.
     */
    private final Map<String, String> properties = new HashMap<>();

    private ScreenEvent(final String screenName, final String eventName) {
        properties.put(KEY_SCREEN_NAME, screenName);
        properties.put(KEY_EVENT, eventName);
    }

    private ScreenEvent with(final Map<String, String> argumentsMap) {
        // Argument keys are merged last, so an argument named screen_name or event replaces that
        // base entry.
        properties.putAll(argumentsMap);
        return this;
    }

    @Override
    public Map<String, Object> toFlat() {
        // Returns a copy, so changes to the result do not reach this event.
        return new HashMap<>(properties);
    }

    /**
     * @param activity that got created.
     * @see android.app.Application.ActivityLifecycleCallbacks#onActivityCreated(Activity, Bundle)
     */
    static UserComEvent created(final Activity activity) {
        return new ScreenEvent(Processor.screenName(activity.getClass()), TYPE_CREATED);
    }

    /**
     * @param fragment that got created.
     */
    static UserComEvent created(final Fragment fragment) {
        return new ScreenEvent(Processor.screenName(fragment.getClass()), TYPE_CREATED);
    }

    /**
     * @param activity that got stopped.
     * @see android.app.Application.ActivityLifecycleCallbacks#onActivityStopped(Activity)
     */
    static UserComEvent stopped(final Activity activity) {
        return new ScreenEvent(Processor.screenName(activity.getClass()), TYPE_STOPPED);
    }

    /**
     * @param fragment that got stopped.
     */
    static UserComEvent stopped(final Fragment fragment) {
        return new ScreenEvent(Processor.screenName(fragment.getClass()), TYPE_STOPPED);
    }

    /**
     * @param activity that got started; its intent extras may be tracked as arguments.
     * @see android.app.Application.ActivityLifecycleCallbacks#onActivityStarted(Activity)
     */
    static UserComEvent started(final Activity activity) {
        // getExtras() may be null, for example when the intent has no extras; the helpers below
        // check for that.
        return started(activity.getClass(), activity.getIntent().getExtras());
    }

    /**
     * @param fragment that got started; its arguments may be tracked.
     */
    static UserComEvent started(final Fragment fragment) {
        return started(fragment.getClass(), fragment.getArguments());
    }

    private static UserComEvent started(final Class screenClass, final Bundle arguments) {
        final Map<String, String> argumentsMap = new HashMap<>();
        // Without @TrackArguments the map stays empty and the event has only the name and type.
        if (Processor.shouldTrackArguments(screenClass)) {
            final Set<String> processedKeys = Processor.getArgumentKeysToTrack(screenClass);
            // ALL in the key set takes precedence: every bundle key is copied and the other listed
            // keys are ignored.
            if (processedKeys.contains(TrackArguments.ALL)) {
                addAll(arguments, argumentsMap);
            } else {
                addContaining(arguments, argumentsMap, processedKeys);
            }
        }
        return new ScreenEvent(Processor.screenName(screenClass), TYPE_STARTED).with(argumentsMap);
    }

    private static void addAll(final Bundle arguments, final Map<String, String> argumentsMap) {
        if (arguments != null && arguments.keySet() != null) {
            final Set<String> keySet = arguments.keySet();
            for (final String key : keySet) {
                final Object passedArgument = arguments.get(key);
                Log.d(TAG, "addAll: " + key + ": " + passedArgument);
                // Values are stored via toString(), and a null value becomes an empty string.
                argumentsMap.put(key, passedArgument != null ? passedArgument.toString() : "");
            }
        }
    }

    private static void addContaining(final Bundle arguments, final Map<String, String> argumentsMap, final Set<String> processedKeys) {
        // With no bundle nothing is added, not even empty entries for the requested keys.
        if (arguments != null && arguments.keySet() != null) {
            for (final String key : processedKeys) {
                final Object passedArgument = arguments.get(key);
                Log.d(TAG, "addContaining: " + key + ": " + passedArgument);
                // Each requested key is added even if the bundle lacks it; e.g. keys {id, q} with
                // a bundle holding only id=5 give id="5" and q="".
                argumentsMap.put(key, passedArgument != null ? passedArgument.toString() : "");
            }
        }
    }
}
