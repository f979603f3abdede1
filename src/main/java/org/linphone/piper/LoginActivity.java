/*
 * Signs a user in by phone number. The proceed button posts the country code, phone number and
 * device id to the login server, then asks the switch to text an OTP and opens OTPVerification.
 * When that screen returns an OTP, getCredential trades it at the switch for a subscriberId and
 * password, registerDetailsOnserver registers them with the login server, and SessionManager
 * stores them before HomeActivity opens. Network callbacks read the shared phone, countryCode and
 * session fields and the registerClicked and flg flags, and progressDialog2 stays open from
 * getCredential until the register call ends. Volley requests go through the AppController queue,
 * and the register call uses Retrofit.
 */
package org.linphone.piper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hbb20.CountryCodePicker;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.R;
import org.linphone.activities.AppController;
import org.linphone.activities.HomeActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Screen for entering a phone number. onCreate must run first, because every other method reads
 * the session, cd, phone and countryCode fields it sets.
 */
public class LoginActivity extends Activity {

    Button register;
    EditText phone;
    AlertDialog OptionDialog, alert;

    ConnectionDetector cd;
    CountryCodePicker countryCode;
    /**
     * Request codes for startActivityForResult on OTPVerification; onActivityResult acts only on
     * SIGNUP.
     */
    private static final int SIGNUP = 2, FORGOT = 4;

    private static final int PERMISSION_REQUEST_CODE1 = 3;
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Replaced by getUniqueIMEIId on each proceed, so this default is only the value before the
     * first tap.
     */
    String deviceid = "android";
    String CheckUserLink;
    String LoginLink;
    String RegisterLink;
    String ForgotLink;
    SessionManager session;
    String registerstatus;
    String loginstatus, forgotstatus;
    /**
     * Set on tap and cleared in both Volley callbacks of the login request, so taps made while
     * that request is pending start no second one.
     */
    Boolean registerClicked = false;
    JSONObject cred_js;

    PopupWindow popupWindowPrefix;

    String Loginmessage, Registermessage, Forgotmessage;
    String CheckUsermessage;

    /**
     * progressDialog covers the login POST, and getloginDetailsFromSwitch dismisses it too;
     * progressDialog2 is shown by getCredential and dismissed either there or in the register
     * callbacks.
     */
    ProgressDialog progressDialog,progressDialog2;

    /**
     * Decides whether a login reply whose result is false still asks for an OTP; it flips on each
     * such reply and is set back to true in onActivityResult.
     */
    boolean flg=true;
    String userstatus, pin1;

    JSONObject jsonObject, nameValuePair;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The handler is process-wide, so from here on any thread's uncaught exception goes to
        // ExceptionHandler, not only those of this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        // Created before any request, so the field is never null when a callback dismisses it;
        // getloginDetailsOnserver replaces it with a fresh dialog for each login.
        progressDialog = new ProgressDialog(this);
        setContentView(R.layout.activity_screen1);
        register = (Button) findViewById(R.id.proceed);
        countryCode = (CountryCodePicker) findViewById(R.id.countrycode);
        cd = new ConnectionDetector(this);

