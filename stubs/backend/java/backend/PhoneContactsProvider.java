/*
 * Stand-in for the phone's contacts provider (absent under Robolectric): the phone rows of
 * ContactsContract.CommonDataKinds.Phone held in an SQLite table, answering the app's projections,
 * selections and sort orders. Register it for the "com.android.contacts" authority.
 */
package backend;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactsProvider extends ContentProvider {
    private SQLiteDatabase db;
    /** Every cursor handed out, which the app is to close as a device's provider expects. */
    public final List<Cursor> handedOut = new ArrayList<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id TEXT, display_name TEXT, data1 TEXT, photo_thumb_uri TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
        handedOut.add(cursor);
        return cursor;
    }

    /** Adds a phone row (display_name, data1, optional photo_thumb_uri); its contact id is the row id. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert("phones", null, values);
        ContentValues contact = new ContentValues();
        contact.put("contact_id", String.valueOf(id));
        db.update("phones", contact, "_id = ?", new String[] {String.valueOf(id)});
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("phones", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("phones", values, selection, selectionArgs);
    }
}
