/*
 * Lists every stored call from DatabaseHandler as rows with name, number, date and a delete
 * button, colouring even and odd rows differently. The views, database, adapter and row list are
 * static so that the static getHistory can be called by the static adapter's delete handler.
 * onCreateView must run first to set them up. Each later instance overwrites them. Tapping a row
 * saves its number in the session and does not navigate anywhere.
 */
package org.linphone.piper;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.linphone.R;

public class HistoryFragmentNew extends Fragment {
    /**
     * Static fields are shared by all instances and set by the latest onCreateView; getHistory
     * needs db, empty, listView, selectUsers and mContext to be set.
     */
    static DatabaseHandler db;
    EditText searchvalue;
    static TextView empty;
    ImageView addfab;
    static ListView listView;
    static ContentResolver resolver;
    static HistoryAdapter adapter;
    static Context mContext;
    SessionManager session;
    String searchKey;
    static ArrayList<CallHistory> selectUsers;
    List<SelectUser> temp;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.contacts, container, false);
        // The list is created before getHistory fills it and before the click listener reads from
        // it.
        selectUsers = new ArrayList<>();
        db = new DatabaseHandler(getActivity());
        resolver = getActivity().getContentResolver();
        listView = (ListView) v.findViewById(R.id.contacts_list);
        empty = (TextView) v.findViewById(R.id.empty);
        searchvalue = (EditText) v.findViewById(R.id.key);
        addfab = (ImageView) v.findViewById(R.id.addfab);
        mContext = getActivity();
        // The search box and add button from the shared contacts layout are hidden on this screen.
        searchvalue.setVisibility(View.GONE);
        addfab.setVisibility(View.GONE);
        session = new SessionManager(getActivity());
        getHistory();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                Log.e("search", "here---------------- listener");
                // Strips spaces from the number, e.g. "555 123" becomes "555123", and saves it in
                // the session, where other code can read it.
                String selectedNumber = selectUsers.get(position).getNumber().replace(" ", "");
                session.saveSelectedNumber(selectedNumber);
            }
        });

        return v;
    }

    /**
     * Reloads when the fragment comes back; the null check skips it before any view has been
     * created.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (listView != null) {
            getHistory();
        }
    }

    /**
     * Loads the whole history and shows either the list or the "No call history!" text; null and
     * empty results are treated the same way.
     */
    public static void getHistory() {
        List<CallHistory> selectUsers2 = db.GET_History();
        if (selectUsers2 != null) {
            if (selectUsers2.size() == 0) {
                empty.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                empty.setText("No call history!");
            } else {
                empty.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                selectUsers.clear();
                // Copies name, number, date and image into new objects; duration is not copied,
                // and the row layout here has no duration field.
                for (int i = 0; i < selectUsers2.size(); i++) {
                    CallHistory user = new CallHistory();
                    user.setName(selectUsers2.get(i).getName());
                    user.setNumber(selectUsers2.get(i).getNumber());
                    user.setDate(selectUsers2.get(i).getDate());
                    user.setImgurl(selectUsers2.get(i).getImgurl());
                    selectUsers.add(user);


                }
                // A new adapter is set on each reload, so the list shows the current contents of
                // the database.
                adapter = new HistoryAdapter(selectUsers, mContext);
                listView.setAdapter(adapter);
            }
        } else {
            empty.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            empty.setText("No call history!");
        }
    }

    /**
     * Static so that it can be built from static getHistory. _data is the selectUsers list itself,
     * and arraylist is a copy taken at construction that filter restores from.
     */
    public static class HistoryAdapter extends BaseAdapter {
        public List<CallHistory> _data;
        Context _c;
        ViewHolder v;

        private ArrayList<CallHistory> arraylist;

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

        @Override
        public long getItemId(int id) {
            return id;
        }

        /**
         * Binds a row: inflates contactsview when no recycled view is given, fills in name, number
         * and formatted date, chooses the image, and sets the delete handler and the background
         * colour.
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
            v.imageView2 = (CircleImageView) view.findViewById(R.id.image);
            v.del = (ImageView) view.findViewById(R.id.del);
            v.root = (LinearLayout) view.findViewById(R.id.root);
            v.date.setVisibility(View.VISIBLE);
            final CallHistory data = _data.get(position);
            v.title.setText(data.getName());
            v.phone.setText(data.getNumber());
            // The date is stored as a string of epoch milliseconds; a non-numeric value makes
            // Long.valueOf throw.
            v.date.setText(getDate(Long.valueOf(data.getDate()), "dd-MM-yyyy , hh:mm:ssa"));

            v.del.setVisibility(View.VISIBLE);
            // The placeholder image is used when the image string is null, "nil", 4 characters or
            // fewer, or throws while being parsed; otherwise it is loaded as a URI.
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
                        } catch (Exception ex) {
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

            // A confirmation dialog is built each time the button is pressed; Yes deletes by the
            // row's date string and then reloads through the static getHistory.
            v.del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_c);


                    // alert dialog message
                    alertDialogBuilder.setTitle("Do you want to delete this item?");

                    // set positive button: Yes message
                    alertDialogBuilder.setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    if (db != null) {
                                        db.Delete_table(data.getDate());
                                        getHistory();
                                    }

                                }
                            })
                            // set negative button: No message
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // cancel the alert box
                                    dialog.cancel();

                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    // show alert
                    alertDialog.show();

                }
            });
            view.setTag(data);
            // Both branches set the colour so that a recycled row does not keep the colour it had
            // at its old position. The odd-row value has eight hex digits, so parseColor reads the
            // first two as alpha and the colour is translucent.
            if (position % 2 == 0) {
                v.root.setBackgroundColor(Color.parseColor("#fefefe"));
            } else {
                v.root.setBackgroundColor(Color.parseColor("#2edae4e2"));
            }
            return view;
        }


        /**
         * Case-insensitive substring match on names from arraylist, using the default locale; an
         * empty query puts every original row back. It changes selectUsers too, since _data is
         * that same list.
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
            notifyDataSetChanged();
        }
    }

    static class ViewHolder {
        TextView title, phone, date;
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
     * Formats epoch milliseconds with the pattern in the default time zone; the row pattern gives
     * day-month-year and 12-hour time with an AM/PM marker.
     */
    public static String getDate(long timeStamp, String format) {
        DateFormat sdf = new SimpleDateFormat(format);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        String date = sdf.format(cal.getTime());
        return date;
    }
}
