/*
 * Shows the stored call history for one contact, picked by the "name" and "number" intent extras,
 * as a list of rows with name, number, formatted date, duration and a delete button. getHistory
 * reads the rows from DatabaseHandlerHistoryDetails, copies them into selectUsers and gives that
 * list to a new HistoryAdapter. The adapter and the item click listener both use selectUsers, so
 * positions in the list match positions in it. Deleting a row from its dialog removes it from the
 * database and then calls getHistory again, which rebuilds the list.
 */
package org.linphone.piper;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.linphone.R;
import org.linphone.activities.HomeActivity;

public class HistoryDetailsActivity extends AppCompatActivity {
   /**
    * Database helper that getHistory queries and the delete dialog writes to; it is built in
    * onCreate before any call to getHistory.
    */
   DatabaseHandlerHistoryDetails dbh;
    TextView empty,toolbarname;
    ImageView addfab,back,dialpad,option;
    ListView listView;
    ContentResolver resolver;
    HistoryAdapter adapter;
    Context mContext;
    SessionManager session;
    String searchKey;
    /**
     * Rows backing the list; the item click listener reads from it by position, so it must hold
     * the same entries, in the same order, as the adapter shows.
     */
    ArrayList<CallHistory> selectUsers;
    List<SelectUser> temp;
    /**
     * Start empty so the toolbar text and the history query have strings to use when the extras
     * are missing.
     */
    String nameValue="",numberValue="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_details);
        // When the intent has no extras, getExtras() returns null and the exception is caught, so
        // both values stay "" and the toolbar shows " ()".
        try
        {
            nameValue = getIntent().getExtras().getString("name", "");
            numberValue=getIntent().getExtras().getString("number", "");

        }catch (Exception ex){
        }

