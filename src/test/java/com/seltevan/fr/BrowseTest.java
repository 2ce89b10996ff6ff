/*
 * Robolectric tests of the logged-in screens of MainActivity: comments under a news article,
 * document folders with tag filtering, contacts, the CE's and vendor's details, and layout swaps
 * on rotation. Each test logs in, then moves between fragments by menu and row clicks, waiting
 * after every step until the container holds the expected fragment and the progress view is gone.
 * Screens that a fragment starts for a result are built by hand from the captured intent, and
 * their result is fed back to main, so started must run before giveBack each time.
 */
package com.seltevan.fr;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.seltevan.fr.activities.CommentActivity;
import com.seltevan.fr.activities.FilterActivity;
import com.seltevan.fr.activities.MainActivity;
import com.seltevan.fr.fragments.*;
import com.seltevan.fr.managers.RealmManager;
import com.seltevan.fr.models.Organisation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Comments, document folders, contacts, the CE's and the vendor's details, rotation
 */
public class BrowseTest extends AppTestBase {

    /**
     * 56 characters long, more than both cuts the detail screen applies: 50 in portrait and 25 in
     * landscape, each followed by "...".
     */
    private static final String LONG_NAME = "Jean-Baptiste Marie-Amédée Durand-Aubry de Saint-Exupéry";
    private static final String LUCAS_COMMENT = "Est-ce qu'une visioconférence est prévue pour les sites distants ?";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by start(), or from the controller in the rotation test; every helper reads it.
     */
    private MainActivity main;
    /**
     * The last start-for-result that started() took; giveBack answers it, so only one such screen
     * can be open at a time.
     */
    private IntentForResult request;

    @Test
    public void commentsAreListedAddedEditedAndDeleted() {
        start();
        openComments(0); // "Assemblée générale annuelle": Marie's comment, then Lucas's
        assertEquals(asList("Pensez à apporter vos questions écrites pour le bilan.", LUCAS_COMMENT), rows(R.id.subtitle, 2));
        assertEquals(View.GONE, main.findViewById(R.id.no_result).getVisibility());

        shadowOf(main).clickMenuItem(R.id.action_add);
        // Adding opens the comment screen with an empty field; the string returned is the
        // confirmation dialog shown once the result is handed back.
        assertEquals(context.getString(R.string.commented), send("", "Je serai là."));
        assertEquals("Je serai là.", rows(R.id.subtitle, 3).get(2));

        row(2).findViewById(R.id.edit).performClick();
        assertEquals(context.getString(R.string.comment_updated), send("Je serai là.", "Je serai là à 9 h."));
        // Editing leaves the count at three, so rows() alone would not wait for the refresh; this
        // wait polls until the edited text appears.
        waitUntil(() -> rows(R.id.subtitle, 3).get(2).equals("Je serai là à 9 h."));

        row(0).findViewById(R.id.delete).performClick();
        // Deleting opens no other screen, so the confirmation is awaited as a new dialog.
        assertEquals(context.getString(R.string.comment_deleted), dialogMessage());
        assertEquals(asList(LUCAS_COMMENT, "Je serai là à 9 h."), rows(R.id.subtitle, 2));
    }

