/*
 * Shows the stored call history as a list and lets the user redial, open details for, or delete
 * each entry; it also drives a bottom navigation bar and a logout or exit flow. onCreate binds the
 * views and fills the static fields, and the static getHistory then reads them. That makes
 * getHistory depend on onCreate or onResume having run first. getHistory reads records from
 * DatabaseHandler, copies them into the shared selectUsers list, and wraps that list in a new
 * HistoryAdapter. The adapter's delete button removes a record from both history stores and then
 * calls getHistory again, so the list on screen is rebuilt from the database after every deletion.
 */
package org.linphone.piper;

import android.annotation.SuppressLint;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.R;
import org.linphone.activities.HomeActivity;
import org.linphone.core.Core;

public class HistoryActivity extends AppCompatActivity {
    /**
     * The static fields are shared by every instance of this activity and by the static adapter;
     * each onCreate or onResume overwrites them with the current instance's objects.
     */
    static ContentResolver resolver;
    List<SelectUser> temp;
    EditText searchvalue;
    String searchKey;
    static TextView empty;
    static ListView listView;
    static HistoryAdapter adapter;
    /**
     * The same list object is handed to HistoryAdapter as its _data, so filtering in the adapter
     * also changes what the item-click handler reads by position.
     */
    static ArrayList<CallHistory> selectUsers;
    static DatabaseHandler db;
    static TextView toolbarname;
    static Context mContext;
    ImageView dialpad, option, back,addfab;

    ImageView i_home, i_dialer_icon, i_refresh, i_rate, i_logout;
    TextView t_home, t_dialer_icon, t_refresh, t_rate, t_logout;

    LinearLayout home, refresh, rate, logout,dialer_icon;

