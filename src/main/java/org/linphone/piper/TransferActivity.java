/*
 * Lets a user send an amount of credit to a phone number. The balance comes from the launching
 * intent. The proceed button checks the amount against it and checks the phone field, then
 * transfer sends a Retrofit request to the session's switch URL and reports the server's status
 * code. A contact dialog lists contacts cached as JSON in shared preferences; typing a search key
 * queries the device contacts provider instead, refilling the static selectUsers list that both
 * the list click handler and the search adapter read. Going back reopens HomeActivity.
 */
package org.linphone.piper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.linphone.R;
import org.linphone.activities.HomeActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TransferActivity extends AppCompatActivity {
    EditText amount,to_phone;
    ImageView back,contact;
    SessionManager session;

    SelectUserAdapter adapter;
    Button proceed;
    String balance = "";

    EditText search;
    ListView contacts_list;
    TextView empty;
    /**
     * Set each time the contact dialog opens; getPhoneNumber reads it to load contact thumbnails.
     */
    static ContentResolver resolver;
    /**
     * Static list shared by the dialog's item-click handler and whichever adapter is showing.
     * getContact replaces it and getPhoneNumber clears and refills it, so a clicked position maps
     * to the row currently displayed.
     */
    static ArrayList<SelectUser> selectUsers = new ArrayList<>();
    /**
     * Holds the last search text passed to getPhoneNumber; SelectUserAdapter_Search highlights it
     * in each row.
     */
    String searchKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);

        session = new SessionManager(this);

        // When extras are missing, getExtras() returns null and the exception is swallowed, so
        // balance keeps its empty initial value.
        try {
            balance = getIntent().getExtras().getString("balance","0");
        }catch (Exception e){
        }
        proceed = findViewById(R.id.proceed);
        to_phone = findViewById(R.id.to_phone);
        back = findViewById(R.id.back);
        contact = findViewById(R.id.contact);
        amount = findViewById(R.id.amount);

        amount.setCursorVisible(true);
        amount.requestFocus();


        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Keep at most two decimal places
                String a  = amount.getText().toString().trim();
                // Trims the fraction to two digits and moves the cursor to the end. For example,
                // "12.345" becomes "12.34" with the cursor at 5. Setting the text calls this
                // listener again, but the fraction then has two digits, so it stops.
                if(a.contains(".")){
                    if(a.substring(a.indexOf(".")+1).length() > 2 ){
                        amount.setText(a.substring(0,a.indexOf(".")) +"."+ a.substring(a.indexOf(".")+1).substring(0,2));
                        amount.setSelection((a.substring(0,a.indexOf(".")) +"."+ a.substring(a.indexOf(".")+1).substring(0,2)).length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Gson gson = new Gson();
                // Reads the cached list from the "contactlist" preferences under the key "contact"
                // and parses it with Gson into a SelectUserList.
                String json = getSharedPreferences("contactlist", Context.MODE_PRIVATE).getString("contact", "");
                SelectUserList contactFetchList = gson.fromJson(json, SelectUserList.class);

                selectUsers = contactFetchList.getSelectUsers();

                resolver = getContentResolver();

                LayoutInflater inflater = LayoutInflater.from(TransferActivity.this);
                View dialogLayout = inflater.inflate(R.layout.contacts, null);

                final AlertDialog dialog = new AlertDialog.Builder(TransferActivity.this).create();
                dialog.setView(dialogLayout);


                search = dialogLayout.findViewById(R.id.key);
                LinearLayout linear = dialogLayout.findViewById(R.id.linear);
                contacts_list = dialogLayout.findViewById(R.id.contacts_list);
                empty = dialogLayout.findViewById(R.id.empty);

                // Hides the linear section of the shared contacts layout, since this dialog only
                // picks a contact.
                linear.setVisibility(View.GONE);

                CardView top = dialogLayout.findViewById(R.id.top);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) top.getLayoutParams();

                params.setMargins(10, 10, 10, 10);
                top.setLayoutParams(params);


                // getContact uses contacts_list and empty, so it must run after both are looked up
                // above.
                getContact();

                search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Any text searches the device contacts provider, and clearing the field
                        // reloads the cached list.
                        if (s.length() != 0) {
                            getPhoneNumber("" + s);
                        } else {
                            getContact();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });


                contacts_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position i indexes selectUsers, which the last getContact or
                        // getPhoneNumber call set to the rows now shown. Spaces are removed before
                        // the number fills to_phone.
                        String phone = selectUsers.get(i).getPhone();
                        phone = phone.replace(" ","");
                        to_phone.setText(""+phone);
                        dialog.dismiss();
                    }
                });


                contacts_list.setFastScrollEnabled(true);

                dialog.show();
            }
        });

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in order and only the first failure shows a toast. Empty text or
                // a lone "." is rejected first, so parseFloat never sees those. Then come an
                // amount below 1 (for example "0.5"), an amount above the balance, and finally an
                // empty phone field.
                if(amount.getText().toString().isEmpty() || amount.getText().toString().trim().equals(".")){
                    Toasty.error(TransferActivity.this,"Enter Valid Amount",Toast.LENGTH_SHORT,false).show();
                }else if(Float.parseFloat(amount.getText().toString().trim()) < 1){
                    Toasty.error(TransferActivity.this,"Minimum amount should be $1",Toast.LENGTH_SHORT,false).show();
                }else if(Float.parseFloat(amount.getText().toString().trim()) > Float.parseFloat(balance)){
                    Toasty.error(TransferActivity.this,"You don't have enough balance",Toast.LENGTH_SHORT,false).show();
                }else if(to_phone.getText().toString().isEmpty()){
                    Toasty.error(TransferActivity.this,"Enter Phone Number",Toast.LENGTH_SHORT,false).show();
                }else {
                    // Prefixes the number with "OTT" and passes notes and tag empty.
                    transfer("OTT"+to_phone.getText().toString().trim(),amount.getText().toString().trim(),"","");
                }
            }
        });

    }


    private void transfer(String to, String amount, String notes, String tag)
    {

        // This non-cancelable spinner stays up until the request answers. Its content is set to
        // the progressbar layout after show, once the dialog has built its own layout, so the
        // custom one replaces it.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.getWindow().setGravity(Gravity.CENTER);
        pDialog.setMessage(null);
        pDialog.show();
        pDialog.setContentView(R.layout.progressbar);

        // Builds Retrofit for each call with the session's switch URL as the base, and Gson parses
        // the reply into ModelClass.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(session.getSwitch_url())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetrofitInterface retrofitInterface = retrofit.create(RetrofitInterface.class);

        // Each query value goes through encodeParam. The subscriber id fills both subscriberId and
        // userId, tag fills description, and the password is passed as a separate argument to
        // transfer.
        Call<ModelClass> call = retrofitInterface.transfer(session.getSwitch_url()+"softphoneRequestJson.jsp?actionId=endUserAmountTransferWithPassword&subscriberId="+encodeParam(session.getCredentials().get("SubscriberId"))+"&to="+encodeParam(to)+"&amount="+encodeParam(amount)+"&userId="+encodeParam(session.getCredentials().get("SubscriberId"))+"&description="+encodeParam(tag),
                session.getCredentials().get("Password"));

        // enqueue runs the request off the main thread, and on Android Retrofit delivers the
        // callbacks on the main thread, so they can touch views. Both paths dismiss the spinner
        // first.
        call.enqueue(new Callback<ModelClass>() {
            @Override
            public void onResponse(Call<ModelClass> call, Response<ModelClass> response) {
                pDialog.dismiss();
                if (response.body() == null) {
                    Toasty.error(TransferActivity.this, "Something going on. Please try after some time", Toast.LENGTH_SHORT, false).show();
                } else if (response.body().getStatuscode() == 1000) {

                    // Status 1000 means success: a non-cancelable dialog shows the server's
                    // message. Its only button, Okay, leads back through onBackPressed to
                    // HomeActivity.
                    LayoutInflater inflater = LayoutInflater.from(TransferActivity.this);
                    View dialogLayout = inflater.inflate(R.layout.alert_dialog, null);

                    final AlertDialog alertDialog = new AlertDialog.Builder(TransferActivity.this).create();
                    alertDialog.setView(dialogLayout);

                    Button b_yes = dialogLayout.findViewById(R.id.b_yes);
                    Button b_no = dialogLayout.findViewById(R.id.b_no);
                    TextView title = dialogLayout.findViewById(R.id.content);

                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.setCancelable(false);
                    title.setText(response.body().getMessage());
                    b_yes.setText("Okay");
                    b_no.setVisibility(View.GONE);

                    b_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            onBackPressed();

                        }
                    });

                    alertDialog.show();

                }else if(response.body().getStatuscode() == -1880115){
                    // Codes -1880115, -630118 and -630104 show the server's message. A null body,
                    // any other code or a network failure shows the generic text.
                    Toasty.error(TransferActivity.this, ""+response.body().getMessage(), Toast.LENGTH_SHORT, false).show();
                }else if(response.body().getStatuscode() == -630118){
                    Toasty.error(TransferActivity.this, ""+response.body().getMessage(), Toast.LENGTH_SHORT, false).show();
                }else if(response.body().getStatuscode() == -630104){
                    Toasty.error(TransferActivity.this, ""+response.body().getMessage(), Toast.LENGTH_SHORT, false).show();
                }else {
                    Toasty.error(TransferActivity.this, "Something going on. Please try after some time", Toast.LENGTH_SHORT, false).show();
                }
            }

            @Override
            public void onFailure(Call<ModelClass> call, Throwable t) {
                pDialog.dismiss();
                Toasty.error(TransferActivity.this, "Something going on. Please try after some time", Toast.LENGTH_SHORT, false).show();
            }
        });

    }


    /**
     * String.valueOf turns null into the text "null". Uri.encode percent-encodes reserved
     * characters, so "a b&c" becomes "a%20b%26c" and a value cannot split the query.
     */
    private static String encodeParam(Object value) {
        return Uri.encode(String.valueOf(value));
    }


    /** Reloads the cached contacts, which a search replaces, and shows them in place of the empty text. */
    public void getContact() {
        // Parsing afresh brings back entries that a search cleared out of the shared list. The new
        // SelectUserAdapter takes the list that item clicks index.
        selectUsers = new Gson().fromJson(getSharedPreferences("contactlist", Context.MODE_PRIVATE).getString("contact", ""), SelectUserList.class).getSelectUsers();
        adapter = new SelectUserAdapter(selectUsers, this);
        contacts_list.setAdapter(adapter);
        contacts_list.setDivider(null);
        empty.setVisibility(View.GONE);
        contacts_list.setVisibility(View.VISIBLE);
        // Clears FLAG_NOT_TOUCHABLE from the window so it accepts touches.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }

    public void getPhoneNumber(String key) {
        // Ignores keys containing an apostrophe, which leaves the list as it was.
        if (!key.contains("'")) {

            ContentResolver cr = getContentResolver();
            searchKey = key;
            key = key.replaceAll("'", "'");
            // The key is wrapped in % wildcards and the filter adds more, so "an" yields
            // display_name like'%%an%%' OR data1 like'%%an%%'. This is a substring match on either
            // the name or the number.
            key = "%" + key + "%";
            String filter = "display_name like'%" + key + "%'" + " OR " + "data1 like'%" + key + "%'";

            String[] projection = new String[]{
                    "data1",
                    "display_name",
                    "photo_thumb_uri",
                    "contact_id"
            };

            // Rows come from Phone.CONTENT_URI with one row per phone number, so a contact with
            // two numbers appears twice.
            Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, filter, null, null);

            if (cursor != null) {
                Log.e("count", "" + cursor.getCount());
                if (cursor.getCount() == 0) {
                    empty.setVisibility(View.VISIBLE);
                    contacts_list.setVisibility(View.GONE);
                    empty.setText("No search result!");
                } else {
                    empty.setVisibility(View.GONE);
                    contacts_list.setVisibility(View.VISIBLE);

                    // Clears the shared list in place and refills it from the cursor, so item
                    // clicks see the search results.
                    selectUsers.clear();
                    while (cursor.moveToNext()) {
                        SelectUser setuser = new SelectUser();

                        String id = cursor.getString(cursor.getColumnIndex("contact_id"));
                        String name = cursor.getString(cursor.getColumnIndex("display_name"));
                        String phone = cursor.getString(cursor.getColumnIndex("data1"));
                        // Removes whitespace and any '+', ',' or '-', then drops a leading "00":
                        // "+00 44-20" becomes "004420" and then "4420". A number shorter than two
                        // characters makes substring throw, and that exception is ignored.
                        phone = phone.replaceAll("\\s+", "");
                        phone = phone.replaceAll("[+,-]", "");
                        try {
                            if (phone.substring(0, 2).equals("00"))
                                phone = phone.substring(2);
                        } catch (Exception ignored) {

                        }
                        String thumb = cursor.getString(cursor.getColumnIndex("photo_thumb_uri"));
                        Bitmap bt = null;
                        try {
                            if (thumb != null) {
                                // Loads the thumbnail through the static resolver. On IOException
                                // the bitmap stays null and the adapter shows the placeholder
                                // image.
                                bt = MediaStore.Images.Media.getBitmap(resolver, Uri.parse(thumb));
                            } else {
                                Log.e("No Image Thumb", "--------------");
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        setuser.setThumb(bt);
                        setuser.setName(name);
                        setuser.setPhone(phone);
                        // Stores the contact id in the email field.
                        setuser.setEmail(id);

                        setuser.setCheckedBox(false);
                        // The duplicate check relies on SelectUser's equals.
                        if (!selectUsers.contains(setuser)) {
                            selectUsers.add(setuser);
                        }

                    }

                    SelectUserAdapter_Search adapter = new SelectUserAdapter_Search(selectUsers, this);
                    contacts_list.setAdapter(adapter);
                    contacts_list.setDivider(null);

                }
                cursor.close();
            } else {
                // A null cursor shows the empty text but leaves its wording unchanged.
                empty.setVisibility(View.VISIBLE);
                contacts_list.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Adapter for search results. Each row shows a contact's photo, checkbox, name and number,
     * with the part matching searchKey in bold blue. It keeps the passed list as _data, which is
     * the shared selectUsers, plus a snapshot copy that filter rebuilds from.
     */
    public class SelectUserAdapter_Search extends BaseAdapter {
        public List<SelectUser> _data;
        Context _c;
        /**
         * Overwritten on every getView call and never stored on a row view.
         */
        SelectUserAdapter.ViewHolder holder;


        private ArrayList<SelectUser> arraylist;

        public SelectUserAdapter_Search(List<SelectUser> selectUsers, Context context) {
            _data = selectUsers;
            _c = context;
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
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) _c
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.contactsview, null);

                Log.e("Inside", "here---------------------------"
                        + " In view1");

            } else {
                Log.e("Inside", "here---------------------------"
                        + " In view2");

            }

            // The tag holds the SelectUser rather than a holder, so each call finds the row's
            // views again, even for a recycled view.
            holder = new SelectUserAdapter.ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.name);
            holder.check = (CheckBox) convertView.findViewById(R.id.check);
            holder.phone = (TextView) convertView.findViewById(R.id.no);
            holder.image = (CircleImageView) convertView.findViewById(R.id.image);
            holder.root = (LinearLayout) convertView.findViewById(R.id.root);

            SelectUser setuser = _data.get(position);
            holder.check.setChecked(setuser.getCheckedBox());

            if (setuser.getThumb() != null) {

                try {

                    holder.image.setImageBitmap(setuser.getThumb());

                } catch (Exception e) {
                    holder.image.setImageResource(R.drawable.instead_user);

                }
            }else{
                holder.image.setImageResource(R.drawable.instead_user);

            }
            Log.e("Image Thumb","--------------"+setuser.getThumb());


            // Highlight the search key in the name
            int index = setuser.getName().toLowerCase(Locale.US).
                    indexOf(searchKey.toLowerCase(Locale.US));
            int indexLength = searchKey.length();
            // Matching ignores case through Locale.US lowercasing. For example, the name "Anna"
            // with key "nn" gives index 1 and end 3, so "nn" is bolded. When the key is absent,
            // index is -1 and the plain name is set.
            int end = indexLength + index;
            if (index != -1) {
                Spannable spannable =
                        new SpannableString(setuser.getName());
                ColorStateList clrs = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.BLUE});
                TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, clrs, null);
                spannable.setSpan(highlightSpan, index, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(spannable);
            } else {
                holder.title.setText(setuser.getName());

            }


            // Highlight the search key in the phone number
            int index1 = setuser.getPhone().toLowerCase(Locale.US).
                    indexOf(searchKey.toLowerCase(Locale.US));
            int indexLength1 = searchKey.length();
            // The number works the same way: phone "15551" with key "55" bolds positions 1 to 3.
            // The query matched on either column, so often only one of the two gets a span.
            int end1 = indexLength1 + index1;
            if (index1 != -1) {
                Spannable spannable1 =
                        new SpannableString(setuser.getPhone());
                ColorStateList clrs1 = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.BLUE});
                TextAppearanceSpan highlightSpan1 = new TextAppearanceSpan(null, Typeface.BOLD, -1, clrs1, null);
                spannable1.setSpan(highlightSpan1, index1, end1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.phone.setText(spannable1);
            } else {
                holder.phone.setText(setuser.getPhone());

            }


            // Tags the row with its SelectUser.
            convertView.setTag(setuser);


            return convertView;
        }

        // Filter Class

        public void filter(String charText) {
            // Rebuilds _data from the snapshot, matching names only, in the default locale; empty
            // text restores every entry. Because _data is the list passed in, this also changes
            // whatever else holds that list.
            charText = charText.toLowerCase(Locale.getDefault());
            _data.clear();
            if (charText.length() == 0) {
                _data.addAll(arraylist);
            } else {
                for (SelectUser wp : arraylist) {
                    if (wp.getName().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        _data.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen. HomeActivity is then started, with transitions
        // disabled so the switch is not animated.
        super.onBackPressed();
        Intent i = new Intent(TransferActivity.this, HomeActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(0, 0);
    }

}
