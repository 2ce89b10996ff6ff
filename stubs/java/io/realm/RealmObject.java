// Stand-in for io.realm.RealmObject (Realm Java 0.8x): base class of the models kept in the in-memory Realm store.
package io.realm;

public abstract class RealmObject {

    /** Removes this stored object from the store. Throws IllegalStateException if it is not stored. */
    public void removeFromRealm() {
        synchronized (Realm.STORE) {
            if (!Realm.STORE.rows(getClass()).removeIf(row -> row == this)) {
                throw new IllegalStateException("This object is not stored in the Realm");
            }
        }
    }

    /** True while this very object is stored. */
    public boolean isValid() {
        synchronized (Realm.STORE) {
            return Realm.STORE.holds(this);
        }
    }
}
