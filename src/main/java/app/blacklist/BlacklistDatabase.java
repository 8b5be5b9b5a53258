/*
 * Holds the blacklist in one SQLite file with three tables: domain and url map each entry to its
 * category, and catstate stores a number per "<category>_domain" or "<category>_url" key. Callers
 * use this number as a loaded timestamp, where 0 means not loaded. replaceDomains and replaceUrls
 * swap a whole category inside one transaction and record its state. lookupCategory finds a host
 * or URL and returns the category it belongs to. A single static instance, created by getInstance,
 * shares one writable handle and caches a readable one.
 */
package app.blacklist;


import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public final class BlacklistDatabase extends SQLiteOpenHelper {
    public static BlacklistDatabase instance;
    public SQLiteDatabase writableDb;
    public SQLiteDatabase readableDb;

    public BlacklistDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static String lookupCategory(SQLiteDatabase database, String domain, String url)
    {
        String cat = "";

        if ((domain != null) && (!domain.isEmpty()))
        {
            domain = new StringBuilder().append(domain).reverse().toString();
        }

        String targetDomain = domain;
        if (!targetDomain.endsWith("."))
        {
            targetDomain = targetDomain.concat(".");
        }

        // With no wildcard in the argument, LIKE works as an equality test that ignores ASCII
        // case; a '%' or '_' in the value would act as a wildcard.
        Cursor sCursor = database.query(
            "domain",
            new String[] {
                "value",
                "cat"
            },
            "value like ?",
            new String[] {
                targetDomain
            },
            null, null, null);
        while (sCursor.moveToNext())
        {
            cat = sCursor.getString(1);
        }
        sCursor.close();

        if (cat.isEmpty())
        {
            // Only one scheme prefix can apply, because the http check runs first and then the
            // https check runs on what remains.
            if (url.startsWith("http://"))
            {
                url = url.substring(7);
            }
            if (url.startsWith("https://"))
            {
                url = url.substring(8);
            }

            Cursor uCursor = database.query(
                    "url",
                    new String[] {
                            "value",
                            "cat"
                    },
                    "value like ?",
                    new String[] {
                            url
                    },
                    null, null, null);
            while (uCursor.moveToNext())
            {
                cat = uCursor.getString(1);
            }
            uCursor.close();
        }

        return cat;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // value is the primary key, so a domain or URL is stored under only one category across
        // all categories.
        db.execSQL("CREATE TABLE IF NOT EXISTS domain (value TEXT PRIMARY KEY,cat TEXT);\n");
        db.execSQL("CREATE TABLE IF NOT EXISTS url (value TEXT PRIMARY KEY,cat TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS catstate (cat TEXT PRIMARY KEY,value INTEGER);\n");
        db.execSQL("CREATE INDEX IF NOT EXISTS domain_cat ON domain (cat);\n");
        db.execSQL("CREATE INDEX IF NOT EXISTS url_cat ON domain (cat);\n");
    }

    @Override
    public final void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any version change, up or down, goes through the same drop and recreate.
        onUpgrade(database, oldVersion, newVersion);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Drops every table and index and builds them again, so all stored lists and category
        // states are lost and each category reloads from its files.
        database.execSQL("DROP TABLE IF EXISTS domain;");
        database.execSQL("DROP TABLE IF EXISTS url;");
        database.execSQL("DROP TABLE IF EXISTS catstate");
        database.execSQL("DROP INDEX IF EXISTS domain_cat");
        database.execSQL("DROP INDEX IF EXISTS url_cat");
        onCreate(database);
    }

    /**
     * The first call creates the helper, opens the writable database and runs onCreate on it; its
     * IF NOT EXISTS clauses make that harmless on an existing file. Later calls return the same
     * object and ignore ctx.
     */
    public static BlacklistDatabase getInstance(Context ctx) {
        if (instance == null) {
            BlacklistDatabase database = new BlacklistDatabase(ctx, "Blacklist.db", null, 1);
            SQLiteDatabase writableDatabase = database.getWritableDatabase();
            database.writableDb = writableDatabase;
            database.onCreate(writableDatabase);
            database.readableDb = null;
            instance = database;
        }
        return instance;
    }

    /**
     * The key is the category plus "_domain" or "_url", matching saveCatState and clearCategory;
     * with no row the result is 0.
     */
    public static long readCatState(SQLiteDatabase db, String cat, boolean domain) {
        Cursor cursor = db.query(
            "catstate",
            new String[]{
                "value"
            },
            "cat = ?",
            domain ? new String[]{cat + "_domain"} : new String[]{cat + "_url"},
            null, null, null);
        long result = 0;
        while (cursor.moveToNext()) {
            result = cursor.getLong(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Conflict code 4 is CONFLICT_IGNORE, so an existing key makes the insert return -1, and the
     * row is then updated in place.
     */
    public static void saveCatState(SQLiteDatabase db, String cat, long value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("cat", cat);
        contentValues.put("value", Long.valueOf(value));
        if (db.insertWithOnConflict("catstate", null, contentValues, 4) == -1) {
            db.update("catstate", contentValues, "cat = ?", new String[]{cat});
        }
    }

    /**
     * Deletes all of the category's domain rows, inserts the new list and records timestamp, all
     * in one transaction, so an exception rolls the category back to its previous rows. A value
     * already held by another category is skipped by CONFLICT_IGNORE.
     */
    public final void replaceDomains(ArrayList<String> domains, String category, long timestamp) {
        SQLiteDatabase database = writableDb;
        if (database == null) {
            database = getWritableDatabase();
        }
        database.beginTransaction();
        try {
            database.delete("domain", "cat = ?", new String[]{category});
            for (String domain : domains) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("value", domain);
                contentValues.put("cat", category);
                database.insertWithOnConflict("domain", null, contentValues, 4);
            }
            saveCatState(database, category + "_domain", timestamp);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Same transaction as replaceDomains for the url table and the "<category>_url" state.
     */
    public final void replaceUrls(ArrayList<String> urls, String category, long timestamp) {
        SQLiteDatabase database = writableDb;
        if (database == null) {
            database = getWritableDatabase();
        }
        database.beginTransaction();
        try {
            database.delete("url", "cat = ?", new String[]{category});
            for (String url : urls) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("value", url);
                contentValues.put("cat", category);
                database.insertWithOnConflict("url", null, contentValues, 4);
            }
            saveCatState(database, category + "_url", timestamp);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
