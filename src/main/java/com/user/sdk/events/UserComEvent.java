package com.user.sdk.events;

import java.util.Map;

/**
 * All events sent to Target need to implement this.
 */
public interface UserComEvent {

	/**
	 * Called whenever this event needs to be sent to Target.
	 *
	 * @return A flat map of key/value pairs that represent the event.
	 */
	Map<String, Object> toFlat();

}