        phone = (EditText) findViewById(R.id.phone);
        session = new SessionManager(this);
        // The four endpoints are built once from the stored base URL, so a base URL changed later
        // takes effect only when the activity is created again.
        CheckUserLink = session.getbaseurl().get("baseurl") + "/api/check-user";
        LoginLink = session.getbaseurl().get("baseurl") + "/api/login";
        RegisterLink = session.getbaseurl().get("baseurl") + "/api/register";
        ForgotLink = session.getbaseurl().get("baseurl") + "/api/reset-pin";

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; spaces or any other characters go to the server as
                // typed.
                if (phone.getText().toString().isEmpty()) {
                    Toasty.error(LoginActivity.this, "Enter phone number", Toast.LENGTH_SHORT, false).show();
                } else {
                    // Ignoring taps while a login request is outstanding keeps duplicate requests
                    // and duplicate OTP dialogs from stacking up.
                    if (!registerClicked) {
                        registerClicked = true;
                        getloginDetailsOnserver();
                    }
                }
            }
        });
    }

    /**
     * Records the mode last passed to proceedOTPRequest; the callback there branches on the
     * captured parameter, not on this field.
     */
    Boolean flag = false;

    /**
     * Requests an OTP through ApiCall_POST_OTPTEST rather than Volley; b chooses the sign-up
     * handler (true) or the forgot-PIN handler (false) for a non-null reply.
     */
    private void proceedOTPRequest(boolean b) {
        flag = b;
        if (cd.isConnectingToInternet()) {
            SessionManager session = new SessionManager(this);

            String BASE_URL = "";

            if (session.getswitchip().get("switchip").toLowerCase().contains("http")) {

                if (session.getswitchport().get("switchport") == 0) {
                    BASE_URL = session.getswitchip().get("switchip") + "/";
                } else {
                    BASE_URL = session.getswitchip().get("switchip") + ":"
                            + String.valueOf(session.getswitchport().get("switchport")) + "/";
                }

            } else {

                if (session.getswitchport().get("switchport") == 0) {

                    BASE_URL = "https://"
                            + session.getswitchip().get("switchip") + "/";
                } else {
                    BASE_URL = "https://"
                            + session.getswitchip().get("switchip") + ":"
                            + String.valueOf(session.getswitchport().get("switchport"))
                            + "/";
                }
            }

            // This local dialog shadows the progressDialog field, so dismissing it here leaves the
            // field's dialog untouched.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Requesting OTP...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The callback has three overloads: a JSONObject reply goes to the OTP handlers, a
            // String reply is ignored, and an Integer is shown as an error.
            new ApiCall_POST_OTPTEST(new onTaskCompleted() {
                @Override
                public void completed(JSONObject result) {
                    progressDialog.dismiss();
                    if (result != null) {
                        if(b) {
                            ShowDialogAfetrOTP(result);
                        }else{
                            ShowDialogAfetrOTP_Forgot(result);
                        }
                    }else {
                        // A null JSON reply means no usable answer came back, so the user gets a
                        // retry message.
                        ShowDialogError("Please try after some time: 300", getString(R.string.app_name) + " Warning");
                    }
                }

                @Override
                public void completed(String result) {}

                @Override
                public void completed(Integer result) {
                    progressDialog.dismiss();
                    // The integer from the task becomes the dialog body, and the suffix 301 in the
                    // title marks where the error came from.
                    ShowDialogError(result+"", getString(R.string.app_name) + " Warning: 301");
                }
            }).execute(BASE_URL + "ott/ott.jsp?",0,"sendOTP", countryCode.getSelectedCountryCode()+ phone.getText().toString());
        } else {

            ShowDialogError("No Internet Connection!", "Oops!");
        }
    }

    /**
     * Handles the switch's sendOTP reply in sign-up mode. Status 1000 opens OTPVerification for a
     * SIGNUP result; any other status shows a one-button dialog.
     */
    private void ShowDialogAfetrOTP(final JSONObject result){


        int statusCode=0;
        String message = "";
        try {
            // If either key is missing the JSONException is only printed. Values read before the
            // failure stay, so a reply without statusCode keeps 0 and falls through to the retry
            // dialog.
            statusCode =  result.getInt("statusCode");
            message = result.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 1000 is the only status treated as "OTP sent"; every other value, including a default 0,
        // takes the error branch.
        if(statusCode==1000){
            // The static isSignUp is true only when the reply message contains "signup" in any
            // case, such as "OTP sent for SignUp".
            if (message.toLowerCase().contains("signup")){
                isSignUp = true;
            }else{
                isSignUp = false;
            }
            Intent intent = new Intent(LoginActivity.this, OTPVerification.class);

            // OTPVerification gets the bare phone number and the country code as separate extras.
            intent.putExtra("from", "signup");
            intent.putExtra("mobnum", phone.getText().toString());
            intent.putExtra("ccode", countryCode.getSelectedCountryCode());

            // The result returns to onActivityResult under SIGNUP, which makes the OTP part of the
            // credential request.
            startActivityForResult(intent, SIGNUP);
        }else{
            View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setView(view);
            final Button yesButton = (Button) view.findViewById(R.id.b_yes);
            final Button noButton = (Button) view.findViewById(R.id.b_no);
            final TextView contentView = (TextView) view.findViewById(R.id.content);

            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.setCancelable(false);

            try{
                // Only these two statuses are reported as a wrong OTP; every other status gets the
                // generic message ending in 400.
                if(statusCode == -3901607 || statusCode == -3901608){
                    contentView.setText("Invalid OTP");
                }
                else {
                    contentView.setText("Please try after some time: 400");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            yesButton.setText("Okay");
            noButton.setVisibility(View.GONE);

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        }

    }

    /**
     * Same as ShowDialogAfetrOTP except that OTPVerification is started under FORGOT and the
     * generic failure message ends in 700.
     */
    private void ShowDialogAfetrOTP_Forgot(final JSONObject result){

        int statusCode=0;
        String message = "";
        try {
            statusCode =  result.getInt("statusCode");
            message = result.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(statusCode==1000){
            if (message.toLowerCase().contains("signup")){
                isSignUp = true;
            }else{
                isSignUp = false;
            }
            Intent intent = new Intent(LoginActivity.this, OTPVerification.class);

            // The extras match the sign-up path, including "from" = "signup", so OTPVerification
            // gets no extra that tells the two modes apart.
            intent.putExtra("from", "signup");
            intent.putExtra("mobnum", phone.getText().toString());
            intent.putExtra("ccode", countryCode.getSelectedCountryCode());

            // onActivityResult acts only on SIGNUP, so a result under FORGOT only resets flg.
            startActivityForResult(intent, FORGOT);
        }else{
            View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setView(view);
            final Button yesButton = (Button) view.findViewById(R.id.b_yes);
            final Button noButton = (Button) view.findViewById(R.id.b_no);
            final TextView contentView = (TextView) view.findViewById(R.id.content);

            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.setCancelable(false);

            try{
                if(statusCode == -3901607 || statusCode == -3901608){
                    contentView.setText("Invalid OTP");
                }
                else {
                    contentView.setText("Please try after some time: 700");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            yesButton.setText("Okay");
            noButton.setVisibility(View.GONE);

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        }

    }

    /**
     * Shows ErrMsg in the custom alert_dialog layout with only an "Okay" button. Title is taken as
     * a parameter but is never put on the dialog.
     */
    private void ShowDialogError(String ErrMsg, String Title){

        View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(view);
        final Button yesButton = (Button) view.findViewById(R.id.b_yes);
        final Button noButton = (Button) view.findViewById(R.id.b_no);
        final TextView contentView = (TextView) view.findViewById(R.id.content);

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The transparent window lets the layout's own background show, and setCancelable(false)
        // means only the "Okay" button closes the dialog.
        alertDialog.setCancelable(false);

        contentView.setText(ErrMsg);

        yesButton.setText("Okay");
        noButton.setVisibility(View.GONE);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Back leaves the app for the launcher instead of going to an earlier screen.
     */
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);
        this.finish();
        // System.exit ends the whole process once the home intent is sent, so no other activity or
        // pending request of the app survives.
        System.exit(0);
    }

    /**
     * Static, so it keeps its value across instances of this activity; only the two OTP reply
     * handlers write it.
     */
    public static boolean isSignUp = false;
    /**
     * Receives the OTPVerification result. Any return clears flg first, then only a SIGNUP result
     * with RESULT_OK goes on to fetch credentials.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the OTP screen, with or without an OTP: the next proceed asks for one again.
        flg = true;

        if(requestCode == SIGNUP && resultCode == RESULT_OK) {
            // data is used without a null check, so OTPVerification must return an Intent along
            // with RESULT_OK; the OTP is read from its "otp_value" extra.
            String otp = data.getStringExtra("otp_value");

            if (cd.isConnectingToInternet()) {
                getCredential(otp);
            } else {
                ShowDialogError("No Internet Connection!", "Piper");
            }
        }
    }

    /**
     * Registers the switch credentials with the login server through Retrofit. On success it saves
     * them, opens HomeActivity and finishes this screen; every outcome dismisses progressDialog2,
     * which getCredential left open.
     */
    public void registerDetailsOnserver(String userName, String password, String mobile) {
        String deviceID = getUniqueIMEIId(LoginActivity.this);


        // Retrofit rejects a base URL whose path does not end in a slash, so getLogin_url must
        // supply one.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(session.getLogin_url())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitInterface retrofitInterface = retrofit.create(RetrofitInterface.class);
        // The full register URL is passed as the first argument of the interface method, together
        // with the content type, credentials, mobile number and device id.
        Call<ModelClass> call = retrofitInterface.registerDetailsOnserver(session.getLogin_url() + "api/register", "application/json", userName, password, mobile, deviceID);
        call.enqueue(new Callback<ModelClass>() {
            @Override
            public void onResponse(Call<ModelClass> call, Response<ModelClass> response) {
                progressDialog2.dismiss();
                session = new SessionManager(LoginActivity.this);
                try {

                    // For an unsuccessful HTTP response Retrofit's body() is null, so the call
                    // throws, the catch below runs and message 501 appears; a false result gives
                    // 500.
                    if (response.body().getResult()) {
                        // The phone field and selected country code are read again at this point,
                        // so the values saved are those on screen when the reply arrives.
                        session.saveCredentials(userName, password, "0", countryCode.getSelectedCountryCode(),
                                phone.getText().toString(), "false");
                        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, "Something going on. Please try after some time: 500", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(LoginActivity.this, "Something going on. Please try after some time: 501", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ModelClass> call, Throwable t) {
                progressDialog2.dismiss();
                Toast.makeText(LoginActivity.this, "Something going on. Please try after some time: 502", Toast.LENGTH_SHORT).show();
            }

        });

    }

    /**
     * Returns the telephony device id. It gives "" without READ_PHONE_STATE, Build.SERIAL when the
     * id is null or empty, and "not_found" when the lookup throws.
     */
    public static String getUniqueIMEIId(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
            // The permission is only checked here and never requested, so without an earlier grant
            // the server gets an empty device_id.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";

            }
            String imei = telephonyManager.getDeviceId();
            if (imei != null && !imei.isEmpty()) {
                return imei;
            } else {
                return android.os.Build.SERIAL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "not_found";
    }

    /**
     * First step after a tap. It posts the mobile number and device id as JSON to the login
     * server, and both a true and a first false result lead on to proceedToOTP.
     */
    public void getloginDetailsOnserver() {
        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        deviceid = getUniqueIMEIId(LoginActivity.this);

        String url = session.getLogin_url() + "api/login?";

        final HashMap<String, String> params = new HashMap<>();
        // mobile is the country code and number joined without a separator: code "44" and number
        // "20123" give "4420123", the same msisdn format the switch calls use.
        params.put("mobile", countryCode.getSelectedCountryCode() + phone.getText().toString());
        params.put("device_id", deviceid);

        JSONObject jsonBody = new JSONObject(params);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Cleared before the result is parsed so the button works again whatever
                        // the reply holds.
                        registerClicked = false;
                        try {
                            // A reply without a boolean "result" throws into the catch below,
                            // which shows message 100.
                            if (response.getBoolean("result")) {
                                // A registered number, like a new one, gets its credentials only
                                // with the OTP sent to it (getCredential).
                                progressDialog.dismiss();
                                proceedToOTP();
                            } else {
                                progressDialog.dismiss();
                                // When result is false, taps alternate. With flg true the OTP is
                                // requested and flg becomes false; the next such tap requests
                                // nothing and sets flg true again. Returning from OTPVerification
                                // resets it to true.
                                if (flg) {
                                    proceedToOTP();
                                    flg = false;
                                } else {
                                    flg = true;
                                }
                            }
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(LoginActivity.this, "Something going on. Please try after some time: 100", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                registerClicked = false;
                error.printStackTrace();
                Toast.makeText(LoginActivity.this, "Something going on. Please try after some time: 101", Toast.LENGTH_SHORT).show();

            }
        }) {
            // Only the Accept header is added; Volley's JsonObjectRequest supplies the JSON
            // content type of the body.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                //adding the headers here...
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Fetches credentials from the switch by msisdn with no OTP. On status 1000 it saves them and
     * opens HomeActivity; otherwise it shows the server's message.
     */
    public void getloginDetailsFromSwitch() {
        Log.e("shhh","1");
        session = new SessionManager(LoginActivity.this);
        String url = session.getSwitch_url() + "ott/ott.jsp?actionId=getCredentials&msisdn="
                + countryCode.getSelectedCountryCode() + phone.getText().toString() + "&userCreationRequired=true";
        Log.e("urlll", url);

        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismisses the shared progressDialog field, which this method does not
                        // show itself; it is the one last shown by getloginDetailsOnserver or the
                        // one made in onCreate.
                        progressDialog.dismiss();
                        Log.e("shhh","2");

                        try {
                            // A missing statusCode, subscriberId or password throws into the catch
                            // below, which shows message 200.
                            if (response.getInt("statusCode") == 1000) {
                                session.saveCredentials(response.getString("subscriberId"), response.getString("password")
                                        , "0", countryCode.getSelectedCountryCode(), phone.getText().toString(), "false");
                                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // Any status other than 1000 shows the server's own message text,
                                // or "null" if the key holds JSON null.
                                Toast.makeText(LoginActivity.this, "" + response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(LoginActivity.this, "Something going on. Please try after some time: 200", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this, "Something going on. Please try after some time: 201", Toast.LENGTH_SHORT).show();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Asks the switch to send an OTP by SMS for the entered number through a Volley GET. The reply
     * always goes to the sign-up handler ShowDialogAfetrOTP.
     */
    public void proceedToOTP() {
        SessionManager session1 = new SessionManager(this);

        String BASE_URL = "";

        // Same base URL rule as proceedOTPRequest: an address containing "http" is kept, otherwise
        // https is assumed, and port 0 is left out.
        if (session1.getswitchip().get("switchip").toLowerCase().contains("http")) {

            if (session1.getswitchport().get("switchport") == 0) {
                BASE_URL = session1.getswitchip().get("switchip") + "/";
            } else {
                BASE_URL = session1.getswitchip().get("switchip") + ":"
                        + String.valueOf(session1.getswitchport().get("switchport")) + "/";
            }

        } else {

            if (session1.getswitchport().get("switchport") == 0) {

                BASE_URL = "https://"
                        + session1.getswitchip().get("switchip") + "/";
            } else {
                BASE_URL = "https://"
                        + session1.getswitchip().get("switchip") + ":"
                        + String.valueOf(session1.getswitchport().get("switchport"))
                        + "/";
            }
        }


        Log.e("testt:", "1");

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Requesting OTP...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The number is put into the query string without URL encoding, so the phone field's text
        // is sent as typed.
        String url = BASE_URL + "ott/ott.jsp?actionId=sendOTP&msisdn=" + countryCode.getSelectedCountryCode() + phone.getText().toString() + "&authMode=sms&userCreationRequired=true";

        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            progressDialog.dismiss();
                            if (response != null) {
                                Log.e("testt:", "2");
                                // Volley passes a parsed JSONObject to this listener, so the null
                                // branch below is a guard only.
                                ShowDialogAfetrOTP(response);
                            } else {
                                ShowDialogError("Please try after some time: 600", getString(R.string.app_name) + " Warning");
                            }
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(LoginActivity.this, "Something going on. Please try after some time: 601 ", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                error.printStackTrace();
                Toast.makeText(LoginActivity.this, "Something going on. Please try after some time: 602 ", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                //adding the headers here...
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Trades the OTP from OTPVerification for switch credentials through a GET to getCredentials.
     * Status 1000 or 1001 passes them to registerDetailsOnserver; other statuses show a dialog.
     */
    public void getCredential(String otp) {

        Log.e("testt:", "3");

        SessionManager session1 = new SessionManager(this);


        String BASE_URL = "";

        if (session1.getswitchip().get("switchip").toLowerCase().contains("http")) {

            if (session1.getswitchport().get("switchport") == 0) {
                BASE_URL = session1.getswitchip().get("switchip") + "/";
            } else {
                BASE_URL = session1.getswitchip().get("switchip") + ":"
                        + String.valueOf(session1.getswitchport().get("switchport")) + "/";
            }

        } else {

            if (session1.getswitchport().get("switchport") == 0) {

                BASE_URL = "https://"
                        + session1.getswitchip().get("switchip") + "/";
            } else {
                BASE_URL = "https://"
                        + session1.getswitchip().get("switchip") + ":"
                        + String.valueOf(session1.getswitchport().get("switchport"))
                        + "/";
            }
        }


        // Stored in a field, not a local, because the dialog must stay up across the next network
        // call and be dismissed in registerDetailsOnserver's callbacks.
        progressDialog2 = new ProgressDialog(this);
        progressDialog2.setMessage("Please wait...");
        progressDialog2.setCancelable(false);
        progressDialog2.show();

        // The OTP and number are put into the query without encoding, so an OTP holding '&' or '#'
        // would change the query.
        String url = BASE_URL + "ott/ott.jsp?actionId=getCredentials&msisdn=" + countryCode.getSelectedCountryCode() + phone.getText().toString() + "&otp=" + otp + "&userCreationRequired=true";

        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("testt:", "4");
                        try {
                            if (response != null) {
                                int statusCode = 0;
                                try {
                                    statusCode = response.getInt("statusCode");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Both 1000 and 1001 count as success here, while the OTP request
                                // step accepts only 1000.
                                if (statusCode == 1000 || statusCode == 1001) {
                                    // Keeps the full credential reply on the activity; no other
                                    // line in this class reads it.
                                    cred_js = response;
                                    try {
                                        // progressDialog2 is not dismissed on this path; the
                                        // register call's callbacks dismiss it when that request
                                        // ends.
                                        registerDetailsOnserver(response.getString("subscriberId"), response.getString("password"),
                                                countryCode.getSelectedCountryCode() + phone.getText().toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else {

                                    progressDialog2.dismiss();

                                    View view = LayoutInflater.from(LoginActivity.this).inflate(R.layout.alert_dialog, null);
                                    final AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
                                    alertDialog.setView(view);
                                    final Button yesButton = (Button) view.findViewById(R.id.b_yes);
                                    final Button noButton = (Button) view.findViewById(R.id.b_no);
                                    final TextView contentView = (TextView) view.findViewById(R.id.content);

                                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    alertDialog.setCancelable(false);

                                    try {
                                        if(statusCode == -3901607 || statusCode == -3901608){
                                            contentView.setText("Invalid OTP");
                                        }
                                        else {
                                            // Unlike the OTP step, the raw status is shown; a
                                            // reply with no statusCode shows 0.
                                            contentView.setText("Please try after some time: "+statusCode);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    yesButton.setText("Okay");
                                    noButton.setVisibility(View.GONE);

                                    yesButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }
                                    });

                                    alertDialog.show();

                                }

                            } else {
                                // Volley does not deliver a null JSONObject, so this branch is a
                                // guard; it shows message 801 and closes the dialog.
                                ShowDialogError("Please try after some time: 801", getString(R.string.app_name) + " Warning");
                                progressDialog2.dismiss();
                            }
                        } catch (Exception e) {
                            progressDialog2.dismiss();
                            Toast.makeText(LoginActivity.this, "Something going on. Please try after some time: 802", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog2.dismiss();
                error.printStackTrace();
                Toast.makeText(LoginActivity.this, "Something going on. Please try after some time: 803", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                //adding the headers here...
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }



}
