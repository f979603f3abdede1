/*
 * Looks up the call rate for a destination number and also acts as a hub screen with a bottom
 * navigation bar, a logout or exit prompt and a log upload button. onCreate binds the views and
 * listeners. The Proceed button hands the picked country code to getRates, which joins it with the
 * typed number, fetches rate details over Retrofit and reveals the rate_value panel on success. A
 * Linphone core listener is attached in onResume and detached in onPause; it waits for the log
 * upload started by send_log and then copies and shares the returned URL. Logout and the back key
 * both go through logout(), whose confirm button ends in quit().
 */
package org.linphone.piper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.hbb20.CountryCodePicker;

import es.dmoral.toasty.Toasty;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.R;
import org.linphone.activities.HomeActivity;
import org.linphone.core.Call;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.core.tools.Log;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RateActivity extends AppCompatActivity {

    ImageView back,i_home,i_dialer_icon,i_refresh,i_rate,i_logout;
    TextView t_home,t_dialer_icon,t_refresh,t_rate,t_logout,country_name,minutes_available,rateperpulse;
    LinearLayout home,refresh,rate,logout,dialer_icon,rate_value;
    CountryCodePicker countrycode;
    Button proceed,send_log;
    EditText number;
    /**
     * Created in onCreate, registered with the core in onResume, removed in onPause and nulled in
     * onDestroy, so its callbacks only fire while this screen is resumed.
     */
    CoreListenerStub mListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate);
        back = findViewById(R.id.back);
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
        countrycode = findViewById(R.id.countrycode);
        rate_value = findViewById(R.id.rate_value);
        proceed = findViewById(R.id.proceed);
        country_name = findViewById(R.id.country_name);
        minutes_available = findViewById(R.id.minutes_available);
        rateperpulse = findViewById(R.id.rateperpulse);
        number = findViewById(R.id.number);
        send_log = findViewById(R.id.send_log);


        // Each navigation tile starts its target activity without finishing this one, and
        // overridePendingTransition(0, 0) turns off the transition animation so the switch looks
        // like a tab change.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), HistoryActivity.class);
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                i_rate.setImageResource(R.drawable.rate_disabled);
                t_rate.setTextColor(getResources().getColor(R.color.disabled_color));
                i_rate.setImageResource(R.drawable.rate_enabled);
                t_rate.setTextColor(getResources().getColor(R.color.primary_dark_color));
            }
        });


        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                logout(true);
            }
        });


        dialer_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent dialer = new Intent(getApplicationContext(),DialerActivity.class);
                startActivity(dialer);
                overridePendingTransition(0, 0);
            }
        });


        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (number.getText().toString().isEmpty()) {
                    Toasty.error(RateActivity.this, "Enter Mobile Number", Toast.LENGTH_SHORT, false).show();
                }else{
                    getRates(countrycode.getSelectedCountryCode());
                }

            }
        });


        number.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the number field hides the previous result, so a rate is not left
                // beside a number it was not fetched for; returning false lets the EditText still
                // handle the touch for focus and cursor.
                rate_value.setVisibility(View.GONE);
                return false;
            }
        });


        countrycode.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                // Changing the country has the same effect as editing the number: the shown rate
                // no longer matches the destination, so the panel is hidden until Proceed is
                // tapped again.
                rate_value.setVisibility(View.GONE);
            }
        });


        // Uploads the collected logs
        send_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When getCore returns null the tap does nothing; otherwise the upload runs in the
                // core and its result comes back later through mListener's
                // onLogCollectionUploadStateChanged.
                Core core = LinphoneManager.getCore();
                if (core != null) {
                    core.uploadLogCollection();
                }
            }
        });


        mListener =
                new CoreListenerStub() {
                    @Override
                    public void onCallStateChanged(
                            Core core, Call call, Call.State state, String message) {

                    }

                    @Override
                    public void onChatRoomRead(Core core, ChatRoom room) {

                    }

                    @Override
                    public void onMessageReceived(Core core, ChatRoom room, ChatMessage message) {
                        refreshRegistration();
                    }

                    @Override
                    public void onMessageReceivedUnableDecrypt(
                            Core core, ChatRoom room, ChatMessage message) {
                        refreshRegistration();
                    }

                    @Override
                    public void onRegistrationStateChanged(
                            Core core,
                            ProxyConfig cfg,
                            RegistrationState state,
                            String message) {
                        refreshRegistration();
                    }

                    @Override
                    public void onLogCollectionUploadStateChanged(
                            Core core, Core.LogCollectionUploadState state, String info) {
                        // Only the Delivered state acts; for it, info carries the URL of the
                        // uploaded logs, which is put on the clipboard and then offered to a share
                        // chooser. Every other state is only logged.
                        Log.d("[Main Activity] Log upload state: " + state.toString() + ", info = " + info);
                        if (state == Core.LogCollectionUploadState.Delivered) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Logs url", info);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(
                                    RateActivity.this,
                                    getString(R.string.logs_url_copied_to_clipboard),
                                    Toast.LENGTH_SHORT)
                                    .show();
                            shareUploadedLogsUrl(info);
                        }
                    }
                };

    }

    private void refreshRegistration() {

    }

    /**
     * Shows a non-cancelable spinner, builds a Retrofit client on the session's switch URL and
     * requests rate details, passing the stored password as a separate argument to getRates. The
     * callback dismisses the spinner first on both the response and the failure path, so the
     * screen is never left blocked.
     */
    private void getRates(String country_code) {
        final ProgressDialog pDialog = new ProgressDialog(RateActivity.this);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.getWindow().setGravity(Gravity.CENTER);
        pDialog.setMessage(null);
        // The custom progress layout is set right after show(), so it replaces the content the
        // ProgressDialog sets up when it is first shown.
        pDialog.show();
        // show the custom progress bar layout
        pDialog.setContentView(R.layout.progressbar);

        SessionManager session = new SessionManager(RateActivity.this);
        // A new Retrofit is built on every lookup, so a switch URL changed in the session takes
        // effect on the next tap.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(session.getSwitch_url())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitInterface service = retrofit.create(RetrofitInterface.class);

        // subscriberId and userId both carry the stored SubscriberId. destinationId is the country
        // code followed by the trimmed number, for example code "91" with typed " 9876543210 "
        // gives "919876543210". Every query value goes through Uri.encode, so spaces or symbols
        // cannot break the query string.
        retrofit2.Call<ModelClass> call = service.getRates (session.getSwitch_url()+"getRatesDetailsJson.jsp?actionId=getRatesDetailsWithPassword&subscriberId="+Uri.encode(session.getCredentials().get("SubscriberId"))+
                "&destinationId="+Uri.encode(country_code+""+number.getText().toString().trim())+"&userId="+Uri.encode(session.getCredentials().get("SubscriberId")),
                session.getCredentials().get("Password"));

        call.enqueue(new Callback<ModelClass>() {
            @Override
            public void onResponse(retrofit2.Call<ModelClass> call, Response<ModelClass> response) {
                pDialog.dismiss();

                try {
                    // Status 1000 fills and shows the result panel; the two listed negative codes
                    // show the server's own message; any other code shows a generic error. A null
                    // body makes getStatuscode throw, which lands in the catch and also gives the
                    // generic error.
                    if (response.body().getStatuscode()== 1000){
                        rate_value.setVisibility(View.VISIBLE);
                        country_name.setText(response.body().getCountryName());
                        minutes_available.setText(response.body().getMinutesAllowed());
                        rateperpulse.setText(response.body().getRateperpulse());

                    }else if (response.body().getStatuscode() == -2090114) {
                        Toasty.error(RateActivity.this, response.body().getMessage() + "", Toast.LENGTH_SHORT, false).show();
                    }  else if (response.body().getStatuscode() == -2090112) {
                        Toasty.error(RateActivity.this, response.body().getMessage() + "", Toast.LENGTH_SHORT, false).show();
                    } else {
                        Toasty.error(RateActivity.this, "Something going on. Please try after some time", Toast.LENGTH_SHORT, false).show();
                    }
                } catch (Exception e) {
                    android.util.Log.e ("otp_error",e.getMessage());
                    Toasty.error(RateActivity.this, "Something going on. Please try after some time", Toast.LENGTH_SHORT, false).show();
                }

            }

            @Override
            public void onFailure(retrofit2.Call<ModelClass> call, Throwable t) {
                // Network or conversion failure: the spinner is dismissed, a generic toast is
                // shown and the throwable's message is logged.
                pDialog.dismiss();
                Toasty.error(RateActivity.this, "Something going on. Please try after some time", Toast.LENGTH_SHORT, false).show();
                android.util.Log.e("otp_error2", t.getMessage());
            }
        });
    }

    /**
     * Removes the default proxy, all stored auth info and all proxy configs, so the core holds no
     * account data afterwards; does nothing when no core exists.
     */
    public void clearProxy() {
        Core core = LinphoneManager.getCore();
        if (core != null) {
            core.setDefaultProxyConfig(null);
            core.clearAllAuthInfo();
            core.clearProxyConfig();
        }
    }

    /**
     * Resets the session values that logout touches: intro marked as unseen, changed number
     * emptied, registration status "false" with the loading-credit text as balance, and SIP status
     * "false".
     */
    public void clearSession() {
        SessionManager session = new SessionManager(getApplicationContext());
        session.SaveIntroShown(false);
        session.saveChangedNumber("","");
        session.saveREgStatusandBalance("false",getString(R.string.loading_credit));
        session.saveSipstatus("false");
    }

    /**
     * val picks both the wording and the outcome. With true the prompt asks to log out, and yes
     * clears proxy and session before quit(). With false it asks to exit, and yes only quits. No
     * just dismisses the dialog and hides the keyboard.
     */
    public void logout(boolean val) {

        View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(view);

        Button b_yes = (Button) view.findViewById(R.id.b_yes);
        Button b_no = (Button) view.findViewById(R.id.b_no);
        TextView content = (TextView) view.findViewById(R.id.content);
        // A transparent window background lets the inflated alert layout's own shape show instead
        // of the default dialog frame.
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
     * Sets the window's soft-input state to hidden and also hides the keyboard from the focused
     * view. When nothing has focus, getCurrentFocus returns null and the resulting exception is
     * swallowed.
     */
    public void hideKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        try{
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }catch (Exception ex){
        }
    }



    /**
     * Stops LinphoneService, brings up the launcher home screen, finishes this activity and then
     * ends the whole process with System.exit(0), so every other activity of the app goes with it.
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

    @Override
    public void onBackPressed() {
        // Back never navigates away directly; it opens the exit prompt.
        logout(false);
    }



    @Override
    protected void onResume() {
        super.onResume();
        try {
            Core core = LinphoneManager.getCore();
            if (core != null) {
                // Registering here and removing in onPause keeps the listener attached only while
                // this screen is in front, so a log upload that finishes after the user leaves is
                // not copied or shared by this screen.
                core.addListener(mListener);
            }
        } catch (Exception e) {
        }

    }


    @Override
    protected void onPause() {
        Core core = LinphoneManager.getCore();
        if (core != null) {
            core.removeListener(mListener);
        }

        super.onPause();
    }



    @Override
    protected void onDestroy() {
        mListener = null;

        super.onDestroy();
    }

    /**
     * Builds an ACTION_SEND with a preset recipient, a subject made of the app name plus " Logs",
     * and the URL as text, then opens it through a chooser. If no app can handle it, the
     * ActivityNotFoundException is only logged.
     */
    private void shareUploadedLogsUrl(String url) {
        String appName = getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"logs@support.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + " Logs");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setType("application/zip");
        try {
            startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Log.e(ex);
        }
    }
}
