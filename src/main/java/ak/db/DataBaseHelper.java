/*
 * SQLite access for the logged-in user. One shared instance opens a file named after the user
 * name; the schema is created once at version 1, and the class offers insert-or-replace, update,
 * delete and cursor-to-object queries. Callers should call getDataBaseHelper each time rather than
 * keep the helper, because a reference held across a user change still points at the previous
 * user's file. Query methods pass each row to a RowMapper and close the cursor themselves; the
 * batch insert and the batch update each run in one transaction, so an exception leaves no partial
 * batch.
 */
package ak.db;

import ak.im.AppContext;
import ak.im.sdk.manager.AppConfigManager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's database, one file per user name.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    /**
     * Shared helper; it is replaced only inside the two synchronized static methods, which lock
     * the class.
     */
    private static DataBaseHelper instance;
    private final String name;

    public interface RowMapper<T> {
        /**
         * index is the cursor's 0-based row position.
         */
        T mapRow(Cursor cursor, int index);
    }

    private DataBaseHelper(String name) {
        // Version 1 with no cursor factory: onCreate runs only when the file does not exist yet.
        super(AppContext.get(), name, null, 1);
        this.name = name;
    }

    /**
     * The database of the user logged in now; another user's is closed first.
     */
    public static synchronized DataBaseHelper getDataBaseHelper() {
        // For user name u1 the file is ak_u1.db; a null user name gives ak_null.db through string
        // concatenation.
        String name = "ak_" + AppConfigManager.getInstance().getUsername() + ".db";
        // A different user's file is closed before the new one opens, so only one user database is
        // open at a time.
        if (instance != null && !instance.name.equals(name)) {
            destroy();
        }
        if (instance == null) {
            instance = new DataBaseHelper(name);
        }
        return instance;
    }

    /**
     * Closes the database; the next use opens the one of the user logged in then.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table sync_info (name text primary key, value integer)");
        // unique_id is unique, so with the REPLACE conflict rule a message stored again under the
        // same unique_id replaces the old row, which gets a new id.
        db.execSQL("create table message (id integer primary key autoincrement, unique_id text unique, with_jid text,"
                + " from_jid text, chat_type text, type text, content text, timestamp integer, seq_no integer,"
                + " dir text, status text, read_status text, attachment text, articles text, approval text, destroy text)");
        db.execSQL("create table attach_path (id text primary key, paths text)");
        db.execSQL("create table muc_room (name text primary key, nick_name text, owner text, version_code integer,"
                + " news text, akey_id text)");
        // The composite key keeps one row per member in each room.
        db.execSQL("create table muc_member (room text, name text, alias text, primary key (room, name))");
        db.execSQL("create table role (role_id text primary key, name text, description text, allowed_roles_ids text,"
                + " need_auth_roles_ids text, forbidden_roles_ids text, head_shot_url text, head_shot_name text,"
                + " head_shot_switch text)");
        db.execSQL("create table stranger (name text primary key, jid text, nick_name text, akey_id text, phone text,"
                + " user_role_id text, gender text, remark text, region text, head_img text)");
    }

    /**
     * Called only when the version passed to the constructor is higher than the file's; while the
     * version stays 1 it is never reached.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insert(String table, ContentValues values) {
        // A row that clashes on a primary key or unique column is deleted and replaced; the result
        // is the new row id, or -1 on failure.
        return getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] args) {
        List<T> list = new ArrayList<>();
        // try-with-resources closes the cursor even if the mapper throws.
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
            }
        }
        return list;
    }

    /**
     * The first row, or null.
     */
    public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String[] args) {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            // Only the first row is mapped, with index 0; no rows gives null.
            return cursor.moveToFirst() ? rowMapper.mapRow(cursor, 0) : null;
        }
    }
    public long[] insert(String table, List<ContentValues> values) {
        long[] ids = new long[values.size()];
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < ids.length; i++) {
                // An id of -1 marks a row that failed without throwing; the other rows are still
                // committed.
                ids[i] = db.insertWithOnConflict(table, null, values.get(i), SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Without this call, endTransaction rolls back, which is what happens when an insert
            // throws.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return ids;
    }

    /**
     * Updates row i with values i and where-arguments i.
     */
    public void update(String table, List<ContentValues> values, String whereClause, List<String[]> whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // whereArgs needs at least as many entries as values; a shorter list throws
            // IndexOutOfBoundsException, and the whole batch rolls back.
            for (int i = 0; i < values.size(); i++) {
                db.update(table, values.get(i), whereClause, whereArgs.get(i));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the rows whose field holds one of the values.
     */
    public void deleteByField(String table, String field, List<String> values) {
        SQLiteDatabase db = getWritableDatabase();
        // Each value is deleted on its own, without a transaction, so if one delete throws the
        // earlier ones stay done; an empty list deletes nothing.
        for (String value : values) {
            db.delete(table, field + "=?", new String[]{value});
        }
    }

    public boolean isExistsByField(String table, String field, String value) {
        // Only value is bound as an argument; table and field go into the SQL text as given, so
        // they must be real identifiers.
        try (Cursor cursor = getReadableDatabase().rawQuery("select 1 from " + table + " where " + field + "=?",
                new String[]{value})) {
            // True as soon as one matching row exists.
            return cursor.moveToFirst();
        }
    }

    /**
     * Closes the database of this helper (it opens again on the next use); the argument names the
     * caller and is not used.
     */
    public void closeDatabase(String caller) {
        // Close releases the connection; the next getWritableDatabase or getReadableDatabase opens
        // it again.
        close();
    }
}
