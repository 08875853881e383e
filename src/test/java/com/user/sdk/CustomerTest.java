/*
 * Checks registration against the mock back end: the request's path, headers and flat body. A
 * returned key of uk-1 must tag later events, also after the SDK is rebuilt, and a 202 answer must
 * store nothing. Logout must send a logout event under the old key, then clear the key, the
 * customer and the queued events.
 */
package com.user.sdk;

import com.google.gson.JsonObject;
import com.user.sdk.customer.Customer;
import com.user.sdk.events.NotificationEvent;

import org.junit.Test;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CustomerTest extends ServerTest {

    private final Customer customer = new Customer("u-7", "ann@example.com", "Ann", "Lee");

    /**
     * Registers the customer and waits until the answer is saved.
     */
    private UserCom registered() throws InterruptedException {
        final UserCom userCom = builder().build();
        userCom.register(customer);
        final RecordedRequest request = next();
        assertEquals("/api/sdk/v1/register/", request.getPath());
        assertEquals("api-key", request.getHeader("Authorization"));
        assertEquals("sender-1", request.getHeader("X-Sender-Id"));
        final JsonObject body = body(request);
        assertEquals("u-7", body.get("user_id").getAsString());
        assertEquals("ann@example.com", body.get("email").getAsString());
        assertEquals("Ann", body.get("first_name").getAsString());
        assertEquals("Lee", body.get("last_name").getAsString());
        // register's callback runs on an OkHttp thread, so the test polls until the saved
        // customer's flat map equals the one that was sent.
        await(() -> customer.toFlat().equals(repository.retrieveCustomer().toFlat()));
        return userCom;
    }

    @Test
    public void registeredKeyIsCarriedByLaterEventsAlsoAfterRestart() throws Exception {
        registered().sendEvent(NotificationEvent.clicked("d1"));
        assertEquals("uk-1", next().getHeader("X-User-Key"));

        // A fresh build stands in for a restart: the key can now come only from the repository.
        builder().build().sendEvent(NotificationEvent.clicked("d2"));
        assertEquals("uk-1", next().getHeader("X-User-Key"));
    }

    @Test
    public void registerAnsweredOtherThanOkOrCreatedSavesNothing() throws Exception {
        responseCode = 202;
        builder().build().register(customer);
        next();
        // A non-success answer changes nothing, so there is no state to poll for; the pause gives
        // the callback time to run first.
        Thread.sleep(500);
        assertEquals("", repository.getUserKey());
        // An empty repository yields a customer whose four fields are all null.
        assertEquals(new Customer(null, null, null, null).toFlat(), repository.retrieveCustomer().toFlat());
    }

    @Test
    public void logoutSendsLogoutAndForgetsTheCustomer() throws Exception {
        final UserCom userCom = registered();
        // A 500 answer leaves the next event queued, so the test can show that logout clears it.
        responseCode = 500;
        userCom.sendEvent(NotificationEvent.clicked("d1"));
        next();
        await(() -> !repository.retrieveEvents().isEmpty());
        responseCode = 201;

        userCom.logout();
        final RecordedRequest logout = next();
        assertEquals("logout", body(logout).get("event").getAsString());
        assertEquals("uk-1", logout.getHeader("X-User-Key"));
        assertTrue(repository.retrieveEvents().isEmpty());
        assertEquals("", repository.getUserKey());
        assertEquals(new Customer(null, null, null, null).toFlat(), repository.retrieveCustomer().toFlat());

        userCom.sendEvent(NotificationEvent.clicked("d2"));
        assertEquals("", next().getHeader("X-User-Key"));
    }
}
