/*
 * Shows the device's phone contacts as a list, lets the user search them, add a new one, or pick
 * one to dial. The list starts from a JSON cache in shared preferences. The search field's watcher
 * switches between two paths. Non-empty text calls getPhoneNumber, which queries the contacts
 * provider and binds SelectUserAdapter_Search. Empty text calls getContact, which reloads the
 * cache and binds SelectUserAdapter. Both paths replace the static selectUsers list, and the item
 * click listener reads that same list by row position, so the list and the bound adapter must stay
 * in step.
 */
package org.linphone.piper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.linphone.R;
import org.linphone.activities.HomeActivity;

public class ContactActivity extends AppCompatActivity {
    /**
     * These fields are static, so every instance of the activity shares them and they outlive it;
     * each onCreate and each search overwrites them.
     */
    static Cursor phones, email;
    static SelectUserAdapter adapter;
    static ContentResolver resolver;
    EditText searchvalue;
    ImageView addfab, dialpad,back,option;
    static ListView listView;
    static TextView empty,toolbarname;
    List<SelectUser> temp;
    static Context mContext;
    SessionManager session;
    /**
     * This is the backing list of whichever adapter is bound. The item click listener reads it by
     * row position, so it must be the list the adapter shows.
     */
    static ArrayList<SelectUser> selectUsers;
    /**
     * This is the last query sent to the provider. SelectUserAdapter_Search reads it to highlight
     * the match in each row.
     */
    String searchKey;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts);
        selectUsers = new ArrayList<>();
        resolver = getContentResolver();
        listView = findViewById(R.id.contacts_list);
        addfab = findViewById(R.id.addfab);
        searchvalue=findViewById(R.id.key);
        empty=findViewById(R.id.empty);
        back=findViewById(R.id.back);
         mContext = getApplicationContext();
         dialpad=findViewById(R.id.dialpad);
         option=findViewById(R.id.option);
        toolbarname=findViewById(R.id.toolbarname);

         toolbarname.setText("Contacts");
        // The cache is a SelectUserList stored as JSON under key contact in the contactlist
        // preferences. It is parsed here, and getContact parses it again on every resume.
        String json=getSharedPreferences("contactlist", Context.MODE_PRIVATE).getString("contact","");
        Gson gson=new Gson();
        SelectUserList userlist=gson.fromJson(json,SelectUserList.class);
        selectUsers=userlist.getSelectUsers();

        dialpad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // HomeActivity is opened and this screen is finished, so going back from there
                // does not return here.
                Intent i = new Intent(ContactActivity.this, HomeActivity.class);
                startActivity(i);
                ContactActivity.this.finish();


            }
        });

        session = new SessionManager(mContext);
        searchvalue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // A non-empty query runs a provider search. Clearing the field brings the cached list back.
        searchvalue.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {

                    // Each change runs a new provider query with the full field text, so typing a
                    // then an runs two queries.
                    getPhoneNumber(s.toString());
                }else {
                    getContact();
                }

            }

            public void afterTextChanged(Editable s) {
            }
        });
        addfab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the system insert-contact screen with a blank name under request code
                // 323. Coming back runs onResume, which reloads the cached list.
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, "");
                startActivityForResult(intent,323);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactActivity.this.finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("search", "here---------------- listener");

                // The position indexes selectUsers, the list the bound adapter shows. Spaces are
                // removed, so 555 0100 is sent as 5550100 in the number extra of DialerActivity,
                // and this screen then closes.
                String cardnumber= selectUsers.get(position).getPhone().replace(" ","");

               Intent intent = new Intent(ContactActivity.this, DialerActivity.class);
               intent.putExtra("number", cardnumber);
               startActivity(intent);
               ContactActivity.this.finish();

            }
        });


       listView.setFastScrollEnabled(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // getContact writes to listView and empty, so it runs only once listView has been set.
        if(listView!=null) {
            getContact();
        }
    }

    /**
     * Finds phone rows whose display name or number contains ss, turns each row into a SelectUser
     * and binds them through SelectUserAdapter_Search. When no row matches, it hides the list and
     * shows No search result! in the empty view.
     */
    public void getPhoneNumber(String ss) {

        // Text containing an apostrophe runs no query. The list, the empty view and searchKey then
        // keep their previous state.
        if(ss.contains("'") == false) {

            String s = "%"+ss.replaceAll("'",""+"'")+"%";
            String search_mobile_query="";
            // ss is wrapped in % here and again inside the selection, so typing ann gives
            // display_name like'%%ann%%' OR data1 like'%%ann%%'. That matches ann anywhere in the
            // name or the number.
            search_mobile_query = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like'%"+s+"%' OR " + ContactsContract.CommonDataKinds.Phone.NUMBER + " like'%"+s+"%'";
            // searchKey is set only after the apostrophe check, so the adapter always highlights
            // the query that produced the rows on screen.
            searchKey=ss;

            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = new String[]{

                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                    ContactsContract.Contacts.Entity.CONTACT_ID
            };
            ContentResolver cr = getContentResolver();
            // No selection args or sort order are passed, so rows arrive in the provider's default
            // order.
            Cursor cursor = cr.query(uri, projection, search_mobile_query, null, null);
            if (cursor != null) {
                Log.e("count",""+cursor.getCount());
                if (cursor.getCount() != 0) {
                    empty.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    // load content to your ListView
                    selectUsers.clear();
                    while (cursor.moveToNext()) {

                        String contact_id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        // Whitespace and every +, comma and - are stripped, so +1 555-0100 becomes
                        // 15550100.
                        String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)).replaceAll("\\s+", "").replaceAll("[+,-]", "");

                        // A leading 00 is dropped, so 004420 becomes 4420. A number shorter than
                        // two characters makes substring throw; the empty catch absorbs that and
                        // keeps the number as it is.
                        try {
                            if (phone.substring(0, 2).equals("00")) {

                                phone = phone.substring(2);
                            }
                        } catch (Exception e) {

                        }

                        String thumb = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));

                        Bitmap b = null;

                        // If the thumbnail URI is missing or fails to load, b stays null, and the
                        // adapter then shows the instead_user drawable.
                        try {
                            if (thumb != null) {
                                b = MediaStore.Images.Media.getBitmap(resolver, Uri.parse(thumb));
                            } else {
                                Log.e("No Image Thumb", "--------------");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        final SelectUser data = new SelectUser();

                        data.setThumb(b);

                        data.setName(name);
                        data.setPhone(phone);
                        // The contact id is kept through setEmail on the SelectUser, not in a
                        // separate id field.
                        data.setEmail(contact_id);
                        data.setCheckedBox(false);
                        // Repeated rows are skipped through contains, which relies on SelectUser's
                        // equals.
                        if (!selectUsers.contains(data)) {
                            selectUsers.add(data);
                        }

                    }


                    // The adapter wraps selectUsers itself, so rows drawn and rows clicked come
                    // from the same list.
                    SelectUserAdapter_Search adapter = new SelectUserAdapter_Search(ContactActivity.selectUsers, mContext);
                    listView.setAdapter(adapter);
                    listView.setDivider(null);
                } else {
                    empty.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);

                    empty.setText("No search result!");
                }
                // The cursor is closed only after every row has been copied into SelectUser
                // objects.
                cursor.close();
            }else{
                // A null cursor hides the list and shows the empty view with whatever text it
                // already holds.
                empty.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }



    }

    /**
     * Reloads selectUsers from the contacts cache, which a search has replaced, and rebinds the
     * plain adapter over it, shown again in place of the empty text. It also clears
     * FLAG_NOT_TOUCHABLE so the window takes touches again if that flag was set.
     */
    public void getContact() {
        // A fresh list replaces selectUsers here, which cuts it loose from any search adapter.
        // That is why a new SelectUserAdapter is bound right after.
        selectUsers = new Gson().fromJson(getSharedPreferences("contactlist", Context.MODE_PRIVATE).getString("contact", ""), SelectUserList.class).getSelectUsers();

        adapter = new SelectUserAdapter(ContactActivity.selectUsers, mContext);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        empty.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }


    /**
     * Draws search results, putting the matched part of each name and number in bold blue. It
     * reads the enclosing activity's searchKey each time a row is drawn.
     */
    public class SelectUserAdapter_Search extends BaseAdapter {

        /**
         * _data is the caller's list itself, so filter rewrites the activity's selectUsers too.
         * arraylist is a copy taken once in the constructor.
         */
        public List<SelectUser> _data;
        Context context;
        private ArrayList<SelectUser> arraylist;
        SelectUserAdapter.ViewHolder holder;

        public SelectUserAdapter_Search(List<SelectUser> selectUsers, Context context) {
            _data = selectUsers;
            this.context = context;
            arraylist = new ArrayList<SelectUser>();
            arraylist.addAll(_data);

        }


        @Override
        public int getCount() {
            return _data.size();
        }

        @Override
        public Object getItem(int position) {
            return _data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, since SelectUser carries no numeric id
            // here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.contactsview, null);
                Log.e("Inside", "here--------------------------- In view1");
            } else {
                Log.e("Inside", "here--------------------------- In view2");
            }

            // Views are looked up on every call, whether recycled or new. The holder field keeps
            // only the views of the last row drawn.
            holder = new SelectUserAdapter.ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.name);
            holder.check = (CheckBox) convertView.findViewById(R.id.check);
            holder.phone = (TextView) convertView.findViewById(R.id.no);
            holder.image = (CircleImageView) convertView.findViewById(R.id.image);
            holder.root = (LinearLayout) convertView.findViewById(R.id.root);
            SelectUser data = _data.get(position);
            holder.check.setChecked(data.getCheckedBox());


            if (data.getThumb() != null) {
                try {
                    holder.image.setImageBitmap(data.getThumb());
                } catch (Exception e) {
                    holder.image.setImageResource(R.drawable.instead_user);
                }
            } else {
                holder.image.setImageResource(R.drawable.instead_user);
            }

            Log.e("Image Thumb", "--------------" + data.getThumb());


            // Both sides are lowered with Locale.US, so case is ignored. For the name Annabel and
            // key nab, startPos is 2 and endPos 5, so nab is styled. Only the first match is
            // marked.
            int startPos = data.getName().toLowerCase(Locale.US).indexOf(searchKey.toLowerCase(Locale.US));
            int endPos = startPos + searchKey.length();
            if(startPos != -1){
                Spannable spannable = new SpannableString(data.getName() );
                // set color
                ColorStateList cld = new ColorStateList(new int[][]{new int[0]}, new int[]{Color.BLUE});
                // A null family and size -1 keep the view's own font and size, so only the bold
                // style and the blue color apply.
                TextAppearanceSpan color = new TextAppearanceSpan(null, Typeface.BOLD, -1, cld, null);
                spannable.setSpan(color, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(spannable);
            }else{
                holder.title.setText(data.getName());
            }

          // The same match runs on the normalized number, so key 555 in 15550100 gives startPos 1
          // and endPos 4.
          startPos = data.getPhone().toLowerCase(Locale.US).indexOf(searchKey.toLowerCase(Locale.US));
            endPos = startPos + searchKey.length();
            if(startPos != -1){
                Spannable spannable = new SpannableString(data.getPhone() );
                // set color
                ColorStateList cld = new ColorStateList(new int[][]{new int[0]}, new int[]{Color.BLUE});
                TextAppearanceSpan color = new TextAppearanceSpan(null, Typeface.BOLD, -1, cld, null);
                spannable.setSpan(color, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.phone.setText(spannable);
            }else{
                holder.phone.setText(data.getPhone());
            }

            convertView.setTag(data);
            return convertView;
        }

        // Filter Class
        public void filter(String charText) {
            // Empty text restores every item from the copy. Otherwise only items whose lowered
            // name contains the lowered text stay, so ANN keeps Joanne.
            charText = charText.toLowerCase(Locale.getDefault());
            _data.clear();
            if (charText.length() == 0) {
                _data.addAll(arraylist);
            } else {
                for (SelectUser wp : arraylist) {

                    if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        _data.add(wp);
                    }
                }
            }
            // The bound list then redraws from the rebuilt _data.
            notifyDataSetChanged();
        }

    }




    @Override
    public void onStop() {
        super.onStop();
        // phones is static, so this closes a cursor shared across instances, and only when one was
        // set.
        if (phones != null) {
            phones.close();
        }
    }




}
