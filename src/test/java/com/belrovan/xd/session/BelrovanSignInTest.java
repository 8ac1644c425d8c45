/*
 * Checks sign-in against the test server. Through the login screen, an empty password sends
 * nothing, and a wrong one leaves the screen open with no token. The right password saves the
 * token, fills the Store's user, book list and current book, and opens the main screen. A second
 * test empties the Store after signing in, then loads books with the saved token alone. A third
 * builds calls without running them, to check that GET fields go to the query and that DELETE
 * calls carry a body. Every test starts with a fresh Store and a running server.
 */
package com.belrovan.xd.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.belrovan.xd.TestServer;
import com.belrovan.xd.model.entity.BelrovanAccount;
import com.belrovan.xd.network.client.BelrovanApiClient;
import com.belrovan.xd.store.BelrovanStore;
import com.belrovan.xd.utils.BelrovanPreferenceUtil;
import com.belrovan.xd.view.activity.BelrovanLoginActivity;
import com.belrovan.xd.view.activity.BelrovanMainActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Call;

/** J2 sign-in on the Login screen and J3 the saved token on later requests. */
@RunWith(RobolectricTestRunner.class)
public class BelrovanSignInTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The Store is emptied first, so no user or book is left over from another test.
        SignIn.freshStore();
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void loginWithEmptyWrongAndRightPassword() throws Exception {
        BelrovanLoginActivity login = Robolectric.buildActivity(BelrovanLoginActivity.class).setup().get();
        // The client behind Retrofit is pulled out so the test can watch its connection pool.
        OkHttpClient http = (OkHttpClient) BelrovanApiClient.getRetrofit().callFactory();

        // An empty field sends nothing: no connection to the server is opened within this wait.
        SignIn.type(login, "demo", "  ");
        Thread.sleep(500);
        // No connection after the wait means the blank password produced no request at all.
        assertEquals(0, http.connectionPool().connectionCount());

        // The refused reply has come back once its connection is idle in the pool again.
        SignIn.type(login, "demo", "wrong");
        // One idle connection means the refused reply was read in full and its connection went
        // back to the pool.
        TestServer.await(() -> http.connectionPool().idleConnectionCount() == 1);
        Thread.sleep(200);
        // The short sleep and the idle let the reply's callback, posted to the main thread, run
        // before the checks.
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(BelrovanPreferenceUtil.getToken(app));

        SignIn.type(login, "demo", "demo123");
        // A successful sign-in closes the login screen, so its finishing marks the end of the
        // exchange.
        TestServer.await(login::isFinishing);
        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(BelrovanMainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(BelrovanPreferenceUtil.getToken(app));
        BelrovanStore store = BelrovanStore.getInstance();
        JsonObject user = (JsonObject) store.getUser().getValue();
        assertEquals("演示用户", user.get("nickname").getAsString());
        assertEquals("13800000001", user.get("phone").getAsString());
        assertEquals(2, store.getAccountList().getValue().size());
        // The first of the two books becomes current.
        assertEquals("book_demo_daily", ((BelrovanAccount) store.getCurrentAccount().getValue())._id);
    }

    @Test
    public void savedTokenAuthorisesLaterRequests() {
        SignIn.signIn("alice", "alice123");
        // The app starts again: the Store is empty, the token stays saved.
        SignIn.freshStore();
        BelrovanStore store = BelrovanStore.getInstance();

        store.loadAccountList();
        // The list stays null until the reply arrives, so the test waits for a non-null value.
        TestServer.await(() -> store.getAccountList().getValue() != null);
        List<Object> books = store.getAccountList().getValue();
        assertEquals(2, books.size());
        assertEquals("book_alice_home", ((BelrovanAccount) books.get(0))._id);
        assertEquals("工作账本", ((BelrovanAccount) books.get(1)).name);
    }

    @Test
    public void routesWithFieldsBuildTheirRequests() {
        BelrovanApiClient client = BelrovanApiClient.getInstance();
        Map<String, Object> fields = Collections.singletonMap("_id", "x1");
        // A GET carries no body, so its fields go in the query.
        for (Call<Object> get : Arrays.asList(client.getBookApi().accountDetail(fields),
                client.getBookApi().bookingOut(fields), client.getBookApi().billListByTime(fields),
                client.getBookApi().regularInfo(fields), client.getBookApi().aiList(fields),
                client.getDebtApi().info(fields), client.getRefundApi().refundInfo(fields))) {
            assertEquals("GET", get.request().method());
            // A field sent as a GET shows up as a query parameter of the same name.
            assertEquals("x1", get.request().url().queryParameter("_id"));
        }
        // A DELETE declared with a body sends it.
        for (Call<Object> delete : Arrays.asList(client.getAccountApi().unbindPhone(fields),
                client.getBookApi().deleteCategory(fields), client.getBookApi().deleteChat(fields),
                client.getDebtApi().delete(fields), client.getDebtApi().deleteTransfer(fields),
                client.getRefundApi().refundDelete(fields))) {
            assertEquals("DELETE", delete.request().method());
            // A body is present only because each DELETE route is declared with one.
            assertNotNull(delete.request().body());
        }
    }
}
