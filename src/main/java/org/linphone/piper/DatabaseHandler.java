/*
 * Keeps a call-history summary in the "duke" SQLite database, with one row per name and number
 * pair. Each added call and each duration is also passed to DatabaseHandlerHistoryDetails, which
 * keeps every call. Add_History replaces a pair's old row with a new one, so that row takes a new
 * id1 and the latest date. updateDuration writes to the row with the largest id1, so it matches
 * the call only when it follows Add_History with no other insert in between. A schema version
 * change wipes the table and resets session state.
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

public class DatabaseHandler extends SQLiteOpenHelper{

	/**
	 * A device database older than this version goes through onUpgrade, which drops the stored
	 * history instead of migrating it.
	 */
	private static final int DATABASE_VERSION = 4; //!
    private static final String DATABASE_NAME = "duke";

    private static final String CALLHISTORY = "CallHistory";
    
    private static final String KEY_ID1 = "id1";
    private static final String NUMBER = "number";
    private static final String URL = "url";
    private static final String DATE_AND_TIME = "dateandtime";
    private static final String DURATION = "duration";
    private static final String NAME = "name";
	
    private Context context;
    
	public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context=context;
        
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
        // id1 is an INTEGER PRIMARY KEY, so SQLite assigns it as the rowid when an insert leaves
        // it out, normally one above the current largest value.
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
		 
		        SessionManager sessionManager=new SessionManager(context);
		
		        sessionManager.ClearTunnelAndSwitchData();
		        sessionManager.saveSipstatus("false");
		 
		        Log.e("update","update invoked");
		        onCreate(db);
		
	}
	
	public void Add_History(CallHistory history) {
		SQLiteDatabase db = this.getWritableDatabase();
		SQLiteDatabase db_read = this.getReadableDatabase();
		// The full per-call record is written to the details database before this summary table is
		// checked.
		DatabaseHandlerHistoryDetails historyDetails=new DatabaseHandlerHistoryDetails(context);
		historyDetails.Add_History(history);
		
		Cursor cursor = db_read.rawQuery("SELECT * FROM " + CALLHISTORY +" WHERE " + NAME +"=? AND " + NUMBER +"=?", new String[]{history.getName(),history.getNumber()});
		// A match means the pair already has a summary row, which is deleted and inserted again
		// rather than updated.
		boolean exists = (cursor.getCount() > 0);
		 
		cursor.close();
		if(exists){
		// Example: with rows at id1 1 and 2, re-adding the pair stored at 1 deletes that row and
		// inserts it as id1 3, which updateDuration then targets.
		db.execSQL("DELETE FROM " + CALLHISTORY +" WHERE " + NAME +"=? AND " + NUMBER +"=?", new String[]{history.getName(),history.getNumber()});
		
		ContentValues values = new ContentValues();
	  
	    values.put(NAME, history.getName());
	    values.put(NUMBER, history.getNumber());
	    values.put(DATE_AND_TIME, history.getDate());
	    values.put(URL, history.getImgurl());
	  //  display of duration
	    values.put(DURATION, "00:00:00");
		
		db.insert(CALLHISTORY, null, values);
		db.close(); // Closing database connection
		}
		else{
				ContentValues values = new ContentValues();
			  
			    values.put(NAME, history.getName());
			    values.put(NUMBER, history.getNumber());
			    values.put(DATE_AND_TIME, history.getDate());
			    values.put(URL, history.getImgurl());
			  //  display of duration
			    values.put(DURATION, "00:00:00");
				
				db.insert(CALLHISTORY, null, values);
				db.close(); // Closing database connection
		}
		
	}
	
	public List<CallHistory> GET_History() {
		
		List<CallHistory> contactList = new ArrayList<CallHistory>();
		try {
	
	        // ORDER BY compares dateandtime as text, so rows come out in time order only if the
	        // stored format sorts that way character by character; for instance "9" sorts after
	        // "10".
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
			               //Duration
			                 if (cursor.getString(cursor.getColumnIndex(DURATION))==null) {
				 					// A missing duration is shown as 00:00:00.
				 					history.setDuration("00:00:00");
								}
			                 else {
					  				  history.setDuration(cursor.getString(cursor.getColumnIndex(DURATION)));
								}
			                 
			                // Adding contact to list
			                contactList.add(history);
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
			// On any exception the rows gathered so far are returned, which may be none.
			return contactList;
		}
	}
	
	/**
	 * Deletes every row whose dateandtime is exactly this date string.
	 */
	public void Delete_table(String date) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		// ret counts the removed rows and is zero when no date matches; the details database keeps
		// its rows.
		long ret = db.delete(CALLHISTORY, DATE_AND_TIME + "=?", new String[]{String.valueOf(date)});
		Log.e("value", ret + "");
	}
	
	
	public void Delete_history_item(CallHistory history) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Removes only the pair's summary row; its per-call rows in the details database remain.
		db.execSQL("DELETE FROM " + CALLHISTORY +" WHERE " + NAME +"=? AND " + NUMBER +"=?", new String[]{history.getName(),history.getNumber()});
				
	}
	
	public void updateDuration(String callDuration) {
		// The details database is updated first. Each database targets its own largest id1, so
		// both writes describe the same call only if that call was the latest insert in each.
		new DatabaseHandlerHistoryDetails(context).updateDuration(callDuration);
		SQLiteDatabase db = this.getWritableDatabase();
		// updates the most recently inserted row; the stored value keeps a trailing space
		db.execSQL("UPDATE "+CALLHISTORY +" set "+DURATION +" = ?" + " WHERE "+ KEY_ID1+" = (SELECT MAX( " + KEY_ID1 + " ) FROM " + CALLHISTORY + " ) ", new Object[]{callDuration + " "});
		db.close();
	}
}
