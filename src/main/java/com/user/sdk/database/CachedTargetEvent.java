/*
 * Pairs a stored TargetEvent with the EventType that picks its endpoint, so a resent event goes
 * back to the same endpoint it was first meant for.
 */
package com.user.sdk.database;

import android.support.annotation.RestrictTo;

import com.user.sdk.events.TargetEvent;

/**
 * Value object representing {@link TargetEvent} that was stored before.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CachedTargetEvent {
    private final TargetEvent targetEvent;
    private final EventType type;

    public CachedTargetEvent(final TargetEvent targetEvent, final EventType type) {
        this.targetEvent = targetEvent;
        this.type = type;
    }

    public TargetEvent getTargetEvent() {
        return targetEvent;
    }

    /**
     * A type that reads back as null falls back to DEFAULT.
     */
    public EventType getType() {
        return type != null ? type : EventType.DEFAULT;
    }
}
