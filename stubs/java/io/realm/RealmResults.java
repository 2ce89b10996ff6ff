// Stand-in for io.realm.RealmResults (Realm Java 0.8x): a snapshot list of stored objects of the in-memory store.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.Comparator;
import java.util.List;

public final class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Class<E> modelClass;
    private final List<E> items;

    RealmResults(Class<E> modelClass, List<E> items) {
        this.modelClass = modelClass;
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Sorts in place, ascending. */
    public void sort(String fieldName) {
        sortWith(by(fieldName, true));
    }

    /** Sorts in place by the first field, then the second. */
    public void sort(String fieldName1, boolean ascending1, String fieldName2, boolean ascending2) {
        sortWith(by(fieldName1, ascending1).thenComparing(by(fieldName2, ascending2)));
    }

    /** Removes all these objects from the store and empties the results. */
    @Override
    public void clear() {
        synchronized (Realm.STORE) {
            for (E item : items) {
                Realm.STORE.rows(item.getClass()).removeIf(row -> row == item);
            }
        }
        items.clear();
        modCount++;
    }

    private void sortWith(Comparator<E> comparator) {
        synchronized (Realm.STORE) {
            items.sort(comparator);
        }
        modCount++;
    }

    /** Compares the field's values (int, float, String...) in natural order, null first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Comparator<E> by(String fieldName, boolean ascending) {
        Field field = Realm.field(modelClass, fieldName);
        Comparator<E> comparator = Comparator.comparing(
                item -> (Comparable) Realm.read(field, item),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        return ascending ? comparator : comparator.reversed();
    }
}
