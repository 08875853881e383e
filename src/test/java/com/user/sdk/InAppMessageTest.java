/*
 * Drives in-app messages end to end under Robolectric: push data goes to NotificationHandler, the
 * started InAppActivity is created, and its dialog and requests are checked. A type 4 message
 * starts the activity and reports it as opened. With a link it shows two buttons, and the positive
 * one reports a click and views the link. Without a link only one button shows and no click is
 * sent. Type 1 starts nothing, a type 4 message starts nothing when no processes run, and data
 * without a type makes addMessage throw.
 */
package com.user.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.user.sdk.notification.NotificationHandler;
import com.user.sdk.presentation.InAppActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InAppMessageTest extends ServerTest {

    private static final String LINK = "https://example.com/offer";

    private InAppActivity activity;

    /**
     * Builds push data of the given type with id 42, which shows up in the opened and clicked
     * paths.
     */
    private Map<String, String> message(final String type, final String link) {
        final Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("id", "42");
        data.put("title", "Sale");
        data.put("message", "All half price");
        data.put("action_button_title", "Open");
        data.put("action_button_link", link);
        return data;
    }

    /**
     * Hands the push data to the SDK and answers the activity it started, or null.
     */
    private Intent push(final Map<String, String> data) {
        NotificationHandler.getInstance().addMessage(application, data);
        // Runs the work posted to the main thread, so any activity start is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(application).getNextStartedActivity();
    }

    private AlertDialog showDialog(final Intent intent) throws InterruptedException {
        // Creating the activity is enough for it to show the dialog and report the message as
        // opened.
        activity = Robolectric.buildActivity(InAppActivity.class, intent).create().get();
        assertEquals("/api/sdk/v1/in-app-message/42/opened/", next().getPath());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void inAppMessageWithLinkIsShownAndOpensTheLink() throws Exception {
        // Custom Tabs are turned off, so the link must be opened with a plain ACTION_VIEW intent
        // that Robolectric records.
        builder().inAppLinksConfig(new UserCom.InAppLinksConfig(false, new CustomTabsIntent.Builder())).build();
        // Registers a fake browser that resolves the link's VIEW intent, so there is an app to
        // handle it.
        final ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(application.getPackageManager())
            .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)), browser);

        final Intent intent = push(message("4", LINK));
        assertEquals(InAppActivity.class.getName(), intent.getComponent().getClassName());
        final AlertDialog dialog = showDialog(intent);
        assertEquals("Sale", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
        assertEquals("All half price", ((TextView) dialog.findViewById(android.R.id.message)).getText());
        assertEquals("Open", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/api/sdk/v1/in-app-message/42/clicked/", next().getPath());
        final Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(LINK, view.getDataString());
        // The activity finishes once the link has been handed on.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inAppMessageWithoutLinkShowsOneButtonAndSendsNoClick() throws Exception {
        builder().build();
        final AlertDialog dialog = showDialog(push(message("4", null)));
        // With a null link the negative button is hidden, leaving only the positive one.
        assertNotEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits half a second to show that the click sent no request.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void otherTypesAndBackgroundShowNothing() {
        builder().build();
        // Type 1 is not shown as an in-app message, so no activity starts.
        assertNull(push(message("1", LINK)));

        final ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        // With an empty process list, even a type 4 message starts no activity.
        shadowOf(activityManager).setProcesses(Collections.emptyList());
        assertNull(push(message("4", LINK)));
    }

    @Test(expected = NullPointerException.class)
    public void pushDataWithoutTypeIsRefused() {
        // Only "type" is removed from an otherwise complete message, so the expected exception
        // comes from that key alone.
        final Map<String, String> data = message("4", LINK);
        data.remove("type");
        NotificationHandler.getInstance().addMessage(application, data);
    }
}
