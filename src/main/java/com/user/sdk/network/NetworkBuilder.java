/*
 * Builds the register API from a server key and sender id, and the events API from a server key
 * and user id.
 */
package com.user.sdk.network;

import android.support.annotation.RestrictTo;

import com.user.sdk.customer.RegisterApi;
import com.user.sdk.events.EventsApi;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface NetworkBuilder {

	RegisterApi buildRegisterApi(String serverKey, String senderId);

	EventsApi buildEventsApi(String serverKey, String userId);

}
