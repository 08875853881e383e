package com.user.sdk.events;

import android.support.annotation.RestrictTo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit's interface that interacts with remote server.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface EventsApi {

    /**
     * Method sends all events, called from {@link EventsControllerImpl}.
     *
     * @param endpoint    all observed events are sent to a certain endpoint depending on the event type.
     * @param event       JSON representation of object.
     * @param userKey unique user's secret key.
     */
    @POST
    Call<EventResponse> sendEvent(@Url String endpoint,
                                  @Body TargetEvent event,
                                  @Header("X-User-Key") String userKey);
}
