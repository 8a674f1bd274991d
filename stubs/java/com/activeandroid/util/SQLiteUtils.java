// Stand-in for the ActiveAndroid ORM (not served by any registry): runs a hand-written SELECT and
// loads its rows as Model objects (the row must have the table's Id; extra columns are ignored).
package com.activeandroid.util;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.List;

public final class SQLiteUtils {
    private SQLiteUtils() {
    }

    public static <T extends Model> List<T> rawQuery(Class<T> type, String sql, String[] selectionArgs) {
        return TableInfo.load(type, sql, selectionArgs);
    }
}