    SessionManager session;
    TextView status, balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.histories);

        i_home = findViewById(R.id.i_home);
        i_dialer_icon = findViewById(R.id.i_dialer_icon);
        i_refresh = findViewById(R.id.i_refresh);
        i_rate = findViewById(R.id.i_rate);
        i_logout = findViewById(R.id.i_logout);

        t_home = findViewById(R.id.t_home);
        t_dialer_icon = findViewById(R.id.t_dialer_icon);
        t_refresh = findViewById(R.id.t_refresh);
        t_rate = findViewById(R.id.t_rate);
        t_logout = findViewById(R.id.t_logout);

        home = findViewById(R.id.home);
        refresh = findViewById(R.id.refresh);
        rate = findViewById(R.id.rate);
        logout = findViewById(R.id.logout);
        dialer_icon = findViewById(R.id.dialer_icon);

        // These must be assigned before the getHistory call further down, because that static
        // method dereferences db, selectUsers, empty and listView directly.
        selectUsers = new ArrayList<CallHistory>();
        db = new DatabaseHandler(getApplicationContext());

        resolver = getContentResolver();

        listView = (ListView) findViewById(R.id.contacts_list);
        empty= (TextView) findViewById(R.id.empty);
        searchvalue = (EditText) findViewById(R.id.key);
        addfab = (ImageView) findViewById(R.id.addfab);
        mContext = HistoryActivity.this;

        // Search and the add button exist in the shared layout but are hidden on this screen.
        searchvalue.setVisibility(View.GONE);
       addfab.setVisibility(View.GONE);

        back = (ImageView) findViewById(R.id.back);
        dialpad = (ImageView) findViewById(R.id.dialpad);
        option = (ImageView) findViewById(R.id.option);
        toolbarname = (TextView) findViewById(R.id.toolbarname);
        toolbarname.setText("Recent Calls");

        dialpad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i1 = new Intent(HistoryActivity.this, HomeActivity.class);
                startActivity(i1);
                // Finishing here removes this screen from the back stack, unlike the bottom-bar
                // handlers, which leave it in place.
                finish();
            }

        });


        option.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i1 = new Intent(HistoryActivity.this, ContactActivity.class);
                startActivity(i1);
                finish();
            }

        });
        session = new SessionManager(mContext);
        // Loads the list once on creation; onResume loads it again right after, so the database is
        // read twice on first display.
        getHistory();
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.e("search", "here---------------- listener");

                // The position indexes selectUsers, the list behind the adapter, and spaces are
                // stripped before the number is handed to DialerActivity under the "number" extra.
                String number = selectUsers.get(position).getNumber().replace(" ", "");
                Intent i1 = new Intent(HistoryActivity.this, DialerActivity.class);
                i1.putExtra("number", number);
                startActivity(i1);
                finish();


            }


        });
        home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
                // Passing 0 for both animations makes switching between bottom-bar screens
                // instant.
                overridePendingTransition(0, 0);
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This starts a new HistoryActivity on top of the current one rather than
                // reloading in place; the new instance then takes over the static views.
                Intent intent = new Intent(getApplicationContext(), HistoryActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

            }
        });
        rate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RateActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

            }
        });
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // true selects the logout prompt, which also clears the SIP account and saved
                // session before quitting.
                logout(true);

            }
        });
        dialer_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DialerActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The static views may belong to a newer instance (refresh starts one), so they are
        // pointed back at this instance's views before the list is reloaded into them.
        listView = (ListView) findViewById(R.id.contacts_list);
        empty = (TextView) findViewById(R.id.empty);
        mContext = HistoryActivity.this;
        if (listView != null) {
            getHistory();
        }

    }
    /**
     * Builds a custom two-button confirm dialog. val picks both the message and what the yes
     * button does: true clears the proxy and the session and then quits, false only quits. No just
     * dismisses the dialog and hides the keyboard.
     */
    public void logout(boolean val) {

        View LI = LayoutInflater.from(HistoryActivity.this).inflate(R.layout.alert_dialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(HistoryActivity.this).create();
        alertDialog.setView(LI);
        final Button b_yes = (Button) LI.findViewById(R.id.b_yes);
        final Button b_no = (Button) LI.findViewById(R.id.b_no);
        TextView content = (TextView) LI.findViewById(R.id.content);

        // A transparent window background lets the rounded shape of the inflated alert_dialog
        // layout show instead of the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (val) {
            content.setText("Do you really want to logout?");
        } else {
            content.setText("Do you want to exit?");
        }

        b_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // val is read inside the anonymous listener, so it must stay effectively final.
                if (val) {
                    clearProxy();
                    clearSession();
                    quit();
                } else {
                    quit();
                }
            }
        });
        b_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                hideKeyboard();
            }
        });
        alertDialog.show();
    }

    /**
     * Returns without doing anything if the Linphone core is not running. Otherwise the default
     * proxy is unset before the stored credentials and proxy configs are removed, so no default
     * refers to a config that is being cleared.
     */
    public void clearProxy() {
        Core core = LinphoneManager.getCore();
        if (core == null) return;

        core.setDefaultProxyConfig(null);
        core.clearAllAuthInfo();
        core.clearProxyConfig();
    }
    /**
     * Resets the stored preferences to a logged-out state: intro not shown, no changed number,
     * unregistered with the loading-credit text as balance, and SIP status "false".
     */
    public void clearSession() {

        SessionManager sess = new SessionManager(getApplicationContext());
        sess.SaveIntroShown(false);
        sess.saveChangedNumber("", "");
        sess.saveREgStatusandBalance("false", getString(R.string.loading_credit));
        sess.saveSipstatus("false");
    }
    public void hideKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            // getCurrentFocus returns null when no view has focus; the resulting exception is
            // swallowed, so the call then has no effect.
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Stops the SIP service, brings up the launcher home screen, finishes this activity and then
     * ends the whole process with System.exit(0), which also ends any other activities still on
     * the stack.
     */
    private void quit() {

        stopService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        System.exit(0);
    }


    /**
     * Static so the adapter's delete handler can call it; it works on whichever views the last
     * onCreate or onResume stored. A null or empty result from the database shows the "No call
     * history!" text and hides the list.
     */
    public static void getHistory() {

        List<CallHistory> con = new ArrayList<CallHistory>();
        con = db.GET_History();
        if (con != null) {

            if (con.size()==0) {
                empty.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                empty.setText("No call history!");
            }else {
                empty.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Clears the shared list before refilling it, so records are not repeated across
                // reloads; the empty branches above leave the list as it was.
                selectUsers.clear();
                for (int i = 0; i < con.size(); i++) {
                    // Each record is copied field by field into a new CallHistory, so the list
                    // does not hold the objects returned by the database.
                    CallHistory Cc = new CallHistory();

                    Cc.setName(con.get(i).getName());
                    Cc.setNumber(con.get(i).getNumber());
                    Cc.setDate(con.get(i).getDate());
                    Cc.setImgurl(con.get(i).getImgurl());
                    Cc.setDuration(con.get(i).getDuration());

                    selectUsers.add(Cc);
                }

                // A fresh adapter is made on every reload, which also resets its filter snapshot
                // to the new contents.
                adapter = new HistoryAdapter(selectUsers, mContext);
                listView.setAdapter(adapter);

                // A null divider removes the line drawn between rows.
                listView.setDivider(null);


            }

        }else {
            empty.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            empty.setText("No call history!");
        }

    }

    /**
     * Holds references to the row views of the contactsview layout. The adapter builds a new one
     * on every getView call and does not store it on the row.
     */
    static class ViewHolder {
        CircleImageView imageView2;
        ImageView del, detail;
        TextView title, phone, date, duration;
        CheckBox check;
        LinearLayout root;
    }

    /**
     * Backs the history list. _data is the visible list and arraylist is a snapshot copy of all
     * entries, taken when the adapter is built, which filter narrows from.
     */
    public static class HistoryAdapter extends BaseAdapter {
        ViewHolder v;
        public List<CallHistory> _data;
        Context _c;

        private ArrayList<CallHistory> arraylist;


        public HistoryAdapter(List<CallHistory> list, Context context) {
            _data = list;
            _c = context;

            arraylist =new ArrayList<CallHistory>();
            // Copying here keeps the full set available after filter clears _data.
            arraylist.addAll(_data);
        }

        @Override
        public int getCount() {
            return _data.size();

        }

        @Override
        public Object getItem(int pos) {
            return _data.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {


            View view = convertView;

            // An existing row view is reused when the ListView offers one; otherwise the row
            // layout is inflated. Its subviews are looked up again in both cases.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) _c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.contactsview, null);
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
            v.detail = (ImageView) view.findViewById(R.id.detail);
            v.root = (LinearLayout) view.findViewById(R.id.root);

            // Date and duration are forced visible because the row layout is shared with other
            // lists.
            v.date.setVisibility(View.VISIBLE);
            v.duration.setVisibility(View.VISIBLE);


            final CallHistory data;
            data = _data.get(pos);
            v.title.setText(data.getName());
            v.phone.setText(data.getNumber());
            // The stored date is a string of epoch milliseconds; Long.valueOf throws
            // NumberFormatException if it is not numeric. hh is a 12-hour clock, so a 13:05:09
            // call prints as 01:05:09 followed by the locale's PM marker.
            v.date.setText(getDate(Long.valueOf(data.getDate()), "dd-MM-yyyy , hh:mm:ssa"));
            v.duration.setText(data.getDuration());
            v.del.setVisibility(View.VISIBLE);
            v.detail.setVisibility(View.VISIBLE);
            if (data != null) {
                // A null URL, the marker "nil", any string of four characters or fewer (for
                // example "abc"), or a URI that fails to load all fall back to the instead_user
                // placeholder image.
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
                        } catch (Exception e) {
                            e.printStackTrace();
                            v.imageView2.setImageResource(R.drawable.instead_user);
                        }
                    }
                } else {
                    v.imageView2.setImageResource(R.drawable.instead_user);
                }

            } else {
                v.imageView2.setImageResource(R.drawable.instead_user);
            }

            // Delete asks for confirmation first. Yes removes the row from DatabaseHandler by its
            // date string, removes the matching entry from the details database, and then reloads
            // the whole list through getHistory.
            v.del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    View LI = LayoutInflater.from(_c).inflate(R.layout.alert_dialog, null);
                    final AlertDialog alertDialog = new AlertDialog.Builder(_c).create();
                    alertDialog.setView(LI);
                    final Button b_yes = (Button) LI.findViewById(R.id.b_yes);
                    final Button b_no = (Button) LI.findViewById(R.id.b_no);
                    TextView content = (TextView) LI.findViewById(R.id.content);

                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    content.setText("Do you want to delete this item?");

                    b_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            // Nothing is deleted and the list is not refreshed when the static db
                            // has not been set.
                            if (db != null) {
                                db.Delete_table(data.getDate());
                                DatabaseHandlerHistoryDetails dbh = new DatabaseHandlerHistoryDetails(_c);
                                dbh.Delete_history_item(data);
                                getHistory();
                            }
                        }
                    });
                    b_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            });
            // Opens the details screen for this name and number without finishing the history
            // screen, so back returns here.
            v.detail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(_c, HistoryDetailsActivity.class);
                    intent.putExtra("name", data.getName());
                    intent.putExtra("number", data.getNumber());
                    _c.startActivity(intent);
                }
            });

            // The row's tag holds the bound record, not the ViewHolder.
            view.setTag(data);

            return view;
        }
        /**
         * Matches names case-insensitively by substring using the default locale, so "AN" becomes
         * "an" and keeps "Anna" and "Dan". An empty string restores every entry from the snapshot.
         * _data is the activity's selectUsers list, so clicks afterwards index the filtered
         * entries.
         */
        public void filter(String charText) {

            charText = charText.toLowerCase(Locale.getDefault());

            _data.clear();
            if (charText.length() == 0) {
                _data.addAll(arraylist);
            }
            else
            {
                for (CallHistory wp : arraylist)
                {
                    if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText))
                    {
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
    }

    /**
     * Formats milliseconds since the epoch with the given SimpleDateFormat pattern, in the
     * device's default time zone and locale.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

}
