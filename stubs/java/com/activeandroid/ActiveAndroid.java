// Stand-in for the ActiveAndroid ORM (not served by any registry): opens the app's SQLite database
// named by the manifest's <application> meta-data AA_DB_NAME (default "Application.db") and creates
// the table of every Model class listed, comma-separated, in AA_MODELS.
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

public final class ActiveAndroid {
    private static SQLiteDatabase sDatabase;

    private ActiveAndroid() {
    }

    /** Opens (or reopens, closing the previous one) the database and creates missing tables. */
    public static synchronized void initialize(Context context) {
        dispose();
        String dbName = "Application.db";
        String models = "";
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                dbName = meta.getString("AA_DB_NAME", dbName);
                models = meta.getString("AA_MODELS", models);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        db.setForeignKeyConstraintsEnabled(true);
        for (String name : models.split(",")) {
            name = name.trim();
            if (name.length() == 0) {
                continue;
            }
            try {
                Class<? extends Model> type = Class.forName(name, true, ActiveAndroid.class.getClassLoader())
                        .asSubclass(Model.class);
                db.execSQL(TableInfo.createTableSql(type));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("AA_MODELS names a missing class: " + name, e);
            }
        }
        sDatabase = db;
    }

    /** Closes the database. */
    public static synchronized void dispose() {
        if (sDatabase != null) {
            sDatabase.close();
            sDatabase = null;
        }
    }

    static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(context) has not been called");
        }
        return sDatabase;
    }
}
