// Stand-in for io.realm.RealmQuery (Realm Java 0.8x): equality on int fields over the in-memory store.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class RealmQuery<E extends RealmObject> {

    private final Class<E> modelClass;
    private final List<Field> fields = new ArrayList<>();
    private final List<Integer> values = new ArrayList<>();

    RealmQuery(Class<E> modelClass) {
        this.modelClass = modelClass;
    }

    public RealmQuery<E> equalTo(String fieldName, int value) {
        fields.add(Realm.field(modelClass, fieldName));
        values.add(value);
        return this;
    }

    /** The first matching stored object, or null when none. */
    public E findFirst() {
        List<E> matches = matches();
        return matches.isEmpty() ? null : matches.get(0);
    }

    /**
     * Gives a snapshot that later writes leave unchanged, unlike Realm's live, auto-updating
     * results.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(modelClass, matches());
    }

    private List<E> matches() {
        List<E> matches = new ArrayList<>();
        synchronized (Realm.STORE) {
            for (RealmObject row : Realm.STORE.rows(modelClass)) {
                boolean match = true;
                for (int i = 0; i < fields.size() && match; i++) {
                    match = values.get(i).equals(Realm.read(fields.get(i), row));
                }
                if (match) {
                    matches.add(modelClass.cast(row));
                }
            }
        }
        return matches;
    }
}
