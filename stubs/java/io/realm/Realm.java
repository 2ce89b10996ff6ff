// Stand-in for io.realm.Realm (Realm Java 0.8x), whose native library cannot load on the JVM: one in-memory
// store for the default configuration, static and shared by every instance and thread.
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Realm {

    /** The store. Every read and write of it, and of its objects by reflection, synchronizes on it. */
    static final Store STORE = new Store();

    static final class Store {
        private RealmConfiguration defaultConfiguration;
        private boolean exists;
        private long version;
        /** Stored objects by model class, in insertion order. */
        private final Map<Class<?>, List<RealmObject>> objects = new HashMap<>();
        private final Map<Class<?>, Table> tables = new HashMap<>();

        List<RealmObject> rows(Class<?> modelClass) {
            return objects.computeIfAbsent(modelClass, c -> new ArrayList<>());
        }

        boolean holds(RealmObject object) {
            for (RealmObject row : rows(object.getClass())) {
                if (row == object) {
                    return true;
                }
            }
            return false;
        }
    }

    private Realm() {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        synchronized (STORE) {
            STORE.defaultConfiguration = configuration;
        }
    }

    /** Creates the store at the configuration's schema version if it does not exist yet. */
    public static Realm getDefaultInstance() {
        synchronized (STORE) {
            if (STORE.defaultConfiguration == null) {
                throw new IllegalStateException("No default RealmConfiguration has been set");
            }
            long wanted = STORE.defaultConfiguration.schemaVersion;
            if (!STORE.exists) {
                STORE.exists = true;
                STORE.version = wanted;
            } else if (STORE.version < wanted) {
                throw new RealmMigrationNeededException(
                        "Stored schema version " + STORE.version + " is below " + wanted);
            }
            return new Realm();
        }
    }

    /** Runs the migration on an existing store older than the configuration; does nothing otherwise. */
    public static void migrateRealm(RealmConfiguration configuration, RealmMigration migration) {
        synchronized (STORE) {
            if (STORE.exists && STORE.version < configuration.schemaVersion) {
                STORE.version = migration.execute(new Realm(), STORE.version);
            }
        }
    }

    /** Drops the store: every stored object becomes invalid. */
    public static void deleteRealm(RealmConfiguration configuration) {
        synchronized (STORE) {
            STORE.exists = false;
            STORE.version = 0;
            STORE.objects.clear();
            STORE.tables.clear();
        }
    }

    /** The store is shared and in memory: an instance holds nothing to release. */
    public void close() {
    }

    /**
     * Every operation is synchronized on the store, so a transaction takes no lock that a caller could
     * leave held (e.g. after an exception between begin and commit).
     */
    public void beginTransaction() {
    }

    /** Publishes to other threads what plain setters wrote on stored objects since beginTransaction. */
    public void commitTransaction() {
        synchronized (STORE) {
        }
    }

    /**
     * Copies the fields of {@code object} into the stored object of its class with the same primary key, or
     * stores a new copy. Returns the stored object; {@code object} itself stays unmanaged. Throws
     * IllegalArgumentException for a class with no @PrimaryKey field, as Realm does.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Class<E> modelClass = (Class<E>) object.getClass();
        List<Field> fields = fields(modelClass);
        Field idField = primaryKey(modelClass);
        synchronized (STORE) {
            List<RealmObject> rows = STORE.rows(modelClass);
            Object id = read(idField, object);
            for (RealmObject row : rows) {
                if (read(idField, row).equals(id)) {
                    copy(fields, object, row);
                    return (E) row;
                }
            }
            E stored;
            try {
                stored = modelClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create a " + modelClass.getName(), e);
            }
            copy(fields, object, stored);
            rows.add(stored);
            return stored;
        }
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        synchronized (STORE) {
            for (E object : objects) {
                stored.add(copyToRealmOrUpdate(object));
            }
        }
        return stored;
    }

    public <E extends RealmObject> RealmResults<E> allObjects(Class<E> modelClass) {
        return where(modelClass).findAll();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> modelClass) {
        return new RealmQuery<>(modelClass);
    }

    /** The table over the stored objects of {@code modelClass}; one per class, kept until the store is dropped. */
    public Table getTable(Class<? extends RealmObject> modelClass) {
        synchronized (STORE) {
            return STORE.tables.computeIfAbsent(modelClass,
                    c -> new Table(STORE, STORE.rows(c), fields(c)));
        }
    }

    /** The declared non-static fields of a model class and its superclasses below RealmObject. */
    static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static Field primaryKey(Class<?> modelClass) {
        for (Field f : fields(modelClass)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        throw new IllegalArgumentException(modelClass.getSimpleName() + " has no primary key defined");
    }

    static Field field(Class<?> modelClass, String name) {
        for (Field f : fields(modelClass)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + modelClass.getName());
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copy(List<Field> fields, Object from, Object to) {
        try {
            for (Field f : fields) {
                f.set(to, f.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
