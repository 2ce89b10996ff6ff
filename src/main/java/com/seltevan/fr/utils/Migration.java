package com.seltevan.fr.utils;

import com.seltevan.fr.models.Article;
import com.seltevan.fr.models.Contact;
import com.seltevan.fr.models.InfoUI;
import com.seltevan.fr.models.NetworkPendingItems;
import com.seltevan.fr.models.Organisation;
import com.seltevan.fr.models.Theme;
import com.seltevan.fr.models.User;

import io.realm.Realm;
import io.realm.RealmMigration;
import io.realm.internal.ColumnType;
import io.realm.internal.Table;

/**
 * On créé la classe réprésentant la migration
 *
 * Important de comprendre ce mécanisme :
 * - les numéros représentent le numéro de version du schéma
 * - au départ, l'appli est en version 0, et à la fin elle doit finir à la version lastSchemaVersion
 * - on vérifie dans l'IF de chaque changement de version si on est à la bonne version
 * - si c'est le cas, on procéde à la migration en respectant le schéma d'une base fraichement créée
 * - si elle était déjà en version 5 par exemple, lorsqu'on rentre dans la migration, on "saute" directement au changement numéro 5
 *   et on laisse le reste de la migration se passer jusqu'au dernier numéro de version
**/

public class Migration implements RealmMigration {

    // Ce long représente donc actuellement le dernier numéro de version de la BDD
    public static final long lastSchemaVersion = 7;
    /**
     * This flag is static and is only ever set to true here. Nothing shown resets it.
     */
    public static boolean isSchemaCorrupted = false;

    /**
     * The blocks run in ascending order and each ends with version++. A store at version 3
     * therefore runs blocks 3 through 6 and returns 7. Each block assumes the schema left by the
     * previous one, so new steps go at the end with the next number, and lastSchemaVersion is
     * raised to match.
     */
    @Override
    public long execute(Realm realm, long version) {

        // Search indexes on "id" are added only for a store at version 0. Every model listed must
        // have an "id" column.
        if (version == 0) {

            /**
             * On ajoute le mécanisme de recherche par index aux colonnes "id" des différentes tables
             * Cette partie ne s'effectue que lorsqu'on est en version 0
             */

            // On vise la table contenant un objet de model Article
            Table table = realm.getTable(Article.class);
            // on récupére l'index de la colonne id sur laquelle on souhaite appliquer un index de recherche
            long key_index = table.getColumnIndex("id");
            // On applique l'index de recherche sur un index associé à une colonne
            table.addSearchIndex(key_index);

            Table table2 = realm.getTable(Contact.class);
            long key_index2 = table2.getColumnIndex("id");
            table2.addSearchIndex(key_index2);

            Table table3 = realm.getTable(InfoUI.class);
            long key_index3 = table3.getColumnIndex("id");
            table3.addSearchIndex(key_index3);

            Table table4 = realm.getTable(NetworkPendingItems.class);
            long key_index4 = table4.getColumnIndex("id");
            table4.addSearchIndex(key_index4);

            Table table5 = realm.getTable(Organisation.class);
            long key_index5 = table5.getColumnIndex("id");
            table5.addSearchIndex(key_index5);

            Table table6 = realm.getTable(Theme.class);
            long key_index6 = table6.getColumnIndex("id");
            table6.addSearchIndex(key_index6);

            Table table7 = realm.getTable(User.class);
            long key_index7 = table7.getColumnIndex("id");
            table7.addSearchIndex(key_index7);

            // On incrémente la version
            version++;

        }

        // Existing users get -1 as their note. New rows rely on the model default instead.
        if (version == 1) {

            /**
             * On ajoute la note donnée par l'utilisateur au model User
             * On remplit avec une donnée bouchon (-1 ici) à chaque entrée actuelle de la base
             */

            // On visera les données de la table User
            Table table = realm.getTable(User.class);
            // On créé une colonne qui contient des valeurs de type float
            long index_note = table.addColumn(ColumnType.FLOAT, "note");

            // On parcourt l'entiéreté de la table des User et on leur ajoute une note de base
            for (int i = 0; i < table.size(); i++) {
                table.setFloat(index_note, i, -1f);
            }

            version++;
        }

        if (version == 2) {

            /**
             * On ajoute le champ ordering au model Theme pour permettre un ordre particulier
             * On remplit avec une donnée bouchon (0 ici) à chaque entrée actuelle de la base
             */

            // On visera les données de la table Theme
            Table table = realm.getTable(Theme.class);
            // On créé une colonne qui contient des valeurs de type int
            long index_ordering = table.addColumn(ColumnType.INTEGER, "ordering");

            // On parcourt l'entiéreté de la table des Theme et on leur ajoute un ordre 0
            for (int i = 0; i < table.size(); i++) {
                table.setLong(index_ordering, i, 0);
            }

            version++;
        }

        // Existing articles get a comment count of 0.
        if (version == 3) {

            Table table = realm.getTable(Article.class);
            long index_article_commentsCount = table.addColumn(ColumnType.INTEGER, "comments");

            // On parcourt l'entiéreté de la table des Article et on leur met 0 commentaire
            for (int i = 0; i < table.size(); i++) {
                table.setLong(index_article_commentsCount, i, 0);
            }
            version++;

        }

        // Dropping thumbBytes discards its stored data, and existing themes are left with an empty
        // icon string. This block needs the "thumbBytes" column present, which holds only for a
        // schema at version 4.
        if (version == 4) {

            Table table = realm.getTable(Theme.class);

            long thumbBytesIndex = table.getColumnIndex("thumbBytes");
            table.removeColumn(thumbBytesIndex);

            long newIconIndex = table.addColumn(ColumnType.STRING, "icon");

            // On parcourt l'entiéreté de la table des Theme et on leur ajoute une icône vide
            for (int i = 0; i < table.size(); i++) {
                table.setString(newIconIndex, i, "");
            }
            version++;

        }

        // This is the same replacement as for Theme, applied to Article.
        if (version == 5) {

            Table articleTable = realm.getTable(Article.class);

            long articleThumbBytesIndex = articleTable.getColumnIndex("thumbBytes");
            articleTable.removeColumn(articleThumbBytesIndex);

            long newArticleIconIndex = articleTable.addColumn(ColumnType.STRING, "icon");

            // On parcourt l'entiéreté de la table des Article et on leur ajoute une icône vide
            for (int i = 0; i < articleTable.size(); i++) {
                articleTable.setString(newArticleIconIndex, i, "");
            }
            version++;

        }

        // This is the same replacement as for Theme, applied to Contact.
        if (version == 6) {

            Table contactTable = realm.getTable(Contact.class);

            long contactThumbBytesIndex = contactTable.getColumnIndex("thumbBytes");
            contactTable.removeColumn(contactThumbBytesIndex);

            long newContactIconIndex = contactTable.addColumn(ColumnType.STRING, "icon");

            // On parcourt l'entiéreté de la table des Contact et on leur ajoute une icône vide
            for (int i = 0; i < contactTable.size(); i++) {
                contactTable.setString(newContactIconIndex, i, "");
            }
            version++;

        }

        // A version above lastSchemaVersion skips every block and is returned unchanged. Only this
        // flag records it.
        if( version > lastSchemaVersion){
            isSchemaCorrupted = true;
        }

        // The returned value is taken as the new schema version. After a normal run it equals
        // lastSchemaVersion.
        return version;
    }
}
