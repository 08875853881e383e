/*
 * Routes incoming push data to the SDK's presentation: addMessage parses the map into a
 * UserComNotification and, for type 4 only, shows an in-app dialog when the app's process is in
 * the foreground. Other types, and in-app messages arriving in the background, are dropped.
 * Instances come from getInstance, a lazily created singleton whose constructor records itself.
 */
package com.user.sdk.notification;

import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.RestrictTo;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Objects;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class NotificationHandler {

    private static final String TITLE_KEY = "title";
    private static final String MESSAGE_KEY = "message";
    private static final String ACTION_BTN_KEY = "action_button_title";
    private static final String ACTION_URL_KEY = "action_button_link";

    private static NotificationHandler instance = null;
    private static final String TAG = NotificationHandler.class.getCanonicalName();

    private NotificationHandler() {
        Log.d(TAG, "NotificationHandler: new instance");
        instance = this;
    }

    @SuppressWarnings("WeakerAccess")
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static NotificationHandler getInstance() {
        return instance == null
                ? new NotificationHandler()
                : instance;
    }

    public void addMessage(Context applicationContext, Map<String, String> data) {
        // requireNonNull throws NullPointerException if create returns null, so unparseable data
        // stops here before any dispatch.
        UserComNotification notification = Objects.requireNonNull(UserComNotification.create(data));
        Log.d(TAG, "addMessage: notification type: " + notification.getType());
        switch (notification.getType()) {
            // in-app message
            case 4:
                if (isAppInForeground(applicationContext)) {
                    showInAppMessage(notification.getId(), data, applicationContext);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each value comes straight from the push map; a missing key yields null, and only the action
     * link is declared optional by InAppMessage.
     */
    private void showInAppMessage(final String id, final Map<String, String> data, Context applicationContext) {
        InAppMessage inAppMessage = new InAppMessage(id, InAppMessage.Kind.DIALOG,
                data.get(TITLE_KEY),
                data.get(MESSAGE_KEY),
                data.get(ACTION_BTN_KEY),
                data.get(ACTION_URL_KEY)
        );
        inAppMessage.display(applicationContext);
    }

    private boolean isAppInForeground(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and treating that as background keeps the
        // message from being shown.
        if (processInfos == null) {
            return false;
        }

        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // Matching the package name counts only the main process; one named, for example,
                // "pkg:remote" does not make the app foreground.
                if (processInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

}
