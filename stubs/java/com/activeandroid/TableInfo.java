// Stand-in for the ActiveAndroid ORM (not served by any registry): the reflection part. Reads a
// Model class's @Table and @Column annotations, writes its CREATE TABLE statement, and turns query
// rows back into Model objects.
package com.activeandroid;

import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * In this stub, TableInfo is a set of static helpers that take the class; in ActiveAndroid it is
 * an object made for one Model class, with instance getters.
 */
public final class TableInfo {
    private TableInfo() {
    }

    public static String getTableName(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        // A class with no @Table annotation throws here, whereas ActiveAndroid falls back to the
        // class's simple name as the table name.
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table annotation");
        }
        return table.name();
    }

    /** Runs a query on the database and returns one object of type per row. */
    public static <T extends Model> List<T> load(Class<T> type, String sql, String[] args) {
        List<Field> fields = getColumnFields(type);
        List<T> result = new ArrayList<T>();
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, args);
        try {
            int idIndex = cursor.getColumnIndexOrThrow("Id");
            int[] indexes = new int[fields.size()];
            for (int i = 0; i < indexes.length; i++) {
                indexes[i] = cursor.getColumnIndex(fields.get(i).getAnnotation(Column.class).name());
            }
            while (cursor.moveToNext()) {
                T model = newInstance(type);
                model.mId = cursor.getLong(idIndex);
                for (int i = 0; i < indexes.length; i++) {
                    if (indexes[i] >= 0) {
                        readField(model, fields.get(i), cursor, indexes[i]);
                    }
                }
                result.add(model);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** The @Column fields of type and of its superclasses up to Model. */
    static List<Field> getColumnFields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static String createTableSql(Class<? extends Model> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(getTableName(type)).append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : getColumnFields(type)) {
            Column column = field.getAnnotation(Column.class);
            sql.append(", ").append(column.name()).append(' ').append(sqlType(field.getType()));
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
            if (Model.class.isAssignableFrom(field.getType())) {
                sql.append(" REFERENCES ").append(getTableName(field.getType().asSubclass(Model.class)))
                        .append("(Id) ON DELETE ").append(column.onDelete().name().replace('_', ' '))
                        .append(" ON UPDATE ").append(column.onUpdate().name().replace('_', ' '));
            }
        }
        return sql.append(")").toString();
    }

    private static String sqlType(Class<?> type) {
        if (type == long.class || type == Long.class || type == boolean.class || type == Boolean.class
                || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        // Only long, boolean, double, String and Model fields get a column type in this stub;
        // ActiveAndroid also maps int, short, float, byte[] and other types.
        throw new IllegalArgumentException("Unsupported column type " + type.getName());
    }

    private static void readField(Model model, Field field, Cursor cursor, int index) {
        Class<?> type = field.getType();
        Object value;
        if (cursor.isNull(index)) {
            if (type.isPrimitive()) {
                return;
            }
            value = null;
        } else if (type == long.class || type == Long.class) {
            value = cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            value = cursor.getInt(index) != 0;
        } else if (type == double.class || type == Double.class) {
            value = cursor.getDouble(index);
        } else if (type == String.class) {
            value = cursor.getString(index);
        } else {
            List<? extends Model> rows = load(type.asSubclass(Model.class),
                    "SELECT * FROM " + getTableName(type.asSubclass(Model.class)) + " WHERE Id = ?",
                    new String[]{String.valueOf(cursor.getLong(index))});
            value = rows.isEmpty() ? null : rows.get(0);
        }
        try {
            field.set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        }
    }
}
