/*
 * Turns screen lifecycle changes into ScreenEvents sent through the EventManager, in one of two
 * modes fixed at construction. With trackAllActivities the constructor registers application-wide
 * activity callbacks, and track(FragmentActivity) then only logs a warning so no activity is
 * reported twice; otherwise each activity or fragment passed to track gets its own lifecycle
 * observer. Fragments are observed individually in either mode. Only create, start and stop are
 * reported; resume, pause, save-state and destroy are ignored.
 */
package com.user.sdk.events;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

/**
 * Sdk that knows to track {@link Activity} & {@link Fragment} classes.
 * <p>
 * If all activities are tracked, {@link Application#registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks)}
 * is used; otherwise single {@link FragmentActivity} or {@link Fragment} instances are observed via their {@link Lifecycle}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ScreenTracker {

    private static final String TAG = ScreenTracker.class.getSimpleName();

    private final EventManager eventManager;
    /**
     * Decides both whether the constructor registered global callbacks and whether
     * track(FragmentActivity) may add an observer, so the two must agree.
     */
    private final boolean trackAllActivities;

    public ScreenTracker(final Application application, final EventManager eventManager, final boolean trackAllActivities) {
        this.eventManager = eventManager;
        this.trackAllActivities = trackAllActivities;
        if (trackAllActivities) {
            // These callbacks fire for every activity in the application; nothing in this class
            // unregisters them.
            application.registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
                    eventManager.sendEvent(ScreenEvent.created(activity));
                }

                @Override
                public void onActivityStarted(final Activity activity) {
                    eventManager.sendEvent(ScreenEvent.started(activity));
                }

                @Override
                public void onActivityStopped(final Activity activity) {
                    eventManager.sendEvent(ScreenEvent.stopped(activity));
                }
            });
        }
    }

    public void track(final FragmentActivity activity) {
        if (trackAllActivities) {
            // Returns without observing to avoid duplicate events, since the global callbacks
            // already report this activity.
            Log.w(TAG, "You tried to track " + activity.getClass().getSimpleName()
                + " but you already set .trackAllActivities(true)!");
        } else {
            // An observer added after the activity has already reached CREATED or STARTED is still
            // sent the events it missed as the lifecycle brings it up to the current state, so
            // calling track late still reports created and started.
            activity.getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
                void onActivityCreated() {
                    Log.d(TAG, "onActivityCreated: " + activity.getClass().getSimpleName());
                    eventManager.sendEvent(ScreenEvent.created(activity));
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_START)
                void onActivityStarted() {
                    Log.d(TAG, "onActivityStarted: " + activity.getClass().getSimpleName());
                    eventManager.sendEvent(ScreenEvent.started(activity));
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
                void onActivityStopped() {
                    Log.d(TAG, "onActivityStopped: " + activity.getClass().getSimpleName());
                    eventManager.sendEvent(ScreenEvent.stopped(activity));
                }
            });
        }
    }

    public void track(final Fragment fragment) {
        // No trackAllActivities check here: fragment events are sent in either mode, and calling
        // track twice on one fragment adds two observers and doubles its events.
        fragment.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
            void onFragmentCreated() {
                eventManager.sendEvent(ScreenEvent.created(fragment));
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            void onFragmentStarted() {
                eventManager.sendEvent(ScreenEvent.started(fragment));
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            void onFragmentStopped() {
                eventManager.sendEvent(ScreenEvent.stopped(fragment));
            }
        });
    }

    /**
     * Gives no-op bodies for all seven callbacks so the anonymous subclass in the constructor only
     * overrides the three it reports.
     */
    private abstract class SimpleActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) { /* no-op */ }

        @Override
        public void onActivityStarted(final Activity activity) { /* no-op */ }

        @Override
        public void onActivityResumed(final Activity activity) { /* no-op */ }

        @Override
        public void onActivityPaused(final Activity activity) { /* no-op */ }

        @Override
        public void onActivityStopped(final Activity activity) { /* no-op */ }

        @Override
        public void onActivitySaveInstanceState(final Activity activity, final Bundle outState) { /* no-op */ }

        @Override
        public void onActivityDestroyed(final Activity activity) { /* no-op */ }
    }
}