        selectUsers = new ArrayList<>();
        dbh = new DatabaseHandlerHistoryDetails(getApplicationContext());
        resolver = this.getContentResolver();
        listView = (ListView) findViewById(R.id.contacts_list);
        empty=(TextView)findViewById(R.id.empty);
        addfab=(ImageView)findViewById(R.id.addfab);
        mContext = this;
        addfab.setVisibility(View.GONE);
        back=(ImageView)findViewById(R.id.back);
        dialpad=(ImageView)findViewById(R.id.dialpad);
        option=(ImageView)findViewById(R.id.option);
        toolbarname=(TextView)findViewById(R.id.toolbarname);
        // The title combines both extras, e.g. name "Ann" and number "555" give "Ann (555)".
        toolbarname.setText(nameValue+" ("+numberValue+")");
        // Dialpad and option both open another screen and close this one, so Back from there does
        // not return here.
        dialpad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HistoryDetailsActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HistoryDetailsActivity.this, ContactActivity.class);
                startActivity(intent);
                finish();
            }
        });
        session = new SessionManager(mContext);
        // Runs only after dbh, listView and empty are set above, since getHistory uses all three;
        // onResume runs it again right after onCreate.
        getHistory();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Tapping a row opens the dialer with that row's number and closes this screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                Log.e("search", "here---------------- listener");
                // Spaces are stripped before dialing, e.g. "555 123" becomes "555123".
                String selectedNumber=selectUsers.get(position).getNumber().replace(" ","");
                Intent intent = new Intent(HistoryDetailsActivity.this, DialerActivity.class);
                intent.putExtra("number",selectedNumber);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Reloads on each return to the screen so that database changes made while away are shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (listView != null) {
            getHistory();
        }
    }

    /**
     * Queries the rows for the current name and number and shows either the list or the "No call
     * history!" text; a null or empty result hides the list.
     */
    public void getHistory(){
        List<CallHistory> temp=new ArrayList<>();
        List<CallHistory> selectUsers2=dbh.GET_History(nameValue,numberValue);
        if(selectUsers2!=null){
            if(selectUsers2.size()==0){
                empty.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                empty.setText("No call history!");
            }
            else{
                empty.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Clears the shared list in place, because the click listener holds onto this same
                // object.
                selectUsers.clear();
                // Each database row is copied field by field (name, number, date, image, duration)
                // into a new CallHistory object.
                for(int i=0;i<selectUsers2.size();i++){
                    CallHistory user=new CallHistory();
                    user.setName(selectUsers2.get(i).getName());
                    user.setNumber(selectUsers2.get(i).getNumber());
                    user.setDate(selectUsers2.get(i).getDate());
                    user.setImgurl(selectUsers2.get(i).getImgurl());
                    user.setDuration(selectUsers2.get(i).getDuration());
                    selectUsers.add(user);


                }
                // A new adapter is attached on every reload, in place of updating the old one.
                adapter = new HistoryAdapter(selectUsers, mContext);
                listView.setAdapter(adapter);
                // Removes the separator lines between rows.
                listView.setDivider(null);
            }
        }
        else{
            empty.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            empty.setText("No call history!");
        }
    }

    /**
     * Adapter for the list. _data is the very list it was given, selectUsers, and arraylist is a
     * copy taken at construction that filter uses to restore rows.
     */
    public class HistoryAdapter extends BaseAdapter {
        public List<CallHistory> _data;
        Context _c;
        ViewHolder v;

        private ArrayList<CallHistory> arraylist;

        /**
         * Changes made to _data later show up in selectUsers too, since both names point to one
         * list; arraylist does not change after this point.
         */
        public HistoryAdapter(List<CallHistory> selectUsers, Context context) {
            _data = selectUsers;
            _c = context;
            this.arraylist = new ArrayList<CallHistory>();
            this.arraylist.addAll(_data);

        }

        @Override
        public int getCount() {
            return _data.size();
        }

        @Override
        public Object getItem(int position) {
            return _data.get(position);
        }

        /**
         * The row id is just its position.
         */
        @Override
        public long getItemId(int id) {
            return id;
        }

        /**
         * Binds one row. A recycled view is reused when one is offered; otherwise contactsview is
         * inflated. The ViewHolder is built again on each call.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) _c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.contactsview, null);
                Log.e("Inside", "here--------------------------- In view1");

            } else {
                Log.e("Inside", "here--------------------------- In view2");
            }
            v = new ViewHolder();

            v.title = (TextView) view.findViewById(R.id.name);
            v.check = (CheckBox) view.findViewById(R.id.check);
            v.phone = (TextView) view.findViewById(R.id.no);
            v.date = (TextView) view.findViewById(R.id.date);
            v.duration = (TextView) view.findViewById(R.id.duration);
            v.imageView2 = (CircleImageView) view.findViewById(R.id.image);
            v.del = (ImageView) view.findViewById(R.id.del);
            v.root = (LinearLayout) view.findViewById(R.id.root);
            // Date and duration are made visible here because the shared contactsview layout is
            // also used by screens that hide them.
            v.date.setVisibility(View.VISIBLE);
            v.duration.setVisibility(View.VISIBLE);
            final CallHistory data = _data.get(position);
            v.title.setText(data.getName());
            v.phone.setText(data.getNumber());
            // The stored date is a string holding epoch milliseconds; a non-numeric string makes
            // Long.valueOf throw NumberFormatException.
            v.date.setText(getDate(Long.valueOf(data.getDate()), "dd-MM-yyyy , hh:mm:ssa"));
            v.duration.setText(data.getDuration());

            v.del.setVisibility(View.VISIBLE);
            // Falls back to the placeholder image when the image string is null, is "nil", has 4
            // characters or fewer, or fails to load; other strings are parsed as a URI.
            if (data != null) {
                if (data.getImgurl() != null) {
                    if (data.getImgurl().equals("nil")) {
                        v.imageView2.setImageResource(R.drawable.instead_user);
                    } else {
                        try {
                            if (data.getImgurl().length() > 4) {
                                v.imageView2.setImageURI(Uri.parse(data.getImgurl()));
                            } else {
                                v.imageView2.setImageResource(R.drawable.instead_user);
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                            v.imageView2.setImageResource(R.drawable.instead_user);
                        }
                    }

                } else {
                    v.imageView2.setImageResource(R.drawable.instead_user);
                }
            } else {
                v.imageView2.setImageResource(R.drawable.instead_user);
            }

            // The delete button asks for confirmation through a dialog built from the alert_dialog
            // layout, which supplies the Yes and No buttons and the message.
            v.del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LayoutInflater inflater = LayoutInflater.from(_c);
                    View v = inflater.inflate(R.layout.alert_dialog, null);
                    final AlertDialog alertDialog=new AlertDialog.Builder( _c).create();
                    alertDialog.setView(v);
                    Button b_yes = (Button) v.findViewById(R.id.b_yes);
                    Button b_no = (Button) v.findViewById(R.id.b_no);
                    TextView tv = (TextView) v.findViewById(R.id.content);
                    // A transparent window background lets the layout's own shape show in place of
                    // the default dialog frame.
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    tv.setText("Do you want to delete this item?");

                    b_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            // The date string serves as the key for the delete; afterwards
                            // getHistory requeries and rebuilds the list.
                            if (dbh != null) {
                                dbh.Delete_table(data.getDate());
                                getHistory();
                            }
                        }
                    });
                    b_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();

                }
            });
            // The row's CallHistory is stored on the view as its tag.
            view.setTag(data);

            return view;
        }


        /**
         * Case-insensitive substring match on the name, using the default locale. An empty query
         * restores every row saved in arraylist. Because _data is selectUsers, filtering also
         * changes the list the click listener reads from.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            _data.clear();
            if (charText.length() == 0) {
                _data.addAll(arraylist);
            } else {
                for (CallHistory wp : arraylist) {
                    if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        _data.add(wp);

                    }

                }

            }
            // Tells the ListView to redraw with the filtered rows.
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the row's child views; it is rebuilt on each getView call, not stored in the view's
     * tag.
     */
    class ViewHolder {
        TextView title, phone, date,duration;
        CheckBox check;
        CircleImageView imageView2;
        ImageView del;
        LinearLayout root;

    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Formats epoch milliseconds with the given pattern in the default time zone and locale; with
     * "dd-MM-yyyy , hh:mm:ssa" this gives day-month-year, then 12-hour time with an AM/PM marker.
     */
    public String getDate(long timeStamp, String format) {
        DateFormat sdf = new SimpleDateFormat(format);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        String date = sdf.format(cal.getTime());
        return date;
    }
}
