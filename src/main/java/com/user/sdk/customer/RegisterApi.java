package com.user.sdk.customer;

import android.support.annotation.RestrictTo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit's interface registering a {@link Customer}; the answer holds the new user key under "user_key".
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface RegisterApi {

    /**
     * @param customer flat map of the customer, see {@link Customer#toFlat()}.
     */
    @POST("api/sdk/v1/register/")
    Call<Map<String, String>> register(@Body Map<String, Object> customer);
}
