/*
 * Robolectric tests of the account flow, driven through the real screens against the CE service
 * that AppTestBase starts for each test. They cover what the launcher shows with and without a
 * stored user, logging in, subscribing, registering the push token, logging out, and the error
 * dialogs. Each test begins with an empty store, because AppTestBase clears it after every test.
 * The assertions read back the Realm user, the hashed password in shared preferences, and what the
 * server recorded, such as request URIs and the token per account.
 */
package com.seltevan.fr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.seltevan.fr.activities.LoginActivity;
import com.seltevan.fr.activities.MainActivity;
import com.seltevan.fr.activities.SubscribeActivity;
import com.seltevan.fr.managers.RealmManager;
import com.seltevan.fr.managers.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, and the account jobs: log in, create an account, push registration, log out
 */
public class AccountTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Starts the activity the manifest names as launcher, as the system would, so the tests follow
     * the app's own choice at start instead of building LoginActivity directly. setup() takes it
     * through create, start and resume.
     */
    private Activity launch() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    @Test
    public void startShowsTheLoginScreen() throws Exception {
        Activity activity = launch();

        assertTrue(activity instanceof LoginActivity);
        assertNotNull(activity.findViewById(R.id.login_button));
        // With no stored user, the launcher stays on its own screen and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void logInStoresTheUserAndAStoredUserGoesStraightToTheHomeScreen() throws Exception {
        MainActivity main = logIn(MARIE, MARIE_PASSWORD);

        assertEquals(MARIE, RealmManager.getUser().getEmail());
        assertEquals("Marie", RealmManager.getUser().getFirstName());
        // Only the MD5 digest of the password is kept locally; it is compared here with the app's
        // own md5 helper.
        assertEquals(SharedPreferencesManager.md5(MARIE_PASSWORD), SharedPreferencesManager.getHashedPassword(context));
        // the password goes in the request body, not in a URL that logs keep
        assertTrue(server.requestUris().stream().noneMatch(uri -> uri.contains(SharedPreferencesManager.md5(MARIE_PASSWORD))));
        assertNotNull(main.findViewById(R.id.image));

        // A second launch, now with a stored user, skips the login screen and starts MainActivity
        // at once.
        Intent next = shadowOf(launch()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aPasswordWhoseDigestHasBytesBelowSixteenLogsIn() {
        // The server accepts this login only if the app's digest of the password matches its own.
        // Per the method name, this digest has bytes below 16, which need a leading zero to fill
        // two hex digits.
        LoginActivity login = fillLogin(server.url(), "lucas.bernard@example.fr", "Lucas-2025");

        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void subscribeLogsTheNewAccountIn() {
        Activity subscribe = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        type(subscribe, R.id.id_ce, server.url());
        type(subscribe, R.id.first_name, "Léa");
        type(subscribe, R.id.last_name, "Garnier");
        type(subscribe, R.id.email, "lea.garnier@example.fr");
        type(subscribe, R.id.password, "Lea-2026");
        subscribe.findViewById(R.id.subscribe_button).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted(subscribe).getComponent().getClassName());
        assertEquals("Garnier", RealmManager.getUser().getLastName());
        assertTrue(server.requestUris().stream().noneMatch(uri -> uri.contains(SharedPreferencesManager.md5("Lea-2026"))));
        // the new account logs in with its password
        RealmManager.deleteAllRealm();
        assertEquals(MainActivity.class.getName(),
                nextStarted(fillLogin(server.url(), "lea.garnier@example.fr", "Lea-2026")).getComponent().getClassName());
    }

    @Test
    public void theRegistrationIdReachesTheServerAsToken() {
        // Waits for the asynchronous push registration to store its id, so the login below has a
        // token to send.
        waitUntil(() -> SharedPreferencesManager.getRegistrationId(context) != null);

        logIn(MARIE, MARIE_PASSWORD);

        assertEquals(SharedPreferencesManager.getRegistrationId(context), server.tokenOf(MARIE));
    }

    @Test
    public void logOutEmptiesTheStoreAndShowsTheLoginScreen() {
        waitUntil(() -> SharedPreferencesManager.getRegistrationId(context) != null);
        MainActivity main = logIn(MARIE, MARIE_PASSWORD);
        // The token is present beforehand, so its absence at the end is caused by the logout.
        assertNotNull(server.tokenOf(MARIE));

        shadowOf(main).clickMenuItem(R.id.action_logout);

        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertNull(RealmManager.getUser());
        assertNull(SharedPreferencesManager.getHashedPassword(context));
        assertTrue(main.isFinishing());
        // the service no longer pushes to this device for the account
        assertNull(server.tokenOf(MARIE));
    }

    @Test
    public void logOutWorksWhenTheServerIsDown() {
        MainActivity main = logIn(MARIE, MARIE_PASSWORD);
        // With the server stopped, logout must still clear local state and return to the login
        // screen.
        server.stop();

        shadowOf(main).clickMenuItem(R.id.action_logout);

        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertNull(RealmManager.getUser());
    }

    @Test
    public void loginErrorsAreShown() {
        assertLoginFails(MARIE, "wrong", R.string.bad_password);
        assertLoginFails("nobody@example.fr", "x", R.string.unknown_account);
        assertLoginFails("julien.petit@example.fr", "Julien-2025", R.string.blacklisted);
        assertLoginFails("chloe.moreau@example.fr", "Chloe-2025", R.string.not_validated);

        // Nothing answers at this URL, so the failure comes from the connection rather than from a
        // server reply.
        LoginActivity login = fillLogin("http://127.0.0.1:1", MARIE, MARIE_PASSWORD);
        assertEquals(context.getString(R.string.bad_url_server_down), dialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void subscribeWithAUsedEmailIsRefused() {
        Activity subscribe = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        type(subscribe, R.id.id_ce, server.url());
        type(subscribe, R.id.email, MARIE);
        type(subscribe, R.id.password, "other");
        subscribe.findViewById(R.id.subscribe_button).performClick();

        assertEquals(context.getString(R.string.email_used), dialogMessage());
        assertNull(RealmManager.getUser());
    }

    private void assertLoginFails(String email, String password, int message) {
        // dialogMessage waits for a dialog other than the latest one, so each of these
        // back-to-back calls reads its own message and not the previous one.
        LoginActivity login = fillLogin(server.url(), email, password);
        assertEquals(context.getString(message), dialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(RealmManager.getUser());
    }
}