    @Test
    public void anEmptyListShowsNoResultAndOnlyOwnCommentsHaveEditAndDelete() {
        start();
        openComments(1); // "Nouveaux horaires de la permanence": no comment
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_result).getVisibility());

        openComments(0);
        for (int id : new int[]{R.id.edit, R.id.delete}) {
            assertEquals(View.VISIBLE, row(0).findViewById(id).getVisibility()); // Marie's
            assertEquals(View.GONE, row(1).findViewById(id).getVisibility()); // Lucas's
        }
    }

    @Test
    public void foldersAreFilteredByTagAndOpenTheirDocuments() {
        start();
        open(R.id.action_folders, FolderFragment.class);
        assertEquals(3, rows(R.id.title, 3).size());
        // filter returns every tag the filter screen offers, in its order, and checks only
        // "guide", which leaves one folder.
        assertEquals(asList("réunion", "comité", "guide", "vacances", "archives"), filter("guide"));
        assertEquals(asList("Guides pratiques"), rows(R.id.title, 1));

        row(0).performClick();
        shown(DocumentFragment.class);
        assertEquals("Guides pratiques", text(R.id.title));
        // The expected date uses the same medium DateFormat as the screen, so the check holds in
        // any locale. GregorianCalendar counts months from zero, so the month argument 1 means the
        // second month.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new GregorianCalendar(2025, 1, 3).getTime()),
                text(R.id.date));
        assertEquals("Tout savoir sur les prestations proposées aux salariés.", text(R.id.description));
        assertEquals(asList("Guide des chèques-vacances"), rows(R.id.title, 1));

        row(0).performClick();
        Intent view = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The document opens through ACTION_VIEW, with the file path appended to the CE server's
        // URL.
        assertEquals(server.url() + "/files/guide-cheques-vacances.txt", view.getDataString());
    }

    @Test
    public void contactsAreSortedByLastNameAndOpenTheirDetails() {
        start();
        open(R.id.action_contacts, ContactListFragment.class);
        // Contacts are sorted by last name and shown as "last first". An entry with an empty first
        // name keeps the trailing space, as in the first row.
        assertEquals(asList("Accueil du comité ", "Delacroix-Beaumont Anne-Sophie",
                "Durand-Aubry de Saint-Exupéry Jean-Baptiste Marie-Amédée", "Martin Paul"), rows(R.id.title, 4));

        row(2).performClick();
        shown(ContactDetailFragment.class);
        assertEquals(LONG_NAME.substring(0, 50) + "...", text(R.id.name));
        // fixed phone, mail, location: no cell phone
        assertEquals(asList("04 72 00 10 11", "jb.durand-aubry@example.fr", "Bâtiment B, bureau 204"), rows(R.id.subtitle, 3));
        // The photo arrives asynchronously, so the test waits until the thumb holds a bitmap.
        waitForPhoto();
    }

    @Test
    @Config(qualifiers = "+land")
    public void inLandscapeANameIsCutAt25AndEachNonEmptyFieldHasARow() {
        start();
        open(R.id.action_contacts, ContactListFragment.class);
        row(1).performClick(); // Anne-Sophie Delacroix-Beaumont: 30 characters, no fixed phone
        shown(ContactDetailFragment.class);
        // The qualifier runs the whole test in landscape, where the thumb's grandparent layout is
        // horizontal.
        assertEquals(LinearLayout.HORIZONTAL, orientation(R.id.thumb));
        assertEquals("Anne-Sophie Delacroix-Bea...", text(R.id.name));
        assertEquals(asList("06 12 34 56 78", "as.delacroix@example.fr", "Atelier 3, entrée nord"), rows(R.id.subtitle, 3));
    }

    @Test
    public void theCeAndTheVendorDetailsComeFromTheServer() {
        start();
        open(R.id.action_organisation, OrganisationFragment.class);
        // Five rows: name, phone, fax, one address block and website. The address block stacks the
        // street lines, then the zip code and city on one line.
        assertEquals(asList("Comité d'entreprise Rhône Mécanique", "04 72 00 10 01", "04 72 00 10 02",
                "Bâtiment B, 2e étage\n12 rue des Lilas\nBP 42\n69003 Lyon", "https://ce-rhone-mecanique.example.org"),
                rows(R.id.subtitle, 5));

        open(R.id.action_about, AboutFragment.class);
        assertEquals(asList("Éditions Numériques du Comité", "01 44 00 20 20", "01 44 00 20 21",
                "8 avenue de la République\n75011 Paris", "https://editions-numeriques.example.com"), rows(R.id.subtitle, 5));
    }

    @Test
    public void withoutAZipCodeTheCityHasItsOwnLine() {
        start();
        for (int id : new int[]{-1, -2}) { // the CE's and the vendor's details, as stored
            // Only the first street line and the city are set; every other field keeps its empty
            // default.
            Organisation details = new Organisation();
            details.setId(id);
            details.setFirstAddress("12 rue des Lilas");
            details.setCity("Lyon");
            RealmManager.writeObjectToRealm(details);
        }
        // offline, the screens show the stored details
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        open(R.id.action_organisation, OrganisationFragment.class);
        // One row only: name, phone, fax and website are empty and get no row, and the address
        // block is the street line over the city.
        assertEquals(asList("12 rue des Lilas\nLyon"), rows(R.id.subtitle, 1));
        open(R.id.action_about, AboutFragment.class);
        assertEquals(asList("12 rue des Lilas\nLyon"), rows(R.id.subtitle, 1));
    }

    @Test
    public void rotationSwapsTheLayoutsInPlaceAndKeepsTheContent() {
        // The controller is kept so that rotate can apply configuration changes to this same
        // activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                nextStarted(fillLogin(server.url(), MARIE, MARIE_PASSWORD))).setup();
        main = controller.get();
        shown(HomeFragment.class);
        open(R.id.action_contacts, ContactListFragment.class);
        row(2).performClick();
        shown(ContactDetailFragment.class);

        // main is not read again after a rotation, so these checks hold only while the activity
        // takes the change without being recreated.
        rotate(controller, "+land");
        assertEquals(LinearLayout.HORIZONTAL, orientation(R.id.thumb));
        assertEquals(LONG_NAME.substring(0, 25) + "...", text(R.id.name2));
        assertEquals(3, rows(R.id.subtitle, 3).size());
        waitForPhoto();
        rotate(controller, "+port");
        assertEquals(LinearLayout.VERTICAL, orientation(R.id.thumb));
        assertEquals(LONG_NAME.substring(0, 50) + "...", text(R.id.name));

        open(R.id.action_folders, FolderFragment.class);
        row(0).performClick();
        shown(DocumentFragment.class);
        rotate(controller, "+land");
        // The document screen also puts its two boxes side by side, and with its two documents
        // still listed, no_result stays hidden.
        assertEquals(LinearLayout.HORIZONTAL, orientation(R.id.title));
        assertEquals("Comptes rendus de réunion", text(R.id.title));
        assertEquals(asList("Compte rendu de janvier", "Compte rendu de février"), rows(R.id.title, 2));
        assertEquals(View.GONE, main.findViewById(R.id.no_result).getVisibility());
        rotate(controller, "+port");
        assertEquals(LinearLayout.VERTICAL, orientation(R.id.title));
    }

    private void start() {
        main = logIn(MARIE, MARIE_PASSWORD);
        shown(HomeFragment.class);
    }

    /** Waits until a fragment of the type is shown and its request has come back */
    private void shown(Class<? extends Fragment> type) {
        // Needs progress to be exactly GONE; a progress view left INVISIBLE makes this wait fail
        // after its thousand rounds.
        waitUntil(() -> type.isInstance(main.getFragmentManager().findFragmentById(R.id.container))
                && main.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    private void open(int menuItem, Class<? extends Fragment> type) {
        shadowOf(main).clickMenuItem(menuItem);
        shown(type);
    }

    /** News, first theme, the article of the row, its comments */
    private void openComments(int article) {
        // Each click is followed by a wait for the fragment it leads to, since the next row or
        // view exists only then.
        open(R.id.action_news, ThemeListFragment.class);
        row(0).performClick();
        shown(ArticleListFragment.class);
        row(article).performClick();
        shown(ArticleDetailFragment.class);
        main.findViewById(R.id.below_article_comment).performClick();
        shown(CommentListFragment.class);
    }

    private RecyclerView list() { // the article list has its own id
        View list = main.findViewById(R.id.recycler_view);
        // Falls back to recycler_view_two only when the current screen has no recycler_view.
        return (RecyclerView) (list != null ? list : main.findViewById(R.id.recycler_view_two));
    }

    /** The row at the position, scrolled into view */
    private View row(int position) {
        // A RecyclerView makes holders only for rows laid out on screen, so the row is scrolled to
        // and waited for before its view is used.
        list().scrollToPosition(position);
        waitUntil(() -> list().findViewHolderForAdapterPosition(position) != null);
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of each of the n rows (bound apart: the screen may hold fewer) */
    @SuppressWarnings("unchecked")
    private List<String> rows(int id, int n) {
        // Waits for exactly n rows; any other count ends with the wait failing.
        waitUntil(() -> list().getAdapter().getItemCount() == n);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list().getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Fresh holders of view type 0 are bound off screen, so every row's text is read even
            // when it is not displayed.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list(), 0);
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Sends the comment screen that the list started; returns the message shown */
    private String send(String shownText, String newText) {
        CommentActivity screen = started(CommentActivity.class);
        // When adding, the field starts empty; when editing, it holds the current text, which this
        // check compares.
        assertEquals(shownText, ((TextView) screen.findViewById(R.id.content)).getText().toString());
        type(screen, R.id.content, newText);
        screen.findViewById(R.id.send_button).performClick();
        giveBack(screen);
        // Reads the latest dialog without waiting, so the message must already be up when giveBack
        // returns.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Checks the tags on the filter screen, then validates it; returns the tags offered */
    private List<String> filter(String... tags) {
        shadowOf(main).clickMenuItem(R.id.action_filter);
        FilterActivity screen = started(FilterActivity.class);
        LinearLayout boxes = (LinearLayout) screen.findViewById(R.id.filter_list);
        // The boxes are added when the tags arrive, so the loop first waits for at least one.
        waitUntil(() -> boxes.getChildCount() > 0);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < boxes.getChildCount(); i++) {
            CheckBox box = (CheckBox) boxes.getChildAt(i);
            offered.add(box.getText().toString());
            // Sets every box, checking those named in tags and clearing the rest, so earlier
            // choices do not carry over.
            box.setChecked(asList(tags).contains(box.getText().toString()));
        }
        screen.findViewById(R.id.validate_button).performClick();
        giveBack(screen);
        shown(FolderFragment.class);
        return offered;
    }

    /** The screen that a fragment started for a result */
    private <A extends Activity> A started(Class<A> type) {
        // Takes the pending start-for-result off main's record and keeps it for giveBack.
        request = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    /** Hands the finished screen's result back to the fragment that started it */
    private void giveBack(Activity screen) {
        // Waits for the screen to call finish, after which its result code and intent are final.
        waitUntil(screen::isFinishing);
        // receiveResult matches the original intent to route the result to the fragment that asked
        // for it.
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private void waitForPhoto() {
        waitUntil(() -> ((ImageView) main.findViewById(R.id.thumb)).getDrawable() instanceof BitmapDrawable);
    }

    private static void rotate(ActivityController<MainActivity> controller, String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        // Applies the new qualifiers to the running activity; Robolectric recreates it unless the
        // activity handles the change itself.
        controller.configurationChange();
    }

    /** The landscape layouts put their two boxes side by side, the portrait ones stack them */
    private int orientation(int id) {
        // Relies on the view sitting two levels inside the LinearLayout that holds the screen's
        // two boxes.
        return ((LinearLayout) main.findViewById(id).getParent().getParent()).getOrientation();
    }
}
