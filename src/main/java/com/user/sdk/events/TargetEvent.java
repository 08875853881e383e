/*
 * Wraps a UserComEvent into a Gson payload: the constructor copies its flat map, takes its name
 * from Processor and stamps the current UTC time, and all three stay fixed once built. The name
 * serializes under "event", while data and timestamp keep their field names.
 */
package com.user.sdk.events;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/**
 * This class is a generic event structure ready to
 * be served as a JSON payload
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class TargetEvent {

	public static final String TAG = TargetEvent.class.getSimpleName();

	private final Map<String, Object> data;

	@SerializedName(value = "event")
	private final String eventName;

	private final String timestamp;

	@SuppressLint("SimpleDateFormat")
	TargetEvent(UserComEvent event) {
		TimeZone tz = TimeZone.getTimeZone("UTC");
		// Seconds are followed by the literal text ".0Z" rather than real milliseconds, so the
		// zone must be UTC for that suffix to hold.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.'0Z'");
		df.setTimeZone(tz);

		data = event.toFlat();
		eventName = Processor.eventName(event);
		timestamp = df.format(new Date());
	}

	public String getTimestamp() {
		return timestamp;
	}

	Map<String, Object> getData() {
		return data;
	}

	@NonNull
	@Override
	public String toString() {
		return "TargetEvent{" +
				"data=" + data +
				", eventName='" + eventName + '\'' +
				", timestamp='" + timestamp + '\'' +
				'}';
	}

}
