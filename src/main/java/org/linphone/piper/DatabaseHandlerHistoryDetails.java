/*
 * Stores every call as its own row in the separate "duke2" database, using the same CallHistory
 * table layout as DatabaseHandler, which forwards each added call and each duration here. Nothing
 * is merged, so one contact can have many rows. GET_History reads all rows and keeps one name and
 * number pair in Java. updateDuration writes to the row with the largest id1, normally the one
 * Add_History inserted last. A schema version change drops every stored call and resets session
 * state.
 */
package org.linphone.piper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandlerHistoryDetails extends SQLiteOpenHelper{

	/**
	 * A stored database older than this version is wiped by onUpgrade instead of being migrated.
	 */
	private static final int DATABASE_VERSION = 5; //!
    private static final String DATABASE_NAME = "duke2";

    private static final String CALLHISTORY = "CallHistory";
    
    private static final String KEY_ID1 = "id1";
    private static final String NUMBER = "number";
    private static final String URL = "url";
    private static final String DATE_AND_TIME = "dateandtime";
    private static final String DURATION = "duration";
    private static final String NAME = "name";
	
    private Context context;
    
	public DatabaseHandlerHistoryDetails(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context=context;
        
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE_CONTACTS = "CREATE TABLE " + CALLHISTORY+ "("
                + KEY_ID1 + " INTEGER PRIMARY KEY,"
                + NUMBER + " TEXT,"
                + URL +" TEXT,"
                + DATE_AND_TIME + " TEXT,"
                + DURATION + " TEXT,"
                + NAME + " TEXT"
                + ");";
 
       db.execSQL(CREATE_TABLE_CONTACTS);
      
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { //!
	  
		 db.execSQL("DROP TABLE IF EXISTS " + CALLHISTORY);
		 SessionManager sessionManager=new SessionManager(this.context);
	        sessionManager.ClearTunnelAndSwitchData();
	
	        sessionManager.saveSipstatus("false");
	        Log.e("update","update invoked");
	        // Create tables again
	        onCreate(db);
		
	}
	
	/**
	 * Inserts unconditionally, so repeated calls with the same pair each add a row. The duration
	 * starts as 00:00:00 until updateDuration replaces it.
	 */
	public void Add_History(CallHistory history) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
	  
	    values.put(NAME, history.getName());
	    values.put(NUMBER, history.getNumber());
	    values.put(DATE_AND_TIME, history.getDate());
	    values.put(URL, history.getImgurl());
	  
	    values.put(DURATION, "00:00:00");
		
		db.insert(CALLHISTORY, null, values);
		db.close(); // Closing database connection
		
	}
	
	public List<CallHistory> GET_History(String name,String number) {
		
		List<CallHistory> contactList = new ArrayList<CallHistory>();
		try {
	
	        // The query has no WHERE clause, so every row is read and sorted by dateandtime as
	        // text before the name and number filter runs.
	        String selectQuery = "SELECT * FROM " + CALLHISTORY +" ORDER BY "+ DATE_AND_TIME +" DESC;";
	 
			        SQLiteDatabase db = this.getWritableDatabase();
			        Cursor cursor = db.rawQuery(selectQuery, null);
			 
			        if (cursor.moveToFirst()) {
			            do {
			            	 CallHistory history = new CallHistory();
			                 history.setName(cursor.getString(cursor.getColumnIndex(NAME)));
			                 history.setNumber(cursor.getString(cursor.getColumnIndex(NUMBER)));
			                 history.setDate(cursor.getString(cursor.getColumnIndex(DATE_AND_TIME)));
			                 history.setImgurl(cursor.getString(cursor.getColumnIndex(URL)));
			                 //display of duration
			                 if (cursor.getString(cursor.getColumnIndex(DURATION))==null) {
				 					history.setDuration("00:00:00");
								}
			                 else {
				  				  history.setDuration(cursor.getString(cursor.getColumnIndex(DURATION)));
								}
			                // Adding only entries of the given name and number
			                if (name.equals(cursor.getString(cursor.getColumnIndex(NAME)))&&number.equals(cursor.getString(cursor.getColumnIndex(NUMBER)))) {
			                		contactList.add(history);
								}
			                
			            } while (cursor.moveToNext());
			        }
			 
			        // close cursor and database
			        cursor.close();
			        db.close();
			        // return contact list
				return contactList;
		} 
		
		catch (Exception e) {
			e.printStackTrace();
			// On any exception the entries matched so far are returned.
			return contactList;
		}
	}
	
	public void Delete_table(String date) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes by exact date text in this database only and logs how many rows were removed.
		long ret = db.delete(CALLHISTORY, DATE_AND_TIME + "=?", new String[]{String.valueOf(date)});
		Log.e("value", ret + "");
	}
	
	
	public void Delete_history_item(CallHistory history) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Removes every call of the pair from this database at once.
		db.execSQL("DELETE FROM " + CALLHISTORY +" WHERE " + NAME +"=? AND " + NUMBER +"=?", new String[]{history.getName(),history.getNumber()});
				
	}
	
	public void updateDuration(String callDuration) {
		// Example: if rows with id1 5 and 6 exist and Add_History then inserts 7, row 7's duration
		// becomes callDuration followed by a space.
		SQLiteDatabase db = this.getWritableDatabase();
		// updates the most recently inserted row; the stored value keeps a trailing space
		db.execSQL("UPDATE "+CALLHISTORY +" set "+DURATION +" = ?" + " WHERE "+ KEY_ID1+" = (SELECT MAX( " + KEY_ID1 + " ) FROM " + CALLHISTORY + " ) ", new Object[]{callDuration + " "});
		db.close();
	}
}
