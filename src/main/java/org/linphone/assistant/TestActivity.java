/*
 * Shows either a sign-in splash or a recharge screen, chosen by whether the launching intent
 * carries a "hide" extra. In sign-in mode it reads the stored subscriber credentials and SIP data
 * from SessionManager and calls genericLogIn. genericLogIn picks a transport and hands off to
 * logIn or retryLogin, both of which reach saveCreatedAccount and then configureAccount, which
 * fills the inherited account creator. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy writes SIP registration state back into the session. The back key asks
 * to exit the app in sign-in mode, and in recharge mode either closes the task or returns home.
 */
package org.linphone.assistant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

import org.linphone.LinphoneService;
import org.linphone.R;
import org.linphone.activities.HomeActivity;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.DialPlan;
import org.linphone.core.TransportType;
import org.linphone.piper.ConnectionDetector;
import org.linphone.piper.ExitActivity;
import org.linphone.piper.SessionManager;
import org.linphone.settings.LinphonePreferences;

/**
 * Also serves as the TextWatcher and click listener for the assistant layout, alongside the login
 * flow inherited from AssistantActivity.
 */
public class TestActivity extends AssistantActivity implements TextWatcher, View.OnClickListener{

    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 201;
    AlertDialog alert;
    /**
     * True in sign-in mode (the intent had a "hide" extra) and false in recharge mode; onCreate
     * and onBackPressed branch on it.
     */
    boolean res;
    SessionManager session;
    /**
     * These static view fields are reassigned in each onCreate, so they refer to the views of the
     * most recently created instance.
     */
    public static ImageView icon;
    public static TextView toolbar_title;
    ProgressDialog progressDialog;
    Toolbar toolbar;
    LinearLayout top_bar;
    public static ProgressBar pbar;
    public static TextView retry,promodialog,signup,welcome, creditbalance2;
    private TextView  heading ;
    private TextView mLogin;
    private EditText mDisplayName;
    private EditText mDomain;
    private EditText mPassword;
    private EditText mUsername;
    public static Button register;
    public static EditText voucher;
    public String activation_code;
    public String email;
    public String phone_number;
    public DialPlan country;
    boolean regneeded = false;
    boolean timeouthandler = false;
    private ImageView back, cancel;
    private boolean echoCancellerAlreadyDone;
    private boolean accountCreated = false;
    private boolean newAccount = false;
    private boolean isLink = false;
    private boolean fromPref = false;
    private Dialog dialog;
    private CoreListenerStub mListener;
    private boolean remoteProvisioningInProgress;
    private ProgressDialog progress;

