/*
 * A custom event named "logout" through its @Event annotation, whose only data is the flag
 * logout=true.
 */
package com.user.sdk.events;

import android.support.annotation.RestrictTo;

import java.util.HashMap;
import java.util.Map;

@Event(name = "logout")
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class LogoutEvent implements UserComEvent {

    @Override
    public Map<String, Object> toFlat() {
        final Map<String, Object> data = new HashMap<>();
        data.put("logout", true);
        return data;
    }
}
