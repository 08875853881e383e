/*
 * Base for events that need a Context: it stores the one passed in for subclasses to query.
 */
package com.user.sdk.events.predefined;

import android.content.Context;

import com.user.sdk.events.UserComEvent;

/**
 * Events that need a {@link Context} should extend this class.
 */
abstract class ContextEvent implements UserComEvent {

	protected final Context context;

	ContextEvent(Context context) {
		this.context = context;
	}

}
