package com.user.sdk.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

/**
 * Library-internal base with a package-private constructor, so only subclasses in this package can
 * be built. All fields are final and set once.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class InAppMessageView {

    final Context context;
    final String id, title, message,actionBtn;
    @Nullable
    final String actionUrl;

    /**
     * Construct user abstract implementation of an in-app message
     *
     * @param context    the context used to show the iam.
     * @param id         control id.
     * @param title      iam title.
     * @param message    main text shown by iam.
     * @param actionBtn  title of the action button.
     * @param actionUrl Optional CTA url.
     */
    InAppMessageView(final Context context,
                     final String id,
                     final String title,
                     final String message,
                     final String actionBtn,
                     @Nullable final String actionUrl) {
        this.context = context;
        this.id = id;
        this.title = title;
        this.message = message;
        this.actionBtn = actionBtn;
        this.actionUrl = actionUrl;
    }

    /**
     * Each subclass decides how the message is presented; this base class only holds its fields.
     */
    public abstract void show();


}
