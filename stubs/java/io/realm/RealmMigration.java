// Stand-in for io.realm.RealmMigration (Realm Java 0.8x).
package io.realm;

public interface RealmMigration {

    /** Migrates the store from {@code version} and returns the version it is left at. */
    long execute(Realm realm, long version);
}
