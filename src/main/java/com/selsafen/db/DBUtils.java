/*
 * Wraps an app-local SQLite database named calllogs.db and gives thin delegates for insert,
 * update, delete, query and raw SQL over one shared db handle. A private SQLiteOpenHelper subclass
 * creates five tables on first open and rebuilds them all when the schema version changes. The db
 * field is set only by open(), so open() must run before any other call. close() closes the
 * helper's database, and open() is needed again after it.
 */
package com.selsafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBUtils {

    /**
     * Null until open() runs; every delegate below dereferences it directly.
     */
    public SQLiteDatabase db;
    public static final String TAG = "DBUtils";

    public final Context context;

    public final DatabaseHelper DBHelper;

    public DBUtils(Context value) {
        this.context = value;
        DBHelper = new DatabaseHelper(context);
    }

    /** CLOSE DB CONNECTION **/
    public void close() {
        // The db field still refers to the closed database, so open() must be called again before
        // any further query or write.
        DBHelper.close();
    }

    /** DELETE IN TABLE **/
    public int delete(String table, String where, String[] whereArgs) {

        // Returns the number of rows removed; a null where clause removes every row of the table.
        return db.delete(table, where, whereArgs);
    }

    /** EXECUTE RAW QUERY **/
    public Cursor execRawQuery(String q) {

        // No bind arguments are passed, so q must be complete SQL text.
        return db.rawQuery(q, null);
    }

    /** EXECUTE SQL QUERY **/
    public void execSQL(String v) {

        db.execSQL(v);
    }

    public void execSQL(String v, Object[] obj) {

        db.execSQL(v, obj);
    }

    /** GET THE SQLITE DATABASE **/
    public SQLiteDatabase getSQLiteDatabase() {

        return db;
    }

    /** INSERT IN TABLE **/
    public void insert(String table, String nullColumnHack, ContentValues values) {
        // The row id returned by SQLiteDatabase.insert is dropped, so callers get no id back.
        db.insert(table, nullColumnHack, values);
    }

    /** OPEN DB CONNECTION **/
    public DBUtils open() {
        // On first use this creates the file and runs onCreate; if the stored version is lower
        // than 6, it runs onUpgrade first.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    /** QUERY IN TABLE 1 **/
    public Cursor query(String t, String[] fields) {

        // Null selection, grouping and ordering return every row in engine order; null fields
        // selects all columns.
        return db.query(t, fields, null, null, null, null, null);
    }

    /** QUERY IN TABLE 2 **/
    public Cursor query(String table, String[] columns, String selection, String[] sel_args,
                        String groupBy, String having, String order_by) {

        return db
                .query(table, columns, selection, sel_args, groupBy, having, order_by);
    }

    /** QUERY IN TABLE 3 **/
    public Cursor query(String table, String[] columns, String selection, String[] sel_args,
                        String group_by, String having, String order_by, String limit) {
        return db.query(table, columns, selection, sel_args, group_by, having,
                order_by, limit);
    }

    /** QUERY IN TABLE 4 **/
    public Cursor query(boolean distinct, String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return db.query(distinct, table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit);
    }

    /** UPDATE TABLE **/
    public int update(String table, ContentValues values, String whereClause,
                      String[] whereArgs) {
        // Returns the number of rows changed; a null whereClause changes every row.
        return db.update(table, values, whereClause, whereArgs);
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // Raising this version number makes existing databases go through onUpgrade on the
            // next open.
            super(context, "calllogs.db", null, 6);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // Autoincrement _id values only grow, so ordering by _id DESC lists the newest rows
            // first.
            db.execSQL("create table contacts_log (_id integer primary key autoincrement,"
                    + "contact_id text, flag integer, noOfTimes integer, contactName text, time long, loggedHost text);");
            db.execSQL("create table phone_book (_id integer primary key autoincrement,"
                    + "fname text, phno integer, status text);");
            db.execSQL("create table im_messages (_id integer primary key autoincrement,"
                    + "from_no text, to_no text, type text, msg text, status text);");
            // delivery_status has no declared type, which SQLite accepts; the column then stores
            // values without type conversion.
            db.execSQL("create table sms_history(_id integer primary key autoincrement, from_no text, to_no text, msg text, delivery_status, time long)");
            db.execSQL("create table opcode(_id integer primary key autoincrement, opcode text,userName text, serverSent text, time long)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Every table is dropped, so an upgrade discards all stored rows rather than migrating
            // them.
            db.execSQL("DROP TABLE IF EXISTS contacts_log");
            db.execSQL("DROP TABLE IF EXISTS phone_book");
            db.execSQL("DROP TABLE IF EXISTS im_messages");
            db.execSQL("DROP TABLE IF EXISTS sms_history");
            db.execSQL("DROP TABLE IF EXISTS opcode");

            // Recreates all five tables with the current schema after the drops.
            onCreate(db);
        }
    }
}
