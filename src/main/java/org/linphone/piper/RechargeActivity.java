/*
 * Lets the user top up the account either with a voucher PIN or by starting an online payment.
 * onCreate shows the app version, binds the views and wires the buttons: Voucher swaps the choice
 * panel for the PIN panel, Submit sends the PIN through recharge() to the switch server, and
 * Online asks the recharge server for coupon amounts through getRechargeCoupons(). That call's
 * showAlert() confirmation leads on to PayActivity. The submit_clicked flag is shared between the
 * Submit handler and recharge()'s callback so that only one PIN request is in flight. Leaving by
 * the back arrow, the back key or a successful recharge always returns to HomeActivity.
 */
package org.linphone.piper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import es.dmoral.toasty.Toasty;

import org.linphone.R;
import org.linphone.activities.HomeActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RechargeActivity extends AppCompatActivity {

    ImageView back;
    Button voucher,online,submit;
    EditText pin;
    LinearLayout selection_layout,voucher_layout;
    TextView version;
    /**
     * Created once in onCreate and read by both requests for their base URLs and credentials.
     */
    SessionManager session;
    /**
     * True from the moment a PIN request starts until its callback runs, whether it succeeds or
     * fails; while it is true, further Submit taps are ignored.
     */
    Boolean submit_clicked = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        back= findViewById(R.id.back);
        submit= findViewById(R.id.submit);
        pin= findViewById(R.id.pin);
        voucher= findViewById(R.id.voucher);
        online= findViewById(R.id.online);
        selection_layout = findViewById(R.id.selection_layout);
        voucher_layout = findViewById(R.id.voucher_layout);
        version = findViewById(R.id.version);
        session = new SessionManager(RechargeActivity.this);

        try {
            // Reads this app's own versionName; if the lookup throws, the stack trace is printed
            // and the version label keeps its layout text.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version_name = pInfo.versionName;
            version.setText("Version: "+version_name);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        pin.setCursorVisible(true);
        pin.requestFocus();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty PIN shows an error and leaves submit_clicked false. Otherwise the flag
                // is set before recharge(), so a second tap during the request is dropped.
                if (pin.getText().toString().isEmpty()){
                    Toasty.error(RechargeActivity.this, "Enter PIN", Toast.LENGTH_SHORT,false).show();
                }else {
                    if (!submit_clicked) {
                        submit_clicked = true;
                        recharge();
                    }
                }
            }
        });

        online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getRechargeCoupons();
            }
        });

        voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the method choice for the PIN entry panel; no code in this class swaps it
                // back.
                selection_layout.setVisibility(View.GONE);
                voucher_layout.setVisibility(View.VISIBLE);
            }
        });


    }

    /**
     * Shows a non-cancelable spinner, then calls the switch server with subscriberId, the trimmed
     * PIN and userId, each URI-encoded, passing the stored password as a separate argument. Both
     * callback paths reset submit_clicked and dismiss the spinner before anything else, so Submit
     * works again whatever the outcome.
     */
    private void recharge() {
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.getWindow().setGravity(Gravity.CENTER);
        pDialog.setMessage(null);
        pDialog.show();
        // show the custom progress bar layout
        pDialog.setContentView(R.layout.progressbar);


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(session.getSwitch_url())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitInterface service = retrofit.create(RetrofitInterface.class);

        Call<ModelClass> call = service.recharge(session.getSwitch_url()+"RechargeUserJson.jsp?actionId=rechargeWithPassword&subscriberId="+
                Uri.encode(session.getCredentials().get("SubscriberId"))+
                "&pin="+Uri.encode(pin.getText().toString().trim())+
                "&userId="+Uri.encode(session.getCredentials().get("SubscriberId")), session.getCredentials().get("Password"));

        call.enqueue(new Callback<ModelClass>() {
            @Override
            public void onResponse(Call<ModelClass> call, Response<ModelClass> response) {

                submit_clicked =false;
                pDialog.dismiss();

                // Retrofit gives a null body for non-2xx replies, so this is checked first and the
                // later getStatuscode calls cannot fail on it.
                if (response.body() == null) {
                    Toasty.error(RechargeActivity.this, "Something going on. Please try after some time", Toast.LENGTH_SHORT, false).show();
                } else if (response.body().getStatuscode()== 1000){

                    // Status 1000 opens a non-cancelable dialog with the server message and a
                    // single Okay button. The reused alert layout's second button is hidden, and
                    // Okay leads back to HomeActivity through onBackPressed.
                    View view = LayoutInflater.from(RechargeActivity.this).inflate(R.layout.alert_dialog, null);
                    final AlertDialog alertDialog = new AlertDialog.Builder(RechargeActivity.this).create();
                    alertDialog.setView(view);

                    Button b_yes = (Button) view.findViewById(R.id.b_yes);
                    Button b_no = (Button) view.findViewById(R.id.b_no);
                    TextView content = (TextView) view.findViewById(R.id.content);
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.setCancelable(false);

                    content.setText(response.body().getMessage());

                    b_yes.setText("Okay");

                    b_no.setVisibility(View.GONE);

                    b_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            onBackPressed();
                        }
                    });
                    alertDialog.show();
                }else if (response.body().getStatuscode() == -4120131) {
                    // The three listed negative codes show the server's message as it is; any
                    // other code logs the message under "status" and shows a generic error.
                    Toasty.error(RechargeActivity.this, response.body().getMessage() + "", Toast.LENGTH_SHORT, false).show();
                }  else if (response.body().getStatuscode() == -4120106) {
                    Toasty.error(RechargeActivity.this, response.body().getMessage() + "", Toast.LENGTH_SHORT, false).show();
                }  else if (response.body().getStatuscode() == -4120140) {
                    Toasty.error(RechargeActivity.this, response.body().getMessage() + "", Toast.LENGTH_SHORT, false).show();
                } else {
                    Log.e("status",response.body().getMessage() + "");
                    Toasty.error(RechargeActivity.this, "Something going on. Please try after some time", Toast.LENGTH_SHORT, false).show();
                }
            }

            @Override
            public void onFailure(Call<ModelClass> call, Throwable t) {
                submit_clicked = false;
                pDialog.dismiss();
                Toasty.error(RechargeActivity.this, "Something going on. Please try after some time", Toast.LENGTH_SHORT, false).show();
            }
        });

    }

    /**
     * Runs the default back handling, which finishes this activity, then opens HomeActivity and
     * finishes again with no transition animation; every exit path of this screen comes through
     * here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(RechargeActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }


    /**
     * Uses the recharge server rather than the switch server and sends a JSON content type as the
     * second argument. A true result opens showAlert with the coupon amount, fee and total, with
     * the total turned into text by adding "". A false result shows the server message, and a null
     * body throws inside the try, which gives the generic error.
     */
    public void getRechargeCoupons() {
        final ProgressDialog pDialog = new ProgressDialog(RechargeActivity.this);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.getWindow().setGravity(Gravity.CENTER);
        pDialog.setMessage(null);
        pDialog.show();
        // show the custom progress bar layout
        pDialog.setContentView(R.layout.progressbar);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(session.getRecharge_url())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitInterface service = retrofit.create(RetrofitInterface.class);
        retrofit2.Call<ModelClassRecharge> call =
                service.getRechargeCoupons(session.getRecharge_url()+"api/getRechargeCoupons","application/json");
        call.enqueue(new Callback<ModelClassRecharge>() {
            @Override
            public void onResponse(Call<ModelClassRecharge> call, Response<ModelClassRecharge> response) {

                pDialog.dismiss();

                try {
                    if (response.body().getResult()) {
                        showAlert(response.body().getCouponAmount(),response.body().getProcessingFees(),response.body().getTotalAmount()+"");

                    } else {

                        Toasty.error(RechargeActivity.this, response.body().getMessage()+"", Toast.LENGTH_SHORT, false).show();
                    }
                } catch (Exception e) {

                    Toasty.error(RechargeActivity.this, "Some error occured. Please try after some time", Toast.LENGTH_SHORT, false).show();
                }

            }

            @Override
            public void onFailure(retrofit2.Call<ModelClassRecharge> call, Throwable t) {
                pDialog.dismiss();
                Toasty.error(RechargeActivity.this, "Some error occured. Please try after some time", Toast.LENGTH_SHORT, false).show();

            }
        });
    }

    /**
     * Each amount is shown as the server text with a euro sign in front, so a coupon of "10" reads
     * "€10". The dialog cannot be cancelled by back or outside taps, so one of its two buttons
     * must be chosen. Yes opens PayActivity without finishing this screen, and No just closes the
     * dialog.
     */
    public void showAlert(String coupon_amt,String processing_fee,String total) {

        View view = LayoutInflater.from(this).inflate(R.layout.alert_recharge_coupon, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(view);

        Button b_yes = (Button) view.findViewById(R.id.b_yes);
        Button b_no = (Button) view.findViewById(R.id.b_no);
        TextView amount = (TextView) view.findViewById(R.id.amount);
        TextView processing_fees = (TextView) view.findViewById(R.id.processing_fee);
        TextView total_amount = (TextView) view.findViewById(R.id.total_amount);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);

        amount.setText("€"+coupon_amt);
        processing_fees.setText("€"+processing_fee);
        total_amount.setText("€"+total);

        b_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(RechargeActivity.this, PayActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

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



}
