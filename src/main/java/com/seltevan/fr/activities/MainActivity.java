/*
 * Hosts one fragment at a time in the container, starting with the home fragment on a fresh start.
 * Fragments are swapped through showFragment, which both the menu and the list adapters call; the
 * adapters reach it by casting their context to this class. A progress view is shown and hidden
 * around requests through startProgress and endProgress, which are also called from outside this
 * class.
 */
package com.seltevan.fr.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.seltevan.fr.R;
import com.seltevan.fr.fragments.AboutFragment;
import com.seltevan.fr.fragments.ArticleDetailFragment;
import com.seltevan.fr.fragments.CommentListFragment;
import com.seltevan.fr.fragments.ContactListFragment;
import com.seltevan.fr.fragments.FolderFragment;
import com.seltevan.fr.fragments.HomeFragment;
import com.seltevan.fr.fragments.OrganisationFragment;
import com.seltevan.fr.fragments.ThemeListFragment;
import com.seltevan.fr.interfaces.Callback;
import com.seltevan.fr.managers.NetworkManager;
import com.seltevan.fr.managers.RealmManager;
import com.seltevan.fr.managers.SharedPreferencesManager;
import com.seltevan.fr.models.Article;

/**
 * Main screen: holds the sections' fragments, chosen in the options menu. An "articleID" extra,
 * from a push notification, opens that article.
 */
public class MainActivity extends Activity {

    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();

        // Only on a fresh start: after a recreation the fragment manager restores the previous
        // fragment, and adding home again would replace it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
        }
        // Runs on every creation, including recreations, so the article is requested again
        // whenever the intent still carries "articleID".
        showArticle(getIntent());
    }

    private void showArticle(Intent intent) {
        final String idArticle = intent.getStringExtra("articleID");

        // Without the extra, as on a normal launch, no request is made and the progress view is
        // left as the layout set it.
        if (idArticle == null)
            return;
        startProgress();
        NetworkManager.getArticle(idArticle, this, new Callback() {
            @Override
            public void onSuccess(String info) {
                endProgress();
                ArticleDetailFragment fragment = new ArticleDetailFragment();
                // The article shown is read from the store by the same id, not taken from the
                // callback, which only passes a text.
                fragment.setArticle(RealmManager.getArticle(idArticle));
                showFragment(fragment);
            }

            @Override
            public void onFailure(String error) {
                endProgress();
                new AlertDialog.Builder(MainActivity.this).setTitle(R.string.info).setMessage(error).setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    public void initView() {
        progress = findViewById(R.id.progress);
    }

    public void startProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    public void endProgress() {
        progress.setVisibility(View.GONE);
    }

    /**
     * Shows the fragment in place of the current one, on the back stack
     */
    public void showFragment(Fragment fragment) {
        // With a null back stack name, Back undoes one replacement at a time and returns to the
        // previous section.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    public void showComments(Article article) {
        CommentListFragment fragment = new CommentListFragment();
        fragment.setArticle(article);
        showFragment(fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so each handled item reports the event as consumed; only unknown ids are
        // passed to the superclass.
        boolean result = true;

        switch (item.getItemId()) {

            case R.id.action_home:
                showFragment(new HomeFragment());
                break;

            case R.id.action_news:
                showFragment(new ThemeListFragment());
                break;

            case R.id.action_folders:
                showFragment(new FolderFragment());
                break;

            case R.id.action_contacts:
                showFragment(new ContactListFragment());
                break;

            case R.id.action_organisation:
                showFragment(new OrganisationFragment());
                break;

            case R.id.action_about:
                showFragment(new AboutFragment());
                break;

            case R.id.action_logout:
                logOut();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Tells the server, then forgets the user and the stored data, whatever the server answered
     */
    private void logOut() {
        NetworkManager.notifyLogOut(this, new Callback() {
            @Override
            public void onSuccess(String info) {
                leave();
            }

            @Override
            public void onFailure(String error) {
                leave();
            }
        });
    }

    private void leave() {
        // Clears the store and the preferences, including the saved hash, so the login screen's
        // skip test fails and the form is shown.
        RealmManager.deleteAllRealm();
        SharedPreferencesManager.deleteSharedPreferences(this);
        startActivity(new Intent(this, LoginActivity.class));
        // The login intent has no clearing flags; finish removes this screen, so Back from the
        // form does not come back here.
        finish();
    }
}
