/*
 * Creates the Retrofit interfaces, each with its own OkHttp client that adds auth headers to every
 * request. Gson converts request and response bodies. Only the register API also sends the sender
 * id.
 */
package com.user.sdk.network;

import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.user.sdk.customer.RegisterApi;
import com.user.sdk.events.EventsApi;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit APIs on the back end's base URL. Every request carries the server key; the user
 * key travels per call in {@link EventsApi}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class NetworkBuilderImpl implements NetworkBuilder {

	private static final String HEADER_AUTHORIZATION = "Authorization";
	private static final String HEADER_SENDER_ID = "X-Sender-Id";

	private final String baseUrl;

	public NetworkBuilderImpl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	@Override
	public RegisterApi buildRegisterApi(String serverKey, String senderId) {
		return retrofit(serverKey, senderId).create(RegisterApi.class);
	}

	@Override
	public EventsApi buildEventsApi(String serverKey, String userId) {
		// Passing null leaves the X-Sender-Id header out of event requests.
		return retrofit(serverKey, null).create(EventsApi.class);
	}

	private Retrofit retrofit(final String serverKey, @Nullable final String senderId) {
		final OkHttpClient client = new OkHttpClient.Builder()
				.addInterceptor(chain -> {
					// header replaces any existing value of that name rather than adding a second
					// one.
					final Request.Builder request = chain.request().newBuilder()
							.header(HEADER_AUTHORIZATION, serverKey);
					if (senderId != null) {
						request.header(HEADER_SENDER_ID, senderId);
					}
					return chain.proceed(request.build());
				})
				.build();
		return new Retrofit.Builder()
				.baseUrl(baseUrl)
				.client(client)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
	}
}
