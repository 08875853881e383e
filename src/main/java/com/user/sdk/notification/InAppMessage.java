/*
 * Holds the parts of one in-app message and shows it: display builds the view that matches the
 * kind and posts its show call to the main looper, so display may be called from any thread.
 */
package com.user.sdk.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.user.sdk.view.InAppMessageView;
import com.user.sdk.view.UserComDialogView;

class InAppMessage {

    private final String id;
    private final Kind kind;
    private final String title;
    private final String message;
    private final String actionBtn;
    @Nullable
    private final String actionUrl;

    InAppMessage(String id, Kind kind, String title, String message, String actionBtn, @Nullable String actionUrl) {
        this.id = id;
        this.kind = kind;
        this.title = title;
        this.message = message;
        this.actionBtn = actionBtn;
        this.actionUrl = actionUrl;
    }

    enum Kind {
        DIALOG
    }

    void display(Context context) {
        final InAppMessageView view;
        if (kind == Kind.DIALOG) {
            view = new UserComDialogView(context, id, title, message, actionBtn, actionUrl);
        } else {
            // Kind has only DIALOG, so this branch is never taken; the posted task skips a null
            // view.
            view = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (view != null) view.show();
        });
    }

}
