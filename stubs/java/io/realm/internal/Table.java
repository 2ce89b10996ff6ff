// Stand-in for io.realm.internal.Table (Realm Java 0.8x), as used by a schema migration: a view over the stored
// objects of one model class. Columns are the class's fields plus added ones; a value set on a column that is a
// field goes into that field of the row's object, otherwise it is kept in the table.
package io.realm.internal;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Table {

    private static final class Column {
        final String name;
        final Field field;                              // null when no field of the class backs the column
        final Map<Long, Object> values = new HashMap<>(); // by row, when field is null

        Column(String name, Field field) {
            this.name = name;
            this.field = field;
        }
    }

    private final Object lock;
    private final List<?> rows;
    private final List<Field> modelFields;
    private final List<Column> columns = new ArrayList<>();

    /** For io.realm.Realm: {@code rows} is the live list of stored objects, guarded by {@code lock}. */
    public Table(Object lock, List<?> rows, List<Field> modelFields) {
        this.lock = lock;
        this.rows = rows;
        this.modelFields = modelFields;
        for (Field f : modelFields) {
            columns.add(new Column(f.getName(), f));
        }
    }

    /** The column's index, or -1 when there is no such column. */
    public long getColumnIndex(String name) {
        synchronized (lock) {
            for (int i = 0; i < columns.size(); i++) {
                if (columns.get(i).name.equals(name)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** Nothing to do in memory. */
    public void addSearchIndex(long columnIndex) {
    }

    /** Adds the column, backed by the class's field of that name if any. A column already there is returned as is. */
    public long addColumn(ColumnType type, String name) {
        synchronized (lock) {
            long existing = getColumnIndex(name);
            if (existing >= 0) {
                return existing;
            }
            Field field = null;
            for (Field f : modelFields) {
                if (f.getName().equals(name)) {
                    field = f;
                }
            }
            columns.add(new Column(name, field));
            return columns.size() - 1;
        }
    }

    public void removeColumn(long columnIndex) {
        synchronized (lock) {
            columns.remove(column(columnIndex));
        }
    }

    public long size() {
        synchronized (lock) {
            return rows.size();
        }
    }

    public void setFloat(long columnIndex, long rowIndex, float value) {
        set(columnIndex, rowIndex, value);
    }

    public void setLong(long columnIndex, long rowIndex, long value) {
        set(columnIndex, rowIndex, value);
    }

    public void setString(long columnIndex, long rowIndex, String value) {
        set(columnIndex, rowIndex, value);
    }

    private Column column(long columnIndex) {
        if (columnIndex < 0 || columnIndex >= columns.size()) {
            throw new ArrayIndexOutOfBoundsException("No column at index " + columnIndex);
        }
        return columns.get((int) columnIndex);
    }

    private void set(long columnIndex, long rowIndex, Object value) {
        synchronized (lock) {
            Column column = column(columnIndex);
            Object row = rows.get((int) rowIndex);
            if (column.field == null) {
                column.values.put(rowIndex, value);
                return;
            }
            Class<?> type = column.field.getType();
            if (value instanceof Number) {
                Number n = (Number) value;
                if (type == int.class) {
                    value = n.intValue();
                } else if (type == long.class) {
                    value = n.longValue();
                } else if (type == float.class) {
                    value = n.floatValue();
                } else if (type == double.class) {
                    value = n.doubleValue();
                }
            }
            try {
                column.field.set(row, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
