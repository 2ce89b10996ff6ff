/*
 * Robolectric tests that log in through MainActivity and drive the news screens, checking what the
 * theme and article lists, the article detail, the rating dialog and push notifications show, and
 * what ends up in the Realm store and on the test base's server. Each test opens the news menu,
 * taps rows found by their title text in whichever RecyclerView sits under R.id.container, and
 * reads views, dialogs, toasts and started intents through Robolectric shadows. Asynchronous work
 * is awaited with waitUntil on a condition, so helpers such as tap, titles and shown first wait
 * for the row, the row count or the fragment they need. One test replaces the service with a local
 * HttpServer that answers 503 on the same port, then starts a new service there to check that a
 * reading report held back meanwhile is sent later.
 */
package com.seltevan.fr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.seltevan.fr.activities.MainActivity;
import com.seltevan.fr.fragments.ArticleDetailFragment;
import com.seltevan.fr.managers.RealmManager;
import com.seltevan.fr.models.Article;
import com.seltevan.fr.models.Theme;
import com.seltevan.fr.utils.GCMListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.DateFormat;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import ceservice.CeServer;

/**
 * The news jobs (issue 5), from the app's start, logged in, against the stand-in CE web service.
 * Native graphics, so that the home image is the real picture the service serves.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest extends AppTestBase {

    /**
     * A second account, used only by the test on ratings the service already holds.
     */
    private static final String LUCAS = "lucas.bernard@example.fr";
    private static final String LUCAS_PASSWORD = "Lucas-2025";
    /**
     * Titles as the service sends them; row matches them with equals against each row's R.id.title
     * text, so accents and case must be exact.
     */
    private static final String COMMITTEE = "Actualités du comité";
    private static final String MEETING = "Assemblée générale annuelle";
    private static final String OPENING_HOURS = "Nouveaux horaires de la permanence";

    // ---- one test a job ----

    @Test
    public void homeShowsTheServiceBackground() throws IOException {
        final MainActivity main = logIn(MARIE, MARIE_PASSWORD);
        // Waiting for the progress view to leave VISIBLE gives the home load time to finish before
        // the stored thumbnail and the shown image are read.
        waitUntil(() -> main.findViewById(R.id.progress).getVisibility() != View.VISIBLE);

        assertTrue(RealmManager.getInfoUI().getThumbBytes().length > 0);
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.image)).getDrawable()).getBitmap();
        // Bitmap.sameAs compares size, pixel configuration and pixels, which needs real decoding
        // on both sides, as NATIVE graphics mode gives; the expected picture is decoded from the
        // file the service serves.
        assertTrue(shown.sameAs(image("stubs/server/files/fond.png")));
    }

    @Test
    public void newsListsThemesThenArticlesThenShowsOne() {
        final MainActivity main = logIn(MARIE, MARIE_PASSWORD);
        // This article is stored before the list opens but is not listed by the service, so after
        // the refresh it must be gone from both the list and the store.
        Article gone = new Article();
        gone.setId(99);
        // Theme 1 is the committee theme: the list shows this one stored row before the server's
        // answer comes.
        gone.setIdTheme(1);
        gone.setTitle("Article retiré");
        RealmManager.writeObjectToRealm(gone);

        shadowOf(main).clickMenuItem(R.id.action_news);
        // titles returns only once the list has exactly three rows, then the comparison checks
        // their order.
        assertEquals(List.of(COMMITTEE, "Loisirs et culture", "Vie sociale"), titles(main, 3));
        tap(main, COMMITTEE);
        // the store at once, then the server's list, without what it no longer lists
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recycler_view_two)).getAdapter().getItemCount());
        assertEquals(List.of(MEETING, OPENING_HOURS), titles(main, 2));
        // getArticle takes the id as text, so the 99 set with setId is looked up as "99".
        assertNull(RealmManager.getArticle("99"));

        tap(main, MEETING);
        View article = shown(main, ArticleDetailFragment.class).getView();
        assertEquals(MEETING, text(article, R.id.title));
        // The expected text uses the medium date format of the default locale, so the check holds
        // whatever locale the JVM runs with; GregorianCalendar months count from 0.
        String date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new GregorianCalendar(2025, 4, 20).getTime());
        assertEquals("Par Marie Durand, le " + date, text(article, R.id.date));
        assertEquals("2 commentaires", text(article, R.id.comments_count));
        // The body reaches the WebView through loadDataWithBaseURL, whose last call the shadow
        // keeps; assertTrue shows the whole HTML if the prefix does not match.
        String html = shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<h2>Assemblée générale</h2>"));
    }

    @Test
    public void openingAnArticleReportsTheReading() {
        MainActivity main = logIn(MARIE, MARIE_PASSWORD);
        openList(main, COMMITTEE);
        tap(main, MEETING);
        // Opening the article queues one pending network item at once, checked before the service
        // has had a chance to answer.
        assertEquals(1, RealmManager.getNetworkPendingItems().size());

        // Each reading is recorded as a string ending in the article id (the meeting is article 1,
        // the opening hours article 2), and the queue must empty once the report is sent.
        waitUntil(() -> server.readings().equals(List.of("1:1")) && RealmManager.getNetworkPendingItems().isEmpty());
    }

    @Test
    public void articleActionsOpenTheirScreens() {
        MainActivity main = logIn(MARIE, MARIE_PASSWORD);
        View article = openArticle(main, COMMITTEE, MEETING);

        // viewed asserts the button is enabled, clicks it and requires an ACTION_VIEW intent, then
        // returns its data URI.
        assertEquals("https://videos.example.org/assemblee-generale-2025", viewed(main, article, R.id.video));
        assertEquals("https://ce-rhone-mecanique.example.org/assemblee-generale", viewed(main, article, R.id.link));
        // A geo URI at 0,0 with the address as query makes a maps app search the address instead
        // of showing a coordinate.
        assertEquals("geo:0,0?q=Salle polyvalente, 12 rue des Lilas, 69003 Lyon", viewed(main, article, R.id.map));

        Intent event = nextAfterClick(main, article, R.id.calendar);
        // ACTION_EDIT on the calendar event item type opens a calendar app's new-event form filled
        // from the extras below.
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        // beginTime and endTime are epoch milliseconds; millis converts in the JVM's default zone,
        // so the app must use that same zone for these to match.
        assertEquals(millis(LocalDateTime.of(2025, 6, 12, 9, 30)), event.getLongExtra("beginTime", 0));
        // the service's times are on 24 hours: 12:30 is past noon
        assertEquals(millis(LocalDateTime.of(2025, 6, 12, 12, 30)), event.getLongExtra("endTime", 0));
        assertEquals(MEETING, event.getStringExtra("title"));
        assertEquals("Salle polyvalente, 12 rue des Lilas, 69003 Lyon", event.getStringExtra("eventLocation"));
    }

    @Test
    public void ratingIsSentThenKeptOnTheArticle() {
        MainActivity main = logIn(MARIE, MARIE_PASSWORD);
        View article = openArticle(main, COMMITTEE, OPENING_HOURS);

        // The checks below run without waiting, so by the time rate returns the confirmation
        // dialog, the stored note of article 2 and the service's record must all hold 4.
        rate(article, 4);
        assertEquals(main.getString(R.string.rated), dialogMessage());
        assertEquals(4f, RealmManager.getArticle("2").getNote(), 0f);
        assertEquals(4L, server.noteOf(MARIE, 2));

        article.findViewById(R.id.rating).performClick();
        // A second tap does not reopen the rating dialog: a toast gives the kept note written as a
        // float followed by /5.
        assertEquals(main.getString(R.string.article_already_rated) + " 4.0/5", ShadowToast.getTextOfLatestToast());

        // leaving the article before the service answers
        rate(openArticle(main, COMMITTEE, MEETING), 3);
        // The note must still reach stored article 1 after the fragment that sent it is popped.
        main.getFragmentManager().popBackStackImmediate();
        waitUntil(() -> RealmManager.getArticle("1").getNote() == 3f);
    }

    @Test
    public void pushMessageOpensItsArticle() {
        logIn(MARIE, MARIE_PASSWORD);
        Notification notification = push("4", "Nouvel article : billetterie cinéma");
        assertEquals("Nouvel article : billetterie cinéma", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent is a PendingIntent; its shadow gives back the wrapped
        // Intent, which must target MainActivity with the article id as the articleID extra.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("4", opened.getStringExtra("articleID"));

        // Building the activity from that intent plays the tap on the notification: it must open
        // the detail of article 4 and leave that article in the store.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        View article = shown(main, ArticleDetailFragment.class).getView();
        assertEquals("Billetterie cinéma à tarif réduit", text(article, R.id.title));
        assertEquals("Billetterie cinéma à tarif réduit", RealmManager.getArticle("4").getTitle());
    }

    // ---- error paths ----

    @Test
    public void badLinkAndBadDateShowErrorsAndEmptyFieldsDisableTheirButtons() {
        MainActivity main = logIn(MARIE, MARIE_PASSWORD);
        View article = openArticle(main, "Loisirs et culture", "Sortie au parc animalier");

        // This article's link and date cannot be used: both buttons stay enabled but each shows an
        // error dialog, the empty video field disables its button, and none of these clicks starts
        // an activity.
        assertEquals(main.getString(R.string.link_error), messageAfterClick(article, R.id.link));
        assertEquals(main.getString(R.string.date_error), messageAfterClick(article, R.id.calendar));
        assertFalse(article.findViewById(R.id.video).isEnabled());
        assertTrue(article.findViewById(R.id.map).isEnabled());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void offlineShowsOnlyTheStoreAndRatingNeedsTheNetwork() {
        final MainActivity main = logIn(MARIE, MARIE_PASSWORD);
        waitUntil(() -> main.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        // A theme and an article with ids the service does not send are stored after the home
        // load, so with the network removed the lists can show only these.
        Theme theme = new Theme();
        theme.setId(7);
        theme.setTitle("Thème gardé");
        RealmManager.writeObjectToRealm(theme);
        Article kept = new Article();
        kept.setId(70);
        kept.setIdTheme(7);
        kept.setTitle("Article gardé");
        RealmManager.writeObjectToRealm(kept);
        // A null active network info makes the app's connectivity check see no network.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        shadowOf(main).clickMenuItem(R.id.action_news);
        assertEquals(List.of("Thème gardé"), titles(main, 1));
        // With no network no refresh starts, so the progress view is already gone when the list
        // shows.
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
        tap(main, "Thème gardé");
        assertEquals(List.of("Article gardé"), titles(main, 1));
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());

        tap(main, "Article gardé");
        View article = shown(main, ArticleDetailFragment.class).getView();
        // Rating needs the service, so the rating button shows the network alert instead of the
        // rating dialog.
        assertEquals(main.getString(R.string.network_alert_content), messageAfterClick(article, R.id.rating));
    }

    @Test
    public void ratingAlreadyGivenIsShownOrRefusedByTheServer() {
        // Lucas rated the meeting 4/5: the list brings his note
        MainActivity main = logIn(LUCAS, LUCAS_PASSWORD);
        View article = openArticle(main, COMMITTEE, MEETING);
        article.findViewById(R.id.rating).performClick();
        assertEquals(main.getString(R.string.article_already_rated) + " 4.0/5", ShadowToast.getTextOfLatestToast());

        // opened from a push message the article comes without the note: the server refuses a second one
        MainActivity pushed = Robolectric.buildActivity(MainActivity.class,
                shadowOf(push("1", "Rappel").contentIntent).getSavedIntent()).setup().get();
        // The same account rates article 1 again from the pushed screen; the service refuses, so
        // the not_rated dialog shows.
        rate(shown(pushed, ArticleDetailFragment.class).getView(), 2);
        assertEquals(main.getString(R.string.not_rated), dialogMessage());
        // -1 here means no known note: the refused rating is not written to the store.
        assertEquals(-1f, RealmManager.getArticle("1").getNote(), 0f);
    }

    @Test
    public void readingReportWaitsWhileTheServerIsDown() throws Exception {
        MainActivity main = logIn(MARIE, MARIE_PASSWORD);
        openList(main, COMMITTEE);

        // the service goes down: its address answers 503
        int port = server.port();
        // The service is stopped and a plain HttpServer takes its port on the loopback address, so
        // the app's requests reach it unchanged.
        server.stop();
        AtomicInteger refused = new AtomicInteger();
        HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        down.createContext("/", exchange -> {
            // Each request gets 503 with no body (length -1) and a closed connection, and is
            // counted so the test can tell the report was attempted.
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            refused.incrementAndGet();
        });
        down.start();
        try {
            tap(main, MEETING);
            // Exactly one refused request: the report was tried once and, having failed, stays in
            // the pending queue.
            waitUntil(() -> refused.get() == 1);
            assertEquals(1, RealmManager.getNetworkPendingItems().size());
        } finally {
            // stop(0) closes the listening socket without waiting for exchanges, freeing the port
            // for the new service.
            down.stop(0);
        }

        // back up: the next reading sends the kept one too
        server = CeServer.start(port);
        openArticle(main, COMMITTEE, OPENING_HOURS);
        // The set comparison ignores the order in which the kept report and the new one arrive;
        // both must be recorded and the queue emptied.
        waitUntil(() -> Set.copyOf(server.readings()).equals(Set.of("1:1", "1:2"))
                && RealmManager.getNetworkPendingItems().isEmpty());
    }

    // ---- helpers ----

    private static void openList(MainActivity main, String theme) {
        shadowOf(main).clickMenuItem(R.id.action_news);
        tap(main, theme);
        // The list can be empty while it loads, so the wait needs both the progress view gone and
        // at least one row.
        waitUntil(() -> main.findViewById(R.id.progress).getVisibility() != View.VISIBLE && !titles(main).isEmpty());
    }

    private static View openArticle(MainActivity main, String theme, String article) {
        openList(main, theme);
        tap(main, article);
        return shown(main, ArticleDetailFragment.class).getView();
    }

    /** Waits for the row with this title in the shown list, taps it and shows what it opens */
    private static void tap(Activity activity, String title) {
        waitUntil(() -> row(activity, title) != null);
        row(activity, title).performClick();
        // Clicks commit fragment transactions asynchronously; running them now lets the caller
        // read the new fragment's views at once.
        activity.getFragmentManager().executePendingTransactions();
    }

    /**
     * Looks only at the laid-out children of the list, so a row scrolled out of view is not found;
     * gives null when there is no list or no match.
     */
    private static View row(Activity activity, String title) {
        RecyclerView list = list(activity.findViewById(R.id.container));
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            // Every row needs an R.id.title TextView, or text throws.
            if (title.equals(text(list.getChildAt(i), R.id.title)))
                return list.getChildAt(i);
        }
        return null;
    }

    /** The titles of the shown list's rows, once it has this many */
    private static List<String> titles(Activity activity, int count) {
        waitUntil(() -> titles(activity).size() == count);
        return titles(activity);
    }

    private static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = list(activity.findViewById(R.id.container));
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            titles.add(text(list.getChildAt(i), R.id.title));
        return titles;
    }

    /**
     * Depth-first search for the first RecyclerView at or under the view, in child order; a null
     * view is not a ViewGroup, so it gives null.
     */
    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView)
            return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    private static <F extends Fragment> F shown(Activity activity, Class<F> type) {
        // The fragment in R.id.container must be of the type before the cast, or the cast would
        // throw while the transaction is still pending.
        waitUntil(() -> type.isInstance(activity.getFragmentManager().findFragmentById(R.id.container)));
        return type.cast(activity.getFragmentManager().findFragmentById(R.id.container));
    }

    private static Bitmap image(String path) throws IOException {
        // The path is resolved against the working directory of the test run.
        byte[] png = Files.readAllBytes(Paths.get(path));
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Intent nextAfterClick(Activity activity, View parent, int button) {
        // performClick runs the listener even on a disabled view, so the enabled state is checked
        // first to match what a user could tap.
        assertTrue(parent.findViewById(button).isEnabled());
        parent.findViewById(button).performClick();
        return nextStarted(activity);
    }

    /** The URI that the button opens with ACTION_VIEW */
    private static String viewed(Activity activity, View parent, int button) {
        Intent intent = nextAfterClick(activity, parent, button);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static long millis(LocalDateTime time) {
        // The local time is read in the JVM's default zone.
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Clicks the button and returns the message of the dialog it shows at once */
    private static String messageAfterClick(View parent, int button) {
        // Comparing with the dialog that was latest before the click proves this click opened a
        // new one; otherwise a dialog left from earlier would be read.
        AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
        parent.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(previous, dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    /** Opens the rating dialog, gives the stars and sends them */
    private static void rate(View article, int stars) {
        article.findViewById(R.id.rating).performClick();
        // If the click shows a toast or an alert instead, this is an earlier dialog or null, and
        // finding the rating bar fails.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(stars);
        dialog.findViewById(R.id.rating_button).performClick();
    }

    /** Delivers a push message as the GCM service does and returns the notification it posts */
    private static Notification push(String idArticle, String message) {
        Context context = RuntimeEnvironment.getApplication();
        // The extras are the keys the listener reads: from, message and id_article.
        Intent intent = new Intent(context, GCMListener.class)
                .putExtra("from", "123456789")
                .putExtra("message", message)
                .putExtra("id_article", idArticle);
        // startCommand runs onStartCommand, which hands the extras other than from to
        // onMessageReceived.
        Robolectric.buildService(GCMListener.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 0, so the listener must post with that id; a
        // later push with the same id replaces it.
        return shadowOf(manager).getNotification(0);
    }
}
