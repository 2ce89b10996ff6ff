package com.seltevan.fr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.seltevan.fr.activities.LoginActivity;
import com.seltevan.fr.activities.MainActivity;
import com.seltevan.fr.managers.RealmManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import ceservice.CeServer;

/**
 * Runs the app from its launcher against the stand-in CE web service, started for each test
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String MARIE = "marie.durand@example.fr";
    protected static final String MARIE_PASSWORD = "Marie-2025";

    protected CeServer server;

    @Before
    public void startServer() throws Exception {
        server = CeServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
        // The stand-in store lives as long as the test JVM's sandbox: empty it for the next test
        RealmManager.deleteAllRealm();
    }

    /**
     * Runs the main looper until the condition holds (replies and AsyncTasks come back on it)
     */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Waits for the activity to start another one, and returns that intent
     */
    protected static Intent nextStarted(final Activity activity) {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Waits for a new dialog and returns its message
     */
    protected static String dialogMessage() {
        final AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected LoginActivity fillLogin(String idCe, String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.id_ce, idCe);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /**
     * Logs in on the login screen, then opens the main screen it starts
     */
    protected MainActivity logIn(String email, String password) {
        Intent next = nextStarted(fillLogin(server.url(), email, password));
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }
}
