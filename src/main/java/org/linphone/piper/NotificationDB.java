/*
 * Creates and versions the notifications table through SQLiteOpenHelper, and adds rows stamped
 * with the time of insertion. The column-name constants are visible to the package, so readers in
 * this package can build queries on the same names.
 */
package org.linphone.piper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** SQLite helper for the "notifications" database, which keeps every push offer received. */
public class NotificationDB extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "notifications";
    static final String NOTIFICATIONS = "Notifications";
    static final String IMAGE = "image";
    static final String MESSAGE = "message";
    static final String TIME = "time";

    public NotificationDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out.
        db.execSQL("CREATE TABLE " + NOTIFICATIONS + "(id INTEGER PRIMARY KEY," + IMAGE + " TEXT," + MESSAGE + " TEXT," + TIME + " INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored row before the table is created again.
        db.execSQL("DROP TABLE IF EXISTS " + NOTIFICATIONS);
        onCreate(db);
    }

    public void addNotificatiion(String image, String message) {
        ContentValues values = new ContentValues();
        values.put(IMAGE, image);
        values.put(MESSAGE, message);
        // Stored as epoch milliseconds.
        values.put(TIME, System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase();
        db.insert(NOTIFICATIONS, null, values);
        db.close();
    }
}
