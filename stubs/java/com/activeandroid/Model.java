// Stand-in for the ActiveAndroid ORM (not served by any registry): base class of the stored
// classes. Each subclass is one table (@Table) with an "Id INTEGER PRIMARY KEY AUTOINCREMENT"
// column plus its @Column fields; save() inserts or updates the row, delete() removes it.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.List;

public abstract class Model {
    /** The row id; null until saved. Set by TableInfo when a row is loaded. */
    Long mId;

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the row when it is new, otherwise updates the row with this Id. A Model-typed field
     * stores the referenced object's id (NULL when it is null or not saved). Returns the id.
     */
    public final Long save() {
        ContentValues values = new ContentValues();
        for (Field field : TableInfo.getColumnFields(getClass())) {
            String name = field.getAnnotation(Column.class).name();
            Object value;
            try {
                value = field.get(this);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (value instanceof Model) {
                value = ((Model) value).getId();
            }
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                values.put(name, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Long) {
                values.put(name, ((Number) value).longValue());
            } else if (value instanceof Double) {
                values.put(name, ((Number) value).doubleValue());
            } else {
                values.put(name, value.toString());
            }
        }
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        String table = TableInfo.getTableName(getClass());
        if (mId == null) {
            mId = db.insertOrThrow(table, null, values);
        } else {
            db.update(table, values, "Id = ?", new String[]{mId.toString()});
        }
        return mId;
    }

    /** Deletes the row (foreign keys with ON DELETE CASCADE delete the rows that point at it). */
    public final void delete() {
        if (mId != null) {
            ActiveAndroid.getDatabase().delete(TableInfo.getTableName(getClass()), "Id = ?",
                    new String[]{mId.toString()});
            mId = null;
        }
    }

    /** The rows of type whose column foreignKey holds this object's id. */
    protected <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(TableInfo.getTableName(type) + "." + foreignKey + " = ?", getId())
                .execute();
    }
}
