package org.linphone.contacts;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.linphone.activities.AppController;
import org.linphone.core.Address;
import org.linphone.piper.SelectUser;
import org.linphone.piper.SelectUserList;

/** Reads the phone's contacts: the cached contact list and the contact behind an address. */
public class ContactsManager {
    private static final ContactsManager sInstance = new ContactsManager();

    public static ContactsManager getInstance() {
        return sInstance;
    }

    private Context context() {
        return AppController.getInstance();
    }

    private Cursor query(String[] projection, String selection, String[] args) {
        if (ContextCompat.checkSelfPermission(context(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            return context().getContentResolver().query(Phone.CONTENT_URI, projection, selection, args, Phone.DISPLAY_NAME);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the contacts cache (SharedPreferences "contactlist", key "contact") from the phone's
     * contacts, with numbers cleaned as the contact screens clean them; an empty list when there
     * are none or no permission.
     */
    public void cacheContacts() {
        ArrayList<SelectUser> users = new ArrayList<>();
        Cursor cursor = query(new String[] {Phone.NUMBER, Phone.DISPLAY_NAME, Phone.CONTACT_ID}, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String phone = cursor.getString(0).replaceAll("\\s+", "").replaceAll("[+,-]", "");
                SelectUser user = new SelectUser();
                user.setName(cursor.getString(1));
                user.setPhone(phone.startsWith("00") ? phone.substring(2) : phone);
                user.setEmail(cursor.getString(2));
                users.add(user);
            }
            cursor.close();
        }
        context().getSharedPreferences("contactlist", Context.MODE_PRIVATE).edit()
                .putString("contact", new Gson().toJson(new SelectUserList(users))).apply();
    }

    /** The phone contact whose number is the address's user part, or null. */
    public LinphoneContact findContactFromAddress(Address address) {
        if (address == null || address.getUsername() == null) {
            return null;
        }
        Cursor cursor = query(new String[] {Phone.DISPLAY_NAME}, Phone.NUMBER + " = ?", new String[] {address.getUsername()});
        if (cursor == null) {
            return null;
        }
        LinphoneContact contact = cursor.moveToFirst() ? new LinphoneContact(cursor.getString(0)) : null;
        cursor.close();
        return contact;
    }
}
