/*
 * Collects device facts once, in field initializers at construction, and flattens them by
 * reflection so each declared field name becomes a map key, such as "sdk", "isRoot" or "fcm_key".
 * Renaming, adding or removing a field therefore changes the payload directly.
 */
package com.user.sdk.events.predefined;

import android.os.Build;
import android.support.annotation.RestrictTo;

import com.user.sdk.events.UserComEvent;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Device details: OS version, SDK level, device, model, manufacturer,
 * root state and the FCM token. Every declared field is sent as a key.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class DeviceInformation implements UserComEvent {

	private final String version =
			System.getProperty("os.version") + " (" + Build.VERSION.INCREMENTAL + ")";
	private final int sdk = Build.VERSION.SDK_INT;
	private final String device = Build.DEVICE;
	private final String model = Build.MODEL + " (" + Build.PRODUCT + ")";
	private final String manufacturer = Build.MANUFACTURER;
	private final boolean isRoot = RootChecker.isDeviceRooted();
	private final String fcm_key;



	public DeviceInformation(String fcmToken) {
		this.fcm_key = fcmToken;
	}

	@Override
	public Map<String, Object> toFlat() {
		final HashMap<String, Object> flattenKeys = new HashMap<>();
		// Static fields declared here would be sent as well; a field whose read throws
		// IllegalAccessException is only logged and left out.
		for (Field f : DeviceInformation.class.getDeclaredFields()) {
			try {
				flattenKeys.put(f.getName(), f.get(this));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return flattenKeys;
	}
}
