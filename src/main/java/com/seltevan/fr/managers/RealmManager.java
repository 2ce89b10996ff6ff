/*
 * Gives static access to the app's Realm database: one-time setup of the default configuration,
 * transactional write and delete helpers, and readers for each stored model. init must run before
 * any other method, since every helper opens the default instance configured there. List readers
 * copy query results into plain ArrayLists, sorted where a sort key is given, so callers receive
 * an ordinary List.
 */
package com.seltevan.fr.managers;

import android.content.Context;

import com.seltevan.fr.models.Article;
import com.seltevan.fr.models.Contact;
import com.seltevan.fr.models.InfoUI;
import com.seltevan.fr.models.NetworkPendingItems;
import com.seltevan.fr.models.Organisation;
import com.seltevan.fr.models.Theme;
import com.seltevan.fr.models.User;
import com.seltevan.fr.utils.Migration;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.ArrayList;
import java.util.List;

public class RealmManager {

    /**
     * Makes init a no-op after its first full run in this process.
     */
    private static boolean isInitialized = false;

    public static void init(Context context) {

        if (!isInitialized) {
            RealmConfiguration config = new RealmConfiguration.Builder(context)
                    .schemaVersion(Migration.lastSchemaVersion)
                    .build();

            Realm.setDefaultConfiguration(config);
            // Applies Migration up to lastSchemaVersion before any instance is opened.
            Realm.migrateRealm(config, new Migration());

            try {
                // Opening and closing an instance works as a probe: if the stored schema still
                // does not match, Realm throws RealmMigrationNeededException and the flag is set.
                Realm.getDefaultInstance().close();
            } catch (RealmMigrationNeededException e) {
                Migration.isSchemaCorrupted = true;
            }
            // Deletion is keyed on the shared static flag, not only on the catch, so a flag
            // already true for any reason also deletes the database file.
            if (Migration.isSchemaCorrupted) {
                Realm.deleteRealm(config);
            }
            isInitialized = true;
        }
    }

    public static Realm getInstance() {
        return Realm.getDefaultInstance();
    }

    public static void writeObjectToRealm(RealmObject object) {
        Realm realm = getInstance();

        realm.beginTransaction();
        // Inserts the object, or overwrites the stored one with the same primary key, inside a
        // single transaction.
        realm.copyToRealmOrUpdate(object);
        realm.commitTransaction();
    }

    public static void writeArrayToRealm(List<RealmObject> array) {
        Realm realm = getInstance();

        realm.beginTransaction();
        realm.copyToRealmOrUpdate(array);
        realm.commitTransaction();
    }

    public static void deleteAllRealm() {
        Realm realm = getInstance();

        // All seven model classes are cleared inside one transaction, so the commit removes them
        // together.
        realm.beginTransaction();

        RealmResults<User> userList = realm.allObjects(User.class);
        userList.clear();

        RealmResults<Article> articleList = realm.allObjects(Article.class);
        articleList.clear();

        RealmResults<Contact> contactList = realm.allObjects(Contact.class);
        contactList.clear();

        RealmResults<InfoUI> infoList = realm.allObjects(InfoUI.class);
        infoList.clear();

        RealmResults<NetworkPendingItems> itemList = realm.allObjects(NetworkPendingItems.class);
        itemList.clear();

        RealmResults<Organisation> orgaList = realm.allObjects(Organisation.class);
        orgaList.clear();

        RealmResults<Theme> themeList = realm.allObjects(Theme.class);
        themeList.clear();

        realm.commitTransaction();
    }

    public static void deleteObjectFromRealm(RealmObject object) {
        Realm realm = getInstance();

        realm.beginTransaction();
        // removeFromRealm needs an open write transaction, which is why it sits between begin and
        // commit.
        object.removeFromRealm();
        realm.commitTransaction();
    }

    public static User getUser() {
        Realm realm = getInstance();

        // findFirst returns null when no User is stored.
        User user = realm.where(User.class).findFirst();

        return user;
    }

    public static List<Theme> getThemeList () {
        Realm realm = getInstance();

        RealmResults<Theme> results = realm.allObjects(Theme.class);
        // Sorts by ordering, then by title, both ascending, so themes with equal ordering appear
        // alphabetically.
        results.sort("ordering", true, "title", true);

        List<Theme> themeList = new ArrayList<>();
        for (Theme theme : results) {
            themeList.add(theme);
        }
        return themeList;
    }

    public static List<Article> getArticleList(int idTheme) {
        Realm realm = getInstance();

        // Only articles whose idTheme equals the argument are returned; an unknown id gives an
        // empty list.
        RealmResults<Article> results = realm.where(Article.class).equalTo("idTheme", idTheme).findAll();
        results.sort("ordering", true, "title", true);

        List<Article> articleList = new ArrayList<>();
        for (Article article : results) {
            articleList.add(article);
        }
        return articleList;
    }

    public static List<Contact> getContactList() {
        Realm realm = getInstance();

        RealmResults<Contact> results = realm.where(Contact.class).findAll();
        results.sort("lastName");

        List<Contact> contactList = new ArrayList<>();
        for (Contact contact : results) {
            contactList.add(contact);
        }
        return contactList;
    }

    public static Organisation getOrganisation() {
        Realm realm = getInstance();

        // The organisation is the row stored with id -1, and getSelteVan reads the row with id -2
        // from the same table. Both return null when that row is absent.
        Organisation organisation = realm.where(Organisation.class).equalTo("id", -1).findFirst();

        return organisation;
    }

    public static Organisation getSelteVan() {
        Realm realm = getInstance();

        Organisation organisation = realm.where(Organisation.class).equalTo("id", -2).findFirst();

        return organisation;
    }

    public static List<NetworkPendingItems> getNetworkPendingItems() {
        Realm realm = getInstance();

        List<NetworkPendingItems> list = new ArrayList<>();
        RealmResults<NetworkPendingItems> networkPendingItems = realm.where(NetworkPendingItems.class).findAll();
        // Sorted by id, so pending items come back in id order.
        networkPendingItems.sort("id");

        for (NetworkPendingItems networkPendingItem : networkPendingItems) {
            list.add(networkPendingItem);
        }

        return list;
    }

    public static InfoUI getInfoUI() {
        Realm realm = getInstance();

        InfoUI info = realm.where(InfoUI.class).findFirst();

        return info;
    }

    public static Article getArticle(String idArticle) {
        Realm realm = getInstance();

        // The id arrives as a string and is parsed first; a non-numeric value throws
        // NumberFormatException, and an unknown id returns null.
        Article article = realm.where(Article.class).equalTo("id", Integer.parseInt(idArticle)).findFirst();

        return article;
    }
}
