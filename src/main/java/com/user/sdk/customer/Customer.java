package com.user.sdk.customer;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's customer, identified with {@link com.user.sdk.UserCom#register(Customer)}.
 * <p>
 * The field names match the keys of {@link #toFlat()}, so Gson reads that flat map back as a Customer.
 */
public class Customer {
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";

    @SerializedName(KEY_USER_ID)
    private final String userId;
    @SerializedName(KEY_EMAIL)
    private final String email;
    @SerializedName(KEY_FIRST_NAME)
    private final String firstName;
    @SerializedName(KEY_LAST_NAME)
    private final String lastName;

    public Customer(final String userId, final String email, final String firstName, final String lastName) {
        this.userId = userId;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public Map<String, Object> toFlat() {
        final Map<String, Object> data = new HashMap<>();
        data.put(KEY_USER_ID, userId);
        data.put(KEY_EMAIL, email);
        data.put(KEY_FIRST_NAME, firstName);
        data.put(KEY_LAST_NAME, lastName);
        return data;
    }
}