    private RadioGroup mTransport;
    public static LinphonePreferences mPrefs;
    /**
     * Set to this in onCreate, so it holds the last created instance.
     */
    private static TestActivity instance;
    ConnectionDetector cd;
    IntentFilter filter;
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assistant);
        Window window = TestActivity.this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(TestActivity.this,R.color.edittext));
        // Used throughout to read stored credentials, SIP and switch data, tunnel id and promo
        // code, and to persist the mode flag and SIP status.
        session = new SessionManager(getApplicationContext());

        // The dialog cannot be dismissed by the user. configureAccount closes it after signing in;
        // recharge mode closes it at once, so that its voucher field and button can be used.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Signing...");
        progressDialog.show();
        creditbalance2 = (TextView) findViewById(R.id.creditbalance);
        creditbalance2.setVisibility(View.GONE);
        heading = (TextView) findViewById(R.id.heading);
        retry = (TextView) findViewById(R.id.retry);
        signup = (TextView) findViewById(R.id.signup);
        welcome = (TextView) findViewById(R.id.welcome);
        promodialog = (TextView) findViewById(R.id.promodialog);
        icon = (ImageView) findViewById(R.id.icon);
        pbar = (ProgressBar) findViewById(R.id.pbar);
        heading.setText(getString(R.string.app_name));
        back = findViewById(R.id.back);
        top_bar = findViewById(R.id.top_bar);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                finish();
            }
        });

        cd = new ConnectionDetector(this);
        register = (Button) findViewById(R.id.register);
        voucher = (EditText) findViewById(R.id.voucher);
        // Only the presence of the extra matters, not its value, and it is saved to the session so
        // the mode survives outside this screen.
        res = getIntent().hasExtra("hide");
        session.SaveFlag(res);

        // Sign-in mode shows the icon, welcome text and spinner, and hides the voucher field, the
        // register button and the back arrow.
        if(res){

            promodialog.setVisibility(View.GONE);
            back.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            welcome.setVisibility(View.VISIBLE);
            pbar.setVisibility(View.VISIBLE);
            voucher.setVisibility(View.GONE);
            register.setVisibility(View.GONE);
            heading.setText(R.string.app_name);

        }else if(!res){

            icon.setVisibility(View.GONE);
            welcome.setVisibility(View.GONE);
            pbar.setVisibility(View.GONE);
            voucher.setVisibility(View.VISIBLE);
            register.setVisibility(View.VISIBLE);
            back.setVisibility(View.VISIBLE);
            heading.setText("Recharge");
            progressDialog.dismiss();

        }

        // When there is no connection, a non-cancellable alert is shown. Its button swaps the
        // spinner for a "try after getting internet" message. Setup continues either way,
        // including the login call below.
        if (!cd.isConnectingToInternet()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setCancelable(false);
            alert.setTitle("No Internet!");
            alert.setMessage("Please connect to Internet and try again");
            alert.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    welcome.setText("Please try after getting internet!");
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);

                    pbar.setVisibility(View.GONE);
                    welcome.setVisibility(View.VISIBLE);
                    icon.setVisibility(View.VISIBLE);
                }
            });
            AlertDialog alert1 = alert.create();
            alert1.show();
            Button pbutton = alert1.getButton(DialogInterface.BUTTON_POSITIVE);
            pbutton.setAllCaps(false);
        }


        // FromPref is only read when LinkPhoneNumber is true, so fromPref can be set only in link
        // mode.
        if (getIntent().getBooleanExtra("LinkPhoneNumber", false)) {
            isLink = true;
            if (getIntent().getBooleanExtra("FromPref", false)) {
                fromPref = true;
            }
        }

        // Restores whether echo calibration was already done across recreation. With no saved
        // state or no key it starts as false.
        if (savedInstanceState != null && savedInstanceState.containsKey("echoCanceller")) {
            echoCancellerAlreadyDone = savedInstanceState.getBoolean("echoCanceller");
        } else {
            echoCancellerAlreadyDone = false;
        }

        mPrefs = LinphonePreferences.instance();
        instance = this;
        // Records SIP registration state as the strings "true" or "false" in the session, based on
        // the two custom actions added to the filter below.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("sipregistered")){
                    session.saveSipstatus("true");

                }else if (intent.getAction().equals("sipunregistered")){

                    session.saveSipstatus("false");
                }
            }
        };
        filter = new IntentFilter();
        filter.addAction("sipregistered");
        filter.addAction("sipunregistered");
        // Registered once per creation; onDestroy unregisters the same receiver.
        registerReceiver(broadcastReceiver, filter);

        HashMap<String, String> credentials = session.getCredentials();
        String username = credentials.get("SubscriberId");

        String password = credentials.get("Password");
        HashMap<String, String> switchData = session.getswitchip();
        String switchip = switchData.get("switchip");

        if(res){

            // Only sign-in mode logs in automatically. The switch address with port 5060 is passed
            // as the domain, but genericLogIn uses the stored sipip as the domain it passes on.
            genericLogIn(username, password, null, session.getSwitch_ip()+":"+5060, TransportType.Udp);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        // The receiver is unregistered before the superclass teardown, matching the registration
        // in onCreate.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Dismisses the signing dialog first, so it also closes when configuration fails.
     */
    private void configureAccount(String username, String domain, String password, TransportType transport) {
        progressDialog.dismiss();
        Log.e("configureAccount: ", username + " " + domain + " " + transport);
        try {
            mAccountCreator.setUsername(username);
            mAccountCreator.setDomain(domain);
            mAccountCreator.setPassword(password);
            mAccountCreator.setDisplayName("");
            mAccountCreator.setTransport(transport);
            // Every field is set on the inherited account creator before the proxy config is
            // created from it.
            createProxyConfigAndLeaveAssistant();
        } catch (Exception e) {
            // Any failure while configuring closes every activity in this task.
            finishAffinity();
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // enabled only when both fields are filled
        mLogin.setEnabled(!mUsername.getText().toString().isEmpty() && !mDomain.getText().toString().isEmpty());
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable editable) {}

    /**
     * The transport argument is always replaced by the one derived from the stored siptype. For
     * example, a stored "1" gives TCP and a stored "2" gives TLS.
     */
    public void genericLogIn(String username, String password, String displayName, String domain, TransportType transport) {
        HashMap<String, String> sipData = session.getsipData();
        String sipip = sipData.get("sipip");
        String sipport = sipData.get("sipport");
        String siptype= sipData.get("siptype");
        // "0" = UDP, "1" = TCP, anything else = TLS
        if(siptype.equalsIgnoreCase("0")){
            transport = TransportType.Udp;
        }
        else if (siptype.equalsIgnoreCase("1")){
            transport = TransportType.Tcp;
        }else {
            transport = TransportType.Tls;
        }

        // After a created account, it goes through retryLogin, which clears the flag first.
        // Otherwise it logs in directly. Both paths reach saveCreatedAccount with sipip as the
        // domain.
        if (accountCreated) {
            retryLogin(username, password, displayName, sipip, transport);
        } else {
            logIn(username, password, null, displayName, sipip , transport, false );
        }
    }

    /**
     * The prefix and echo-calibration argument are accepted, but only the prefix is forwarded. The
     * calibration flag is not used here.
     */
    private void logIn(String username, String password, String prefix, String displayName, String domain, TransportType transport, boolean sendEcCalibrationResult) {
        saveCreatedAccount(username, password, prefix, displayName, domain, transport );
    }

    public void saveCreatedAccount(String username, String password, String prefix, String displayName, String domain, TransportType transport ) {

        // Returns early while accountCreated is set, so callers that want to reconfigure must
        // clear it, as retryLogin does.
        if (accountCreated) {
            return;
        }


        // STUN and ICE settings are written to preferences before the account is configured, so
        // the new account is created with them already in place.
        mPrefs.setStunServer(getString(R.string.default_stun));
        mPrefs.setIceEnabled(true);
        configureAccount(username, domain, password, transport);
    }



    public void retryLogin(String username, String password, String displayName, String domain, TransportType transport) {
        // Clearing the flag is what lets saveCreatedAccount proceed past its early return.
        accountCreated = false;
        saveCreatedAccount(username, password, null, displayName, domain, transport);
    }


    @Override
    public void onBackPressed() {
        // Dismisses the signing dialog in both modes, so the exit prompt or navigation is not
        // hidden behind it.
        progressDialog.dismiss();


        if(res){
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Do you want to exit?");
            alert.setCancelable(false).setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            dialog.cancel();
                            try {
                                Intent intent = new Intent(Intent.ACTION_MAIN).setClass(TestActivity.this,
                                        LinphoneService.class);
                                // Stops the background service before exiting the app, so it does
                                // not stay running afterwards.
                                stopService(intent);

                                ExitActivity.exitApplication(TestActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    dialog.cancel();

                                }
                            });


            AlertDialog alert1 = alert.create();
            alert1.show();
            Button pbutton = alert1.getButton(DialogInterface.BUTTON_POSITIVE);
            pbutton.setAllCaps(false);
            Button nbutton = alert1.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setAllCaps(false);
        }else {
           // String.valueOf turns a missing tunnel id into "null", which never matches, so a
           // missing id falls through to the home screen.
           final Integer tid = (Integer) session.gettunnelid().get("tunnelid");
            final String pid = (String) session.getPromocode().get("promocode");
            // Only when both the tunnel id and the promo code equal these fixed values does it
            // show the registration notice and close the task. Any other pair opens HomeActivity.
            if(String.valueOf(tid).equals("524541") && "GA1200".equals(pid)) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setCancelable(false);
                alert.setMessage("Registration in progress");
                alert.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        finishAffinity();
                    }
                });
                AlertDialog alert1 = alert.create();
                alert1.show();
                Button pbutton = alert1.getButton(DialogInterface.BUTTON_POSITIVE);
                pbutton.setAllCaps(false);
            }else {


                Intent ihome = new Intent(TestActivity.this, HomeActivity.class);
                // CLEAR_TOP reuses an existing HomeActivity in the back stack and removes the
                // activities above it. The "reg" extra tells it the user came from here.
                ihome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ihome.putExtra("from", "reg");
                startActivity(ihome);
                finish();
            }
        }

    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        // The back control runs the back-key logic and then finishes. The status control runs the
        // same logic without finishing.
        if (id == R.id.back) {
            hideKeyboard();
            onBackPressed();
            finish();
        } else if (id == R.id.status) {
            hideKeyboard();
            onBackPressed();
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        // Does nothing when no view has focus or the input service is unavailable, since there is
        // then no window token to hide from.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
