/*
 * Lets the user change their PIN. The form checks the old PIN, the new PIN and the repeated new
 * PIN. An AsyncTask then posts them, with the saved country code and mobile number, to the
 * change-pin endpoint and reports the outcome in a dialog that leads to MainActivity. The click
 * handler fills the shared nameValuePair field before starting the task. The task writes
 * jsonObject, changestatus and changeMessage in the background for onPostExecute to read. A second
 * button starts a Linphone log upload; the core listener copies the resulting URL to the clipboard
 * and offers to mail it.
 */
package org.linphone.piper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneManager;
import org.linphone.R;
import org.linphone.activities.HomeActivity;
import org.linphone.activities.MainActivity;
import org.linphone.core.Call;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.core.tools.Log;

public class ChangePinActivity extends AppCompatActivity {

    ImageView back;
    String changestatus,changeMessage;
    /**
     * jsonObject holds the last server reply and nameValuePair the request body; the click handler
     * and ChangePINTASK both use them.
     */
    JSONObject jsonObject,nameValuePair;
    String changePINLink;
    ChangePINTASK changePINTASK;
    SessionManager session;
    /**
     * A new dialog is created in onPreExecute and dismissed in onPostExecute on each task run.
     */
    ProgressDialog progressDialog;
    Button update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);

        session = new SessionManager(this);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Built once in onCreate, so a base URL saved later is not seen until the activity is
        // recreated.
        changePINLink = session.getbaseurl().get("baseurl") + "/api/change-pin";

        update = (Button) findViewById(R.id.update);

        // Each PIN field has a paired TextView, and validation errors are set on that TextView
        // rather than on the EditText.
        final TextView oldpinhint = (TextView) findViewById(R.id.oldpinhint);
        final EditText edt_otp01 = (EditText) findViewById(R.id.edt_otp01);
        final TextView pinhint = (TextView) findViewById(R.id.pinhint);
        final EditText edt_otp1 = (EditText) findViewById(R.id.edt_otp1);
        final TextView repinhint = (TextView) findViewById(R.id.repinhint);
        final EditText edt_otp11 = (EditText) findViewById(R.id.edt_otp11);


        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPIN_ = edt_otp01.getText().toString();
                String PIN_ = edt_otp1.getText().toString();
                String newPIN_ = edt_otp11.getText().toString();

                // Checks run in the order old, new, repeated PIN; only the first failing field is
                // marked and the other two are cleared. For example, with only the old PIN filled,
                // just the new-PIN hint shows an error.
                if (edt_otp01.getText().toString().length() == 0) {
                    oldpinhint.setError("Enter you old PIN");
                    pinhint.setError(null);
                    repinhint.setError(null);
                } else if (edt_otp1.getText().toString().length() == 0) {
                    pinhint.setError("Enter you New PIN");
                    repinhint.setError(null);
                    oldpinhint.setError(null);
                } else if (edt_otp11.getText().toString().length() == 0) {
                    repinhint.setError("Re-enter PIN");
                    pinhint.setError(null);
                    oldpinhint.setError(null);
                } else if (!PIN_.equalsIgnoreCase(newPIN_)) {
                    Toast.makeText(ChangePinActivity.this, "PIN mismatch found!", Toast.LENGTH_SHORT).show();
                    repinhint.setError("PIN mismatch found");
                    pinhint.setError(null);
                    oldpinhint.setError(null);
                }
                else {
                    //execute change pin api
                    try {
                        SessionManager sessionManager = new SessionManager(ChangePinActivity.this);
                        // Country code and mobile number come from the saved credentials, not from
                        // this form.
                        String mob_num = sessionManager.getCredentials().get("MobNumber");
                        String country_code = sessionManager.getCredentials().get("CountryCode");

                        nameValuePair = new JSONObject();
                        nameValuePair.put("category_id",getString(R.string.category_id));
                        nameValuePair.put("country_code", country_code);
                        nameValuePair.put("mobile_number", mob_num);
                        // pin_number carries the old PIN and new_pin_number the new one.
                        nameValuePair.put("pin_number", oldPIN_);
                        nameValuePair.put("new_pin_number",PIN_);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A fresh task is created on every click because an AsyncTask instance can be
                    // executed only once.
                    changePINTASK = new ChangePINTASK();
                    if (changePINTASK.getStatus() == AsyncTask.Status.RUNNING) {
                        changePINTASK.cancel(true);
                        changePINTASK.execute(changePINLink);
                    } else {
                        changePINTASK.execute(changePINLink);
                    }
                }
            }
        });

        Button button = findViewById(R.id.send_log);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload outcome arrives later through onLogCollectionUploadStateChanged. It
                // is received only while the activity is resumed, because only then is the
                // listener registered.
                Core core = LinphoneManager.getCore();
                if (core != null) {
                    core.uploadLogCollection();
                }
            }
        });
        // Only the log-upload callback does any work; the other overrides are empty, so call, chat
        // and registration events are ignored on this screen.
        mListener =
                new CoreListenerStub() {
                    @Override
                    public void onCallStateChanged(
                            Core core, final Call call, Call.State state, String message) {

                    }

                    @Override
                    public void onMessageReceived(Core core, ChatRoom room, ChatMessage message) {

                    }

                    @Override
                    public void onMessageReceivedUnableDecrypt(
                            Core core, ChatRoom room, ChatMessage message) {
                    }

                    @Override
                    public void onChatRoomRead(Core core, ChatRoom room) {
                    }

                    @Override
                    public void onRegistrationStateChanged(
                            Core core,
                            ProxyConfig cfg,
                            RegistrationState state,
                            String message) {
                    }

                    @Override
                    public void onLogCollectionUploadStateChanged(
                            Core core, Core.LogCollectionUploadState state, String info) {
                        Log.d(
                                "[Main Activity] Log upload state: "
                                        + state.toString()
                                        + ", info = "
                                        + info);
                        // Only the Delivered state acts. The code treats info as the uploaded logs
                        // URL, copies it to the clipboard and shares it. Every other state is only
                        // logged.
                        if (state == Core.LogCollectionUploadState.Delivered) {
                            ClipboardManager clipboard =
                                    (ClipboardManager)
                                            getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Logs url", info);
                            clipboard.setPrimaryClip(clip);

                            Toast.makeText(
                                            ChangePinActivity.this,
                                            getString(R.string.logs_url_copied_to_clipboard),
                                            Toast.LENGTH_SHORT)
                                    .show();

                            shareUploadedLogsUrl(info);
                        }
                    }
                };
    }

    @Override
    protected void onResume() {
        Core core = LinphoneManager.getCore();
        if (core != null) {
            // Paired with removeListener in onPause, so core callbacks reach this screen only
            // while it is in the foreground.
            core.addListener(mListener);
        }
        super.onResume();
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

        // onPause has already unregistered the listener by now; this only drops the reference.
        mListener = null;

        super.onDestroy();
    }
    /**
     * The dialog cannot be dismissed without its button, and OKAY opens MainActivity and finishes
     * this screen. onPostExecute uses it for every outcome, so each completed request leaves this
     * activity once OKAY is pressed.
     */
    private void ShowDialogError(String data, String title)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePinActivity.this);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(data);


        builder.setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(ChangePinActivity.this, MainActivity.class);
                startActivity(intent);
                finish();

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private class ChangePINTASK extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ChangePinActivity.this);
            progressDialog.setMessage("please wait...");
            // Not cancelable, which keeps the form from being submitted again while the request
            // runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected Void doInBackground(String... arg0) {
            // Spaces and newlines in the URL are replaced with %20 before posting.
            arg0[0] = arg0[0].replace(" ", "%20");
            arg0[0] = arg0[0].replace("\n", "%20");

            // Runs on the background thread and overwrites the shared jsonObject field;
            // onPostExecute treats a null result as a failed request.
            jsonObject = JSONfunctions.postJSONfromURL(arg0[0],nameValuePair);

            if (jsonObject != null) {
                try {
                    // getString returns the text form of a value, so a status of boolean true or
                    // string "true" both compare equal to "true" later. A missing key throws here
                    // and leaves the earlier field values.
                    changestatus = jsonObject.getString("status");
                    changeMessage = jsonObject.getString("message");
                } catch (JSONException e) {
                    android.util.Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            // Three outcomes: status true shows the success dialog, any other status shows the
            // server's message as a warning, and no reply shows a generic retry warning.
            if (jsonObject != null) {
                //pin status true or false
                if ("true".equals(changestatus)) {
                    ShowDialogError("PIN changed sucessfully!",getString(R.string.app_name)+" Success");
                } else {
                    ShowDialogError(changeMessage, getString(R.string.app_name) + " Warning");
                }
            } else {
                ShowDialogError("Please try after sometime...", getString(R.string.app_name) + " Warning");
            }
        }
    }

    /**
     * Opens a chooser for a send intent addressed to the bug-report address from resources, with
     * the logs URL as the body. If no app can handle it, the exception is only logged.
     */
    private void shareUploadedLogsUrl(String url) {
        String appName = getString(R.string.app_name);
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        String aEmailList[] = {getString(R.string.about_bugreport_email)};
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, appName + " Logs");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
        emailIntent.setType("application/zip");
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Log.e(ex);
        }
    }

    /**
     * Created in onCreate, added in onResume, removed in onPause and set to null in onDestroy.
     */
    CoreListenerStub mListener;
    @Override
    public void onBackPressed() {
        // Back always leads to HomeActivity and closes this screen; the back icon calls this
        // method too.
        startActivity(new Intent(ChangePinActivity.this, HomeActivity.class));
        finish();
        super.onBackPressed();
    }
}
