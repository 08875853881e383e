/*
 * Reads runtime annotations off event and screen classes to find the names and argument keys those
 * events report. Each method checks only annotations declared directly on the given class, so one
 * placed on a superclass is not seen, and falls back to the class's simple name, or to nothing
 * tracked, when the annotation is absent.
 */
package com.user.sdk.events;

import java.lang.annotation.Annotation;
import java.util.HashSet;
import java.util.Set;

/**
 * Group of utility functions reading event and screen annotations.
 */
class Processor {

    static <T extends UserComEvent> String eventName(final T event) {
        final Annotation[] annotations = event.getClass().getDeclaredAnnotations();
        for (final Annotation annotation : annotations) {
            if (annotation instanceof Event) {
                final Event eventName = (Event) annotation;
                return eventName.name();
            }
        }
        // For example a class MyEvent without @Event is reported as "MyEvent".
        return event.getClass().getSimpleName();
    }

    static String screenName(final Class screenClass) {
        final Annotation[] annotations = screenClass.getDeclaredAnnotations();
        for (final Annotation annotation : annotations) {
            if (annotation instanceof ScreenName) {
                final ScreenName screenName = (ScreenName) annotation;
                return screenName.name();
            }
        }
        return screenClass.getSimpleName();
    }

    /**
     * Presence alone decides here; the listed arguments are read separately by
     * getArgumentKeysToTrack.
     */
    static boolean shouldTrackArguments(final Class screenClass) {
        final Annotation[] annotations = screenClass.getDeclaredAnnotations();
        for (final Annotation annotation : annotations) {
            if (annotation instanceof TrackArguments) {
                return true;
            }
        }
        return false;
    }

    static Set<String> getArgumentKeysToTrack(final Class screenClass) {
        final Set<String> processedKeys = new HashSet<>();

        final Annotation[] annotations = screenClass.getDeclaredAnnotations();
        for (final Annotation annotation : annotations) {
            if (annotation instanceof TrackArguments) {
                final TrackArguments trackArguments = (TrackArguments) annotation;
                final String[] argumentKeys = trackArguments.arguments();
                for (final String key : argumentKeys) {
                    // Null entries in the arguments array are dropped, and duplicates collapse
                    // because the result is a set.
                    if (key != null) {
                        processedKeys.add(key);
                    }
                }
            }
        }
        return processedKeys;
    }
}
