/*
 * Runs the dialer screen: a keypad that inserts characters into an address field, a bottom bar
 * that opens the home, history and rate screens or logs out, and a balance label. onCreate wires
 * the views and shows the balance cached in SessionManager before getBalance fetches a fresh value
 * over Retrofit and saves it back to the session. onResume shows a call summary dialog when the
 * "alertpref" flag is set, keeps polling registration through statuschange, starts LinphoneService
 * if needed and redirects to an outgoing or in-call screen when the core already has a call.
 * Logging out and pressing back both go through a confirmation dialog that ends in quit, which
 * stops the service and exits the process.
 */
package org.linphone.piper;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Objects;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.R;
import org.linphone.activities.HomeActivity;
import org.linphone.call.CallActivity;
import org.linphone.call.CallOutgoingActivity;
import org.linphone.contacts.ContactsManager;
import org.linphone.contacts.LinphoneContact;
import org.linphone.core.Address;
import org.linphone.core.CallLog;
import org.linphone.core.Core;
import org.linphone.core.RegistrationState;
import org.linphone.core.tools.Log;
import org.linphone.utils.LinphoneUtils;
import org.linphone.views.AddressText;
import org.linphone.views.CallButton;
import org.linphone.views.EraseButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DialerActivity extends AppCompatActivity {

    /**
     * Request code for startIncallActivity, and the value of the "PreviousActivity" extra that
     * makes onResume skip the call-screen redirect; onPause writes 0 back, so the skip lasts for
     * one resume only.
     */
    private static final int CALL_ACTIVITY = 1;
    /**
     * Dial field; the keypad, the erase button, the call button and the copy/paste menu all act on
     * its editable text.
     */
    private AddressText mAddress;
    /**
     * available_balance is bound only in showCallTimeAlert, to the balance view inside the call
     * summary dialog, and stays null until then.
     */
    TextView Digit1,Digit0,Digit2,Digit3,Digit4,Digit5,Digit6,Digit7,Digit8,Digit9,
            Digithash,Digitsstar,status,balance,available_balance;

    private CallButton mCall;
    /**
     * onResume empties the address when this is true and then sets it back to true.
     */
    private boolean shouldEmptyAddressField = true;
    /**
     * One-shot guard: when true, the next onResume skips the call-screen redirect, and onResume
     * resets it to false at its end.
     */
    private boolean doNotGoToCallActivity = false;

    ImageView i_home,i_dialer_icon,i_refresh,i_rate,i_logout,back;
    LinearLayout home,dialer_icon,refresh,rate,logout;
    SessionManager session;

    /**
     * Euro sign placed before every balance string shown.
     */
    String euro="\u20AC";
    TextView t_home,t_dialer_icon,t_refresh,t_rate,t_logout;

    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialer);

        session=new SessionManager(getApplicationContext());
        cd=new ConnectionDetector(getApplicationContext());
        mAddress=(AddressText) findViewById(R.id.address);

        Digit1=(TextView) findViewById(R.id.Digit1);
        Digit0=(TextView) findViewById(R.id.Digit00);
        Digit2=(TextView) findViewById(R.id.Digit2);
        Digit3=(TextView) findViewById(R.id.Digit3);
        Digit4=(TextView) findViewById(R.id.Digit4);
        Digit5=(TextView) findViewById(R.id.Digit5);
        Digit6=(TextView) findViewById(R.id.Digit6);
        Digit7=(TextView) findViewById(R.id.Digit7);
        Digit8=(TextView) findViewById(R.id.Digit8);
        Digit9=(TextView) findViewById(R.id.Digit9);
        Digithash=(TextView) findViewById(R.id.DigitHash);
        Digitsstar=(TextView) findViewById(R.id.DigitStar);


        i_home=(ImageView)findViewById(R.id.i_home);
        i_dialer_icon=(ImageView)findViewById(R.id.i_dialer_icon);
        i_refresh=(ImageView)findViewById(R.id.i_refresh);
        i_rate=(ImageView)findViewById(R.id.i_rate);
        i_logout=(ImageView)findViewById(R.id.i_logout);

        t_home=(TextView)findViewById(R.id.t_home);
        t_dialer_icon=(TextView)findViewById(R.id.t_dialer_icon);
        t_refresh=(TextView)findViewById(R.id.t_refresh);
        t_rate=(TextView)findViewById(R.id.t_rate);
        t_logout=(TextView)findViewById(R.id.t_logout);


        home=(LinearLayout)findViewById(R.id.home);
        refresh=(LinearLayout)findViewById(R.id.refresh);
        rate=(LinearLayout)findViewById(R.id.rate);
        logout=(LinearLayout)findViewById(R.id.logout);
        dialer_icon=(LinearLayout)findViewById(R.id.dialer_icon);

        balance=(TextView)findViewById(R.id.balance);
        status=(TextView)findViewById(R.id.status);

        // Sets only "Online"; an unregistered account or a missing core leaves the status text
        // from the layout.
        getRegistrationStatus();

        // Shows the last balance saved in the session at once, so the label is filled while
        // getBalance's asynchronous request is still pending.
        balance.setText(euro+" "+session.getBalanceValue());
        getBalance();

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(),HomeActivity.class);
                startActivity(i);
                // Zero animation resources turn off the enter and exit transitions, so switching
                // tabs looks instant.
                overridePendingTransition(0,0);
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(),HistoryActivity.class);
                startActivity(i);
                overridePendingTransition(0,0);

            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(),RateActivity.class);
                startActivity(i);
                overridePendingTransition(0,0);
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true makes the dialog ask about logout and, on yes, clear the SIP
                // account and the session before quitting.
                logout(true);
            }
        });
        dialer_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The disabled pair is overwritten at once by the enabled pair, so the visible
                // result is the enabled icon in the primary dark colour.
                i_dialer_icon.setImageResource(R.drawable.dialer_icon_disabled);
                t_dialer_icon.setTextColor(getResources().getColor(R.color.disabled_color));
                i_dialer_icon.setImageResource(R.drawable.dialer_icon_enabled);
                t_dialer_icon.setTextColor(getResources().getColor(R.color.primary_dark_color));
            }
        });
        // The erase and call buttons read and edit the same AddressText as the keypad.
        EraseButton erase = (EraseButton) findViewById(R.id.erase);
        erase.setAddressWidget(mAddress);

        mCall = (CallButton) findViewById(R.id.call);
        mCall.setAddressWidget(mAddress);

        // Returning true consumes the long press, so the normal click does not also insert "0"
        // after the "+".
        Digit0.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setvaluetoEdittext("+");
                return true;
            }
        });
        Digit0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setvaluetoEdittext("0");
            }
        });

        Digit1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setvaluetoEdittext("1");
            }
        });
        Digit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setvaluetoEdittext("2");
            }
        });

        Digit3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setvaluetoEdittext("3");
            }
        });

        Digit4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setvaluetoEdittext("4");
            }
        });

        Digit5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setvaluetoEdittext("5");
            }
        });

        Digit6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setvaluetoEdittext("6");
            }
        });

        Digit7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setvaluetoEdittext("7");
            }
        });

        Digit8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setvaluetoEdittext("8");
            }
        });

        Digit9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setvaluetoEdittext("9");
            }
        });

        Digitsstar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setvaluetoEdittext("*");
            }
        });

        Digithash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setvaluetoEdittext("#");
            }
        });

        // Text input with selectable text and a visible cursor lets the user place the cursor and
        // select digits, while the touch listener below keeps the soft keyboard away.
        mAddress.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mAddress.setTextIsSelectable(true);
        mAddress.setCursorVisible(true);
        mAddress.requestFocus();
        mAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The event goes to the view first so that cursor placement and selection still
                // happen; the keyboard is then hidden and true is returned so the default handling
                // does not run a second time.
                view.onTouchEvent(motionEvent);
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return true;
            }
        });
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
        } catch (Exception nsfe) {

        }
        // The long press below opens the cmenu copy/paste menu and consumes the event.
        registerForContextMenu(mAddress);
        mAddress.setFocusable(true);
        mAddress.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openContextMenu(mAddress);
                return true;
            }
        });
        mAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // getCurrentFocus can be null here; the resulting exception is caught and only
                // logged.
                try {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void getBalance() {
        // Retrofit requires the base URL to end with a slash; the same switch URL is reused to
        // build the full request URL, with the subscriber id taken from the saved credentials.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(session.getSwitch_url())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitInterface retrofitInterface = retrofit.create(RetrofitInterface.class);
        Call<String> call = retrofitInterface.getBalance(session.getSwitch_url()+"getOnlyBalance.jsp?subscriberId="+session.getCredentials().get("SubscriberId"));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    Log.e("balance", response.body());
                    // A body containing "-" anywhere, such as a negative amount, leaves the labels
                    // and the session untouched; a null body throws inside contains, and the empty
                    // catch ends the update.
                    if(!response.body().contains("-")) {
                        // Extra fraction digits are cut, not rounded: for "12.3456" the fraction
                        // "3456" has four digits, so "12" + "." + "34" gives "€ 12.34"; "5.5" has
                        // one fraction digit and is shown as "€ 5.5".
                        if (response.body().contains(".") && response.body().substring(response.body().indexOf(".") + 1).length() > 2) {
                            balance.setText(euro + " " + response.body().substring(0, response.body().indexOf(".")) + "." + response.body().substring(response.body().indexOf(".") + 1).substring(0, 2));
                            session.saveBalanceValue(response.body().substring(0, response.body().indexOf(".")) + "." + response.body().substring(response.body().indexOf(".") + 1).substring(0, 2));
                            // Until showCallTimeAlert has bound available_balance, this call
                            // throws; the main label and the session are already updated by then,
                            // and the catch absorbs the exception.
                            available_balance.setText(euro+" "+response.body().substring(0, response.body().indexOf(".")) + "." + response.body().substring(response.body().indexOf(".") + 1).substring(0, 2));
                        } else {
                            balance.setText(euro + " " + response.body());
                            session.saveBalanceValue(response.body());
                            available_balance.setText(euro+" "+response.body());
                        }
                    }
                }catch (Exception e){}
            }

            // A failed request changes nothing, so the cached balance stays on screen.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    private void getRegistrationStatus(){
        try {
            // A null core or a missing default proxy config throws here and is swallowed, leaving
            // the status unchanged.
            if (LinphoneManager.getCore().getDefaultProxyConfig().getState() == RegistrationState.Ok) {
                status.setText("Online");
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = this.getMenuInflater();
        // cmenu supplies the copy and paste items handled in onContextItemSelected.
        inflater.inflate(R.menu.cmenu, menu);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.copy:
                ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copy takes the whole field, not the current selection.
                manager.setText(mAddress.getText().toString());
                return true;
            case R.id.paste:
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager.getText() != null) {
                    // Paste appends the trimmed clipboard text at the end, wherever the cursor is;
                    // an empty clipboard adds nothing, but the cursor is still moved.
                    mAddress.append(clipboardManager.getText().toString().trim());
                }
                // The cursor goes to the length of the trimmed field text, which is the end
                // whenever the field has no leading or trailing spaces.
                mAddress.setSelection(mAddress.getText().toString().trim().length());
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    // Re-posts itself until the default proxy config is registered
    class statuschange extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            android.util.Log.e("async","1");
            try {
                if (Objects.requireNonNull(LinphoneManager.getCore()).getDefaultProxyConfig().getState() != RegistrationState.Ok) {
                    new statuschange().execute();
                }
            }catch (Exception e){}
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }
    }

    /**
     * Order matters here: the summary dialog, polling and field reset come first, then the
     * "number" extra fills the field, then the service start and the call redirect.
     */
    public void onResume() {
        super.onResume();
        // The "alertpref" flag "1" marks a finished call whose summary has not been shown yet.
        // showCallTimeAlert resets it to "0". It reads the call log from the engine, so while the
        // service is not ready yet the flag stays set for a later resume.
        if (getSharedPreferences("alertpref", MODE_PRIVATE).getString("flag", "0").equals("1") && LinphoneManager.getCore() != null) {
            showCallTimeAlert();
        }
        // Each resume starts a new polling chain, alongside any chain still running.
        new statuschange().execute();
        android.util.Log.e("statuschanged","1");
        if (shouldEmptyAddressField) {
            mAddress.setText("");
        }
        shouldEmptyAddressField = true;
        try {
            // A "number" extra in the launching intent replaces the cleared text and puts the
            // cursor after it; with no extras, getExtras returns null and the catch leaves the
            // field empty.
            mAddress.setText(getIntent().getExtras().getString("number", ""));
            mAddress.setSelection(getIntent().getExtras().getString("number", "").length());
        } catch (Exception e) {

        }
        try {
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    } catch (Exception e) {
        e.printStackTrace();
    }

        // Starts LinphoneService when it is not ready; the core may still be null below, and the
        // catch around the redirect absorbs that.
        if (!LinphoneService.isReady()) {
            Intent serviceIntent =
                    new Intent(Intent.ACTION_MAIN)
                            .setClass(getApplicationContext(), LinphoneService.class);
            getApplicationContext().startService(serviceIntent);
        }
        // The redirect is skipped right after a return from the call screen (PreviousActivity
        // equal to CALL_ACTIVITY), or when doNotGoToCallActivity was set.
        if (getIntent().getIntExtra("PreviousActivity", 0) != CALL_ACTIVITY
                && !doNotGoToCallActivity) {
            try {
                // Only the first call in the core is checked: outgoing init, progress or ringing
                // opens CallOutgoingActivity, StreamsRunning opens CallActivity, and any other
                // state goes through startIncallActivity.
                if (Objects.requireNonNull(LinphoneManager.getCore()).getCalls().length > 0) {
                    org.linphone.core.Call call = LinphoneManager.getCore().getCalls()[0];
                    org.linphone.core.Call.State callState = call.getState();
                    if (callState == org.linphone.core.Call.State.OutgoingProgress) {
                        startActivity(new Intent(getApplicationContext(), CallOutgoingActivity.class));
                    } else if (callState == org.linphone.core.Call.State.OutgoingInit
                            || callState == org.linphone.core.Call.State.OutgoingRinging) {
                        startActivity(new Intent(getApplicationContext(), CallOutgoingActivity.class));
                    } else if (callState == org.linphone.core.Call.State.StreamsRunning) {
                        startActivity(new Intent(getApplicationContext(), CallActivity.class));
                    } else {
                        startIncallActivity(call);
                    }
                }
            } catch (Exception e) {

            }
        }
        doNotGoToCallActivity = false;
    }

    public void onPause() {
        super.onPause();
        // Resetting the extra limits the skip after a CALL_ACTIVITY return to a single resume.
        getIntent().putExtra("PreviousActivity", 0);
    }

    /**
     * Inserts at the selection start, or at the end when there is no selection (-1). With "123"
     * and the cursor after "1", pressing 9 gives "1923"; selected text is not replaced, and the
     * value goes in front of it.
     */
    public void setvaluetoEdittext(String value){
        int start = mAddress.getSelectionStart();
        if(start == -1){
            start = mAddress.length();
        }
        if (start >= 0) {
            mAddress.getEditableText().insert(start, value);
        }
    }
    /**
     * Opens CallOutgoingActivity for a result, with request code CALL_ACTIVITY.
     */
    public void startIncallActivity(org.linphone.core.Call currentCall) {
        Intent intent = new Intent(getApplicationContext(), CallOutgoingActivity.class);
        startActivityForResult(intent, CALL_ACTIVITY);
    }

    private static boolean isCallTransferOngoing = false;
    /**
     * Unsets the default proxy config, then removes all auth info and proxy configs, so the core
     * no longer holds the account; nothing happens when the core is null.
     */
    public void clearProxy() {
        Core core = LinphoneManager.getCore();
        if(core!=null){
            core.setDefaultProxyConfig(null);
            core.clearAllAuthInfo();
            core.clearProxyConfig();
        }
    }
    /**
     * Uses its own SessionManager instance to reset the intro flag, the changed number, the
     * registration status (with the loading_credit text as the balance) and the SIP status.
     */
    public void clearSession() {
        SessionManager session=new SessionManager(getApplicationContext());
        session.SaveIntroShown(false);
        session.saveChangedNumber("","");
        session.saveREgStatusandBalance("false",getString(R.string.loading_credit));
        session.saveSipstatus("false");
    }
    public void logout(boolean toLogout) {
        // One confirmation dialog serves logout (toLogout true) and exit (false); only the message
        // and the yes action differ.
        LayoutInflater inflater = LayoutInflater.from(DialerActivity.this);
        View subView = inflater.inflate(R.layout.alert_dialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(DialerActivity.this).create();
        alertDialog.setView(subView);
        Button b_yes = (Button) subView.findViewById(R.id.b_yes);
        Button b_no = (Button) subView.findViewById(R.id.b_no);
        TextView t_content = (TextView) subView.findViewById(R.id.content);
        // A transparent window background lets the alert_dialog layout define the visible shape.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if(toLogout) {
            t_content.setText("Do you really want to logout?");
        }else{
            t_content.setText("Do you want to exit?");
        }
        b_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // Logout clears the core account and the session before quitting; exit quits at
                // once and leaves both in place.
                if(toLogout){
                    clearProxy();
                    clearSession();
                    quit();
                }else{
                    quit();
                }

            }
        });

        b_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                hideKeyboard();
            }
        });
        alertDialog.show();
    }

    public void hideKeyboard(){
        // Sets the window to keep the keyboard hidden, then hides it; getCurrentFocus may be null,
        // and the empty catch covers that case.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }catch(Exception e){}
    }
    /**
     * Stops LinphoneService, brings up the home screen, finishes the activity and ends the process
     * with System.exit(0), so no code after it runs and all in-memory state is lost.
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
     * Back never returns to the previous screen; it asks whether to exit.
     */
    @Override
    public void onBackPressed() {
        logout(false);
    }

    /**
     * Builds a summary for the first entry of the core's call logs: the duration saved in the
     * session, the other party's contact name or display name, and the balance, which the
     * getBalance call at the end fills in. It then clears the "alertpref" flag, so the dialog
     * appears once per call.
     */
    public void showCallTimeAlert() {
        CallLog appCalllog = (Arrays.asList(LinphoneManager.getCore().getCallLogs())).get(0);
        secondsToDisplayableString(appCalllog.getDuration());

        LayoutInflater inflater = LayoutInflater.from(DialerActivity.this);
        View subView = inflater.inflate(R.layout.call_time_alert, null);
        AdView mAdView = subView.findViewById(R.id.adView);
        // Initialises the ads SDK and loads a banner into the dialog's adView before the dialog is
        // shown.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        final AlertDialog alertDialog = new AlertDialog.Builder(DialerActivity.this).create();
        alertDialog.setView(subView);
        alertDialog.setCancelable(false);
        Button b_yes = (Button) subView.findViewById(R.id.b_yes);
        TextView time=(TextView)subView.findViewById(R.id.time);
        TextView ph_number=(TextView) subView.findViewById(R.id.ph_number);
        // Binding available_balance here is what lets the getBalance callback write into this
        // dialog.
        available_balance=(TextView)subView.findViewById(R.id.balance);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This later call overrides the earlier setCancelable(false), so back can dismiss the
        // dialog.
        alertDialog.setCancelable(true);
        time.setText(session.getLast_call_duration());
        Address address=null;
        // Incoming calls show the caller (the from address); outgoing calls show the callee (the
        // to address).
        if (appCalllog.getDir() == org.linphone.core.Call.Dir.Incoming) {
            address = appCalllog.getFromAddress();
        } else {
            address = appCalllog.getToAddress();
        }
        LinphoneContact contact = ContactsManager.getInstance().findContactFromAddress(address);
        String sAddress = (address != null) ? address.asString() : "";
        String displayName = (contact != null) ? contact.getFullName() : null;
        // Without a matching contact, the name comes from the SIP address string, and a null
        // address gives an empty string.
        if (displayName == null){
            ph_number.setText(LinphoneUtils.getAddressDisplayName(sAddress));
        }else {
            ph_number.setText(displayName);
        }

        b_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

        SharedPreferences settings;
        settings = getSharedPreferences("alertpref", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The flag is reset only after the dialog has been shown; apply updates the preferences in
        // memory at once and writes them to disk in the background.
        editor.putString("flag", "0");
        editor.apply();

        DatabaseHandler db=new DatabaseHandler(this);
        // Stores the session's last call duration, with a trailing space appended, through
        // DatabaseHandler.
        db.updateDuration(session.getLast_call_duration()+" ");

        // Refreshes the balance after the call; the response also fills available_balance in this
        // dialog.
        getBalance();
    }


    /**
     * Formats a second count as HH:mm:ss by setting a lenient Calendar to zero plus secs seconds,
     * which rolls the excess over into minutes and hours: 3725 gives 01:02:05. Hours wrap at 24,
     * so 90000 gives 01:00:00.
     */
    private String secondsToDisplayableString(int secs) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.set(0, 0, 0, 0, 0, secs);
        return formatter.format(cal.getTime());
    }

    private void refreshRegistration() {
    }

}
