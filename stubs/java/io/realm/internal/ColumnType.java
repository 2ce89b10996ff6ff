// Stand-in for io.realm.internal.ColumnType (Realm Java 0.8x): only the types a migration uses.
package io.realm.internal;

public enum ColumnType {
    INTEGER,
    FLOAT,
    STRING
}
