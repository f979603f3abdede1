/*
 * An image view that works as a dial button for a linked address field. A click with text present
 * and a network connection looks the number up in the phone contacts, stores the name, number and
 * photo via the session, adds a history entry and starts an outgoing call through the call
 * manager. Without a connection it shows a blocking alert instead. An empty field is filled from
 * the stored history, so a second click dials that number.
 */
package org.linphone.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.linphone.LinphoneManager;
import org.linphone.R;
import org.linphone.piper.CallHistory;
import org.linphone.piper.ConnectionDetector;
import org.linphone.piper.DatabaseHandler;
import org.linphone.piper.SessionManager;

public class CallButton extends ImageView implements View.OnClickListener, AddressAware {
	/**
	 * Must be set through setAddressWidget before any click, since onClick reads it directly.
	 */
	private AddressText mAddress;
	Context mContext;
	
	DatabaseHandler db;
	SessionManager session;
	ConnectionDetector cd;
	ProgressDialog upprogress;

	@Override
	public void setAddressWidget(AddressText address) {
		mAddress = address;
	}
	
	/**
	 * Replaces this view's own handler, so onClick below stops running until resetClickListener is
	 * called.
	 */
	public void setExternalClickListener(OnClickListener listener) {
		setOnClickListener(listener);
	}
	
	public void resetClickListener() {
		setOnClickListener(this);
	}

	/**
	 * Registers itself as click listener and builds the database, connection and session helpers
	 * from the same context.
	 */
	public CallButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.setOnClickListener(this);
		
		db = new DatabaseHandler(context);
		cd = new ConnectionDetector(context);
		session = new SessionManager(context);	
	}

	@Override
	public void onClick(View v) {
		if (mAddress.getText().length() > 0) {
			
			if (cd.isConnectingToInternet()) {
				
				String number = mAddress.getText().toString();
				
				// The lookup always returns both "name" and "url" keys, with "Unknown" and "nil"
				// when no contact matches.
				HashMap<String, String> map = getPhoneNumber(number);
				String name = map.get("name");	
				String image = map.get("url");	
				session.saveCallDetails(name, number, image);
						
					// The timestamp is the current epoch time in milliseconds, stored as a string.
					CallHistory notes = new CallHistory(name, String.valueOf(System.currentTimeMillis()),
									   mAddress.getText().toString(),image);
				   
					db.Add_History(notes);
					
					 // The call starts only after the session details and history row are written.
					 LinphoneManager.getCallManager().newOutgoingCall(mAddress);
				
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle("No internet connection!");			
				// The handler does nothing itself, and because the dialog is not cancelable, OK is
				// the only way to close it.
				builder.setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id) {
	    			}
	    		});
				
				AlertDialog alert = builder.create();
				alert.show();
				
			}
		
		} else {
			// Empty address: prefill with the most recent number from history
			List<CallHistory> contactsHis = new ArrayList<CallHistory>();
			contactsHis = db.GET_History();
			if (contactsHis == null || contactsHis.size() == 0)
				return;
			mAddress.setText(contactsHis.get(0).getNumber());
		}
	}
	/**
	 * Queries the contacts provider for the name, thumbnail URI and contact id of the number. For
	 * example, "5551234" (7 characters) uses an exact match on DATA1, while "0123456789" (10
	 * characters) uses a LIKE pattern wrapped in wildcards.
	 */
	public HashMap<String, String> getPhoneNumber(String PhoneNumber) 
	{
		HashMap<String , String > map = new HashMap<String, String> ();
		
		// A number containing an apostrophe skips the query and returns the Unknown result.
		if(! PhoneNumber.contains("'") )
		{
			String searchNumber = "%"+PhoneNumber.replaceAll("'","'")+"%";
	        boolean isLongNumber = PhoneNumber.length() > 8;
	         String selection = isLongNumber ? Phone.DATA1 +" like ?" : Phone.DATA1+" = ?";
	         String[] selectionArgs = new String[] {isLongNumber ? "%"+  searchNumber + "%" : PhoneNumber.replaceAll("'","'")};
	         
		String[] projection = new String[] {Phone.DISPLAY_NAME , Phone.PHOTO_THUMBNAIL_URI,Phone.CONTACT_ID };
		
	ContentResolver contentResolver =  getContext().getContentResolver();
		Cursor phoneCursor = null ;
		
		// An exception from the query is printed and leaves the cursor null, which leads to the
		// Unknown branch.
		try 
			{
			
		phoneCursor = contentResolver.query(Phone.CONTENT_URI, projection, selection , selectionArgs , null);
		
			}
		
		catch (Exception e )
		
			{
		e.printStackTrace();
		
			}
		
		if (phoneCursor == null) 
			{
		map.put("name","Unknown");
		map.put("url","nil");
			  
			  return map;
			  
			} 
		
		else 
			{
			   Log.e("count", "" + phoneCursor.getCount());
			Log.e("logcustom", "count"+phoneCursor.getCount());
		// Every branch closes the cursor before returning, so no branch leaves it open.
		if (phoneCursor.getCount() == 0)
		   {
			   
			   phoneCursor.close();
			   map.put("name","Unknown");
			   map.put("url","nil");
			
			   return map;
			  
		 	}
			
		else 
			{
			   // Only the first matching row is read, even when several contacts share the number.
			   if (phoneCursor.moveToNext()) 
				  {
				   String name = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.DISPLAY_NAME));
					String image_uri = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.PHOTO_THUMBNAIL_URI));
					
					map.put("name",name);
					 map.put("url",image_uri);
				   
				  phoneCursor.close();
				 
				   return map;
				   
				   } 
			   
			   else 
				   {
				   phoneCursor.close();
				   map.put("name","Unknown");
				   map.put("url","nil");
			
				  return map;
				   
		}
		 	}
		} 
		}
		else
		{
			map.put("name","Unknown");
			  map.put("url","nil");
	        	return map;
		
		}

	}
	
	private void UpCallCount(Context con) 
	{
	}

	/**
	 * Shows a long toast built from the warning resource, with the current address text inserted
	 * into it.
	 */
	protected void onWrongDestinationAddress() {
		Toast.makeText(getContext(), 
				String.format(
						getResources().getString(R.string.warning_wrong_destination_address),
						mAddress.getText().toString()),
						Toast.LENGTH_LONG)
			 .show();
	}

}
