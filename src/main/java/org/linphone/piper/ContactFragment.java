/*
 * Fragment form of the contacts screen. It lists the cached contacts, searches the contacts
 * provider as the user types, and offers an add-contact button. As in ContactActivity, the search
 * watcher calls getPhoneNumber for non-empty text and getContact for empty text, and both replace
 * the static selectUsers list that the item click listener reads by position. Picking a row saves
 * its number through SessionManager rather than opening a dialer. onStop clears the search text,
 * which fires the watcher and reloads the cache, so the next visit starts unfiltered.
 */
package org.linphone.piper;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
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

import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.linphone.R;

public class ContactFragment extends Fragment {
    static Cursor phones, email;
    static SelectUserAdapter adapter;
    static ContentResolver resolver;
    EditText searchvalue;
    ImageView addfab;
    static ListView listView;
    static TextView empty;
    List<SelectUser> temp;
    static Context mContext;
    SessionManager session;
    /**
     * This is shared by every fragment instance. It is the backing list of the bound adapter, and
     * the item click listener reads it by row position.
     */
    static ArrayList<SelectUser> selectUsers=new ArrayList<>();
    String searchKey;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contacts, container, false);
        // The list is reset each time the view is built; onResume then fills it from the cache
        // through getContact.
        selectUsers = new ArrayList<>();

        resolver = getActivity().getContentResolver();


        listView = view.findViewById(R.id.contacts_list);
        addfab = view.findViewById(R.id.addfab);
        searchvalue=view.findViewById(R.id.key);
        empty=view.findViewById(R.id.empty);

         // mContext is the hosting activity, and getContact hands it to SelectUserAdapter.
         mContext = getActivity();
        // This changes the host activity's window, asking for the soft keyboard whenever that
        // window gains focus, not only while this fragment shows.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        session = new SessionManager(getActivity());
        searchvalue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The field background is tinted light grey while it has focus, and the tint
                    // is removed when focus leaves.
                    searchvalue.getBackground().setColorFilter(getResources().getColor(R.color.light_grey_color), PorterDuff.Mode.SRC_IN);
                } else {
                    searchvalue.getBackground().clearColorFilter();
                }
            }
        });

        searchvalue.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {

                    // Every change runs a new provider query with the full text. Clearing the
                    // field goes to getContact instead.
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
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, "");
                // This uses the fragment's own startActivityForResult with request code 323.
                // Returning from the insert screen resumes the fragment, and onResume reloads the
                // cached list.
                startActivityForResult(intent,323);
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("search", "here---------------- listener");

                // Spaces are removed, so 555 0100 is saved as 5550100. The click only stores the
                // number and leaves this screen open.
                String cardnumber= selectUsers.get(position).getPhone().replace(" ","");
                session.saveSelectedNumber(cardnumber);



            }
        });

        listView.setFastScrollEnabled(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(listView!=null) {
            // getContact writes to listView and empty, so it runs only once onCreateView has set
            // them.
            getContact();
        }
    }

    /**
     * Searches the phone rows of the contacts provider by name or number and binds the matches
     * through SelectUserAdapter_Search. An apostrophe in ss skips the query entirely.
     */
    public void getPhoneNumber(String ss) {

        if(ss.contains("'") == false) {

        String s = "%"+ss.replaceAll("'",""+"'")+"%";
        String search_mobile_query="";
        // The % from s and the % in the literal combine, so ann becomes like'%%ann%%' on both
        // display_name and data1, matching ann anywhere.
        search_mobile_query = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like'%"+s+"%' OR " + ContactsContract.CommonDataKinds.Phone.NUMBER + " like'%"+s+"%'";
            // searchKey is set before the query, so every row the adapter later draws is
            // highlighted against this text.
            searchKey=ss;

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[]{

                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                ContactsContract.Contacts.Entity.CONTACT_ID
        };
        ContentResolver cr = getActivity().getContentResolver();
        Cursor cursor = cr.query(uri, projection, search_mobile_query, null, null);
        if (cursor != null) {
            Log.e("count",""+cursor.getCount());
            // With no match the list is hidden and the empty view shows No search result!, leaving
            // selectUsers unchanged.
            if (cursor.getCount() == 0) {
                empty.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

                empty.setText("No search result!");
            } else {
                empty.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                // load content to your ListView
                selectUsers.clear();
                while (cursor.moveToNext()) {

                    String contact_id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    // Whitespace, +, comma and - are stripped, so +44 20-7 becomes 44207.
                    String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)).replaceAll("\\s+", "").replaceAll("[+,-]", "");

                    try {
                        // A leading 00 is removed. A number under two characters throws in
                        // substring, and the empty catch keeps it as it is.
                        if (phone.substring(0, 2).equals("00")) {

                            phone = phone.substring(2);
                        }
                    } catch (Exception e) {

                    }

                    String thumb = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));

                    Bitmap b = null;

                    try {
                        if (thumb != null) {
                            // Any IOException leaves b null, so the row falls back to the
                            // instead_user drawable.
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
                    data.setEmail(contact_id);
                    data.setCheckedBox(false);
                    // Duplicates are dropped using SelectUser's equals.
                    if (!selectUsers.contains(data)) {
                        selectUsers.add(data);
                    }

                }


                // The adapter wraps selectUsers directly and takes the hosting activity as its
                // context.
                SelectUserAdapter_Search adapter = new SelectUserAdapter_Search(selectUsers, getActivity());
                listView.setAdapter(adapter);
            }
            cursor.close();
        }else{
            empty.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

    }

    }

    /**
     * Reloads selectUsers from the JSON cache under key contact in the contactlist preferences,
     * then rebinds SelectUserAdapter over it. It also shows the list in place of the empty text
     * and clears FLAG_NOT_TOUCHABLE on the host window.
     */
    public void getContact() {

        String json=getActivity().getSharedPreferences("contactlist", Context.MODE_PRIVATE).getString("contact","");
        Gson gson=new Gson();
        SelectUserList userlist=gson.fromJson(json,SelectUserList.class);
        // Assigning a fresh list cuts the search adapter loose from selectUsers, so a new adapter
        // is bound next.
        selectUsers=userlist.getSelectUsers();
        adapter = new SelectUserAdapter(selectUsers, mContext);
        listView.setAdapter(adapter);
        empty.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }




    /**
     * Draws search results with the first case-insensitive match of searchKey in bold blue, and
     * gives alternate rows different shades.
     */
    public class SelectUserAdapter_Search extends BaseAdapter {

        /**
         * _data is the caller's list itself, so filter also changes selectUsers. arraylist is a
         * copy made once at construction.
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

            // Views are looked up on every call, and the holder field holds only the latest row's
            // views.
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


            // For the name Annabel and key nab, the lowered indexOf gives startPos 2 and endPos 5,
            // so characters 2 to 4 are styled; a miss gives -1 and plain text.
            int startPos = data.getName().toLowerCase(Locale.US).indexOf(searchKey.toLowerCase(Locale.US));
            int endPos = startPos + searchKey.length();
            if(startPos != -1){
                Spannable spannable = new SpannableString(data.getName() );
                // set color
                ColorStateList cld = new ColorStateList(new int[][]{new int[0]}, new int[]{Color.BLUE});
                TextAppearanceSpan color = new TextAppearanceSpan(null, Typeface.BOLD, -1, cld, null);
                spannable.setSpan(color, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(spannable);
            }else{
                holder.title.setText(data.getName());
            }

            // The same search runs on the normalized number, so key 555 in 15550100 marks
            // positions 1 to 3.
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
            // alternate row backgrounds
            if (position % 2 == 0) {
                // Even rows get opaque #F1F1F1. Odd rows use #2EF0F0F0, whose first byte is alpha,
                // so they stay mostly transparent over the parent.
                holder.root.setBackgroundColor(Color.parseColor("#F1F1F1"));
            } else {
                holder.root.setBackgroundColor(Color.parseColor("#2EF0F0F0"));
            }
            return convertView;
        }

        // Filter Class
        public void filter(String charText) {
            // Empty text restores every item from the copy. Otherwise only items whose lowered
            // name contains the text stay, so ANN keeps Joanne.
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
            notifyDataSetChanged();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (phones != null) {
            phones.close();
        }
        // Clearing the field fires the text watcher with empty text, so getContact reloads the
        // cached list before the fragment is next shown.
        searchvalue.setText("");
    }


}
