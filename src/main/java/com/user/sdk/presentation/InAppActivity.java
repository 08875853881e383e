/*
 * Shows a pushed in-app message as a dialog over an otherwise empty activity. Callers build the
 * launch Intent with newInstance; onCreate reads the extras back, reports an opened event and
 * shows the dialog, and dismissing it finishes the activity. The positive button, when a link
 * exists, reports a click and opens the link in Custom Tabs or a plain browser, following the
 * SDK's InAppLinksConfig.
 */
package com.user.sdk.presentation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.user.sdk.R;
import com.user.sdk.UserCom;
import com.user.sdk.events.InAppEvent;

import java.util.List;

public class InAppActivity extends FragmentActivity {

    private static final String TAG = InAppActivity.class.getSimpleName();

    private static final String CUSTOM_TABS_SERVICE_ACTION = "android.support.customtabs.action.CustomTabsService";

    private static final String EXTRA_ID = "extraId";
    private static final String EXTRA_TITLE = "extraTitle";
    private static final String EXTRA_MESSAGE = "extraMessage";
    private static final String EXTRA_BTN_NAME = "extraBtnName";
    private static final String EXTRA_BTN_URL = "extraBtnUrl";

    public static Intent newInstance(@NonNull final Context context,
                                     @NonNull final String id,
                                     @NonNull final String title,
                                     @NonNull final String message,
                                     @NonNull final String btnName,
                                     @Nullable final String btnUrl) {
        final Intent intent = new Intent(context, InAppActivity.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_BTN_NAME, btnName);
        // The URL extra is added only when present, so getExtraBtnUrl returns null for a message
        // without a link and the dialog drops its link behaviour.
        if (btnUrl != null) {
            intent.putExtra(EXTRA_BTN_URL, btnUrl);
        }
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The opened event is sent before the dialog is built, once per message: not again when
        // the activity is recreated with saved state, e.g. after a rotation.
        if (savedInstanceState == null) {
            UserCom.getInstance().sendEvent(InAppEvent.opened(getExtraId()));
        }
        final String extraBtnUrl = getExtraBtnUrl();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.User_com_InApp_Dialog)
                .setTitle(getExtraTitle())
                .setMessage(getExtraMessage())
                .setPositiveButton(getExtraBtnName(), (dialog, which) -> {
                    // Without a URL the positive button does nothing beyond the dialog's default
                    // dismissal, which then finishes the activity.
                    if (extraBtnUrl != null) {
                        UserCom.getInstance().sendEvent(InAppEvent.clicked(getExtraId()));
                        openBrowser(extraBtnUrl);
                    }
                })
                .setOnDismissListener(dialog -> InAppActivity.this.finish());
        // A cancel button appears only alongside a link, so a message without a link shows a
        // single button.
        if (extraBtnUrl != null) {
            builder.setNegativeButton(R.string.user_com_in_app_message_cancel_button, null);
        }
        builder.show();
    }

    private void openBrowser(@NonNull String linkUrl) {
        Uri uri = Uri.parse(linkUrl);
        UserCom.InAppLinksConfig config = UserCom.getInstance().getInAppLinksConfig();
        // Custom Tabs are used only when the config asks for them and some installed app offers
        // the Custom Tabs service; otherwise an ACTION_VIEW intent is tried.
        if (config.shouldOpenLinksInChromeCustomTabs() && isChromeCustomTabsSupported()) {
            CustomTabsIntent customTabsIntent = config.getCustomTabsBuilder().build();
            customTabsIntent.launchUrl(this, uri);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // resolveActivity guards startActivity, which would throw ActivityNotFoundException
            // when nothing can view the URI.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Log.w(TAG, "No browser Intent available!");
            }
        }
    }

    private boolean isChromeCustomTabsSupported() {
        // Any package exporting a service for this action counts, not only Chrome.
        final Intent serviceIntent = new Intent(CUSTOM_TABS_SERVICE_ACTION);
        final List<ResolveInfo> resolveInfoList =
                getPackageManager().queryIntentServices(serviceIntent, 0);
        return resolveInfoList != null && !resolveInfoList.isEmpty();
    }

    /**
     * The NonNull getters rely on newInstance having set these extras; an Intent built elsewhere
     * may return null.
     */
    @NonNull
    private String getExtraId() {
        return getIntent().getStringExtra(EXTRA_ID);
    }

    @NonNull
    private String getExtraTitle() {
        return getIntent().getStringExtra(EXTRA_TITLE);
    }

    @NonNull
    private String getExtraMessage() {
        return getIntent().getStringExtra(EXTRA_MESSAGE);
    }

    @NonNull
    private String getExtraBtnName() {
        return getIntent().getStringExtra(EXTRA_BTN_NAME);
    }

    @Nullable
    private String getExtraBtnUrl() {
        return getIntent().getStringExtra(EXTRA_BTN_URL);
    }

}
