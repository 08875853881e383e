package com.user.sdk.events.predefined;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device is rooted: a build signed with test keys, or an su binary in a system folder.
 */
final class RootChecker {

	private static final String[] SU_PATHS = {
			"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su",
			"/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"
	};

	private RootChecker() {
	}

	static boolean isDeviceRooted() {
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
