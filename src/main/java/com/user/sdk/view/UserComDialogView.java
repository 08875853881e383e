/*
 * Shows the in-app message by passing its stored fields to InAppActivity's launch intent and
 * starting that activity.
 */
package com.user.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.user.sdk.presentation.InAppActivity;

public class UserComDialogView extends InAppMessageView {

    public UserComDialogView(Context context, String id, String title, String message, String actionBtn, @Nullable String actionUrl) {
        super(context, id, title, message, actionBtn, actionUrl);
    }

    @Override
    public void show() {
        final Intent intent = InAppActivity.newInstance(context, id, title, message, actionBtn, actionUrl);
        // Needed because the context may not be an Activity, and Android rejects starting an
        // activity from such a context without this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
