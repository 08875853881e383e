package com.user.sdk.notification;

import android.support.annotation.Nullable;

import java.util.Map;

/**
 * The type and id of a push message sent by the SDK's back end.
 */
class UserComNotification {

    private static final String TYPE_KEY = "type";
    private static final String ID_KEY = "id";

    private final int type;
    private final String id;

    private UserComNotification(int type, String id) {
        this.type = type;
        this.id = id;
    }

    /**
     * @return null when the data carries no number under "type": the message is not ours.
     */
    @Nullable
    static UserComNotification create(Map<String, String> data) {
        try {
            return new UserComNotification(Integer.parseInt(data.get(TYPE_KEY)), data.get(ID_KEY));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    int getType() {
        return type;
    }

    String getId() {
        return id;
    }
}
