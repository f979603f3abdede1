/*
 * Collects card details and an email, turns the card into a Stripe token, then runs a two-step
 * recharge against the server whose base URL the session holds. Control runs from the submit
 * button through empty-field checks to submitCard, whose token callback calls initTransaction; the
 * transaction code that call returns feeds recharge, and recharge's outcome is shown by showAlert.
 * The token and transaction code are kept in fields because later steps read them, so recharge can
 * only run after tokenization and initTransaction have both succeeded. While server calls are in
 * flight, the form is swapped for a progress view and back navigation is blocked through
 * back_allowed. A text watcher keeps the card number as groups of four digits joined by dashes.
 */
package org.linphone.piper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.exception.AuthenticationException;

import es.dmoral.toasty.Toasty;

import org.linphone.R;
import org.linphone.activities.HomeActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PayActivity extends AppCompatActivity {
    String publishablekey="YOUR_STRIPE_PUBLISHABLE_KEY";

    Stripe stripe;
    EditText cardnumber,month,year,cvv,email;
    Button submit;
    /**
     * Stays empty until initTransaction succeeds; showAlert appends it to every message it shows.
     */
    String transaction_code="";
    Integer amount;
    Card card;
    SessionManager session;
    String name;
    ImageView back;
    /**
     * Set by the token callback and read by recharge to send the token id.
     */
    Token stripe_token;
    ProgressBar progressBar;
    RelativeLayout progressView,fullView;
    /**
     * Set to false when initTransaction starts, and back to true on each failure path; the
     * recharge success path leaves it false, so only the dialog's Okay button leaves the screen.
     */
    Boolean back_allowed = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        try {
            stripe = new Stripe(publishablekey);
        } catch (AuthenticationException e) {
            e.printStackTrace();
        }
        session= new SessionManager(this);
        cardnumber=findViewById(R.id.cardNumber);
        month=findViewById(R.id.month);
        year=findViewById(R.id.year);
        cvv=findViewById(R.id.cvv);
        email=findViewById(R.id.email);
        submit=findViewById(R.id.submit);
        back=findViewById(R.id.back);
        progressView=findViewById(R.id.progressView);
        fullView=findViewById(R.id.fullView);
        progressBar=findViewById(R.id.progressBar);
        progressBar.animate();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



        // Reformats the card number after every edit; a valid value such as "1234-5678" is left
        // alone, anything else is rebuilt from its digits.
        cardnumber.addTextChangedListener(new TextWatcher() {

            /** The character placed between groups of digits. */
            private static final char DIVIDER = '-';

            /** Number of digits in each group. */
            private static final int DIVIDER_POSITION = 4;

            /** Every this-many-th symbol of the input is a divider. */
            private static final int DIVIDER_MODULO = DIVIDER_POSITION + 1;

            /** Total digits without dividers. */
            private static final int TOTAL_DIGITS = 16;

            /** Total size of the input including dividers. */
            private static final int TOTAL_SYMBOLS = TOTAL_DIGITS + 3;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // replace fires afterTextChanged again, but the rebuilt string passes the check,
                // so the nested call changes nothing and the recursion stops; typing "12345"
                // becomes "1234-5".
                if (!isInputCorrect(editable, TOTAL_SYMBOLS, DIVIDER_MODULO, DIVIDER)) {
                    editable.replace(0, editable.length(), buildCorrectString(getDigitArray(editable, TOTAL_DIGITS), DIVIDER_POSITION, DIVIDER));
                }
            }

            // Indexes 4, 9 and 14 (where (i + 1) % 5 == 0) must hold the divider, every other
            // index a digit, and the length may not exceed 19; "12345" fails at index 4.
            private boolean isInputCorrect(Editable s, int size, int dividerPosition, char divider) {
                boolean isCorrect = s.length() <= size;
                for (int i = 0; i < s.length(); i++) {
                    if (i > 0 && (i + 1) % dividerPosition == 0) {
                        isCorrect &= divider == s.charAt(i);
                    } else {
                        isCorrect &= Character.isDigit(s.charAt(i));
                    }
                }
                return isCorrect;
            }

            // Here dividerPosition is the group size 4, not the modulo 5 used by the check, so a
            // dash follows digit indexes 3, 7 and 11. The i < length - 1 bound stops one after
            // index 15, so 16 digits give 19 characters with no trailing dash. With 8 digits,
            // "1234-5678-" keeps its trailing dash, which the check accepts.
            private String buildCorrectString(char[] digits, int dividerPosition, char divider) {
                final StringBuilder formatted = new StringBuilder();

                for (int i = 0; i < digits.length; i++) {
                    // Unfilled slots hold the char value 0 and are skipped, so short input does
                    // not produce padding.
                    if (digits[i] != 0) {
                        formatted.append(digits[i]);
                        if ((i > 0) && (i < (digits.length - 1)) && (((i + 1) % dividerPosition) == 0)) {
                            formatted.append(divider);
                        }
                    }
                }

                return formatted.toString();
            }

            // Keeps only the first 16 digits in order, dropping dashes and any other characters;
            // for example, "1234-56a7" gives '1','2','3','4','5','6','7' followed by zero chars.
            private char[] getDigitArray(final Editable s, final int size) {
                char[] digitArray = new char[size];
                int index = 0;
                for (int i = 0; i < s.length() && index < size; i++) {
                    char current = s.charAt(i);
                    if (Character.isDigit(current)) {
                        digitArray[index] = current;
                        index++;
                    }
                }
                return digitArray;
            }
        });

        // Checks card number, month, year and email in that order; the first empty field gets an
        // error toast and submitCard is not called.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cardnumber.getText().toString().isEmpty()) {
                    Toasty.error(PayActivity.this, "Enter Card Number", Toast.LENGTH_SHORT, false).show();
                }

                else if(month.getText().toString().isEmpty()){
                    Toasty.error(PayActivity.this, "Enter Month", Toast.LENGTH_SHORT, false).show();
                }
                else if(year.getText().toString().isEmpty()){
                    Toasty.error(PayActivity.this, "Enter Year", Toast.LENGTH_SHORT, false).show();
                }
                else if(email.getText().toString().isEmpty()){
                    Toasty.error(PayActivity.this, "Enter Email ID", Toast.LENGTH_SHORT, false).show();
                }

                else {
                    submitCard();
                }
            }
        });
    }

    /**
     * Month and year are parsed as integers, and the card number is passed with the dashes the
     * watcher inserted. The progress dialog cannot be cancelled, so the screen stays blocked until
     * one of the token callbacks dismisses it.
     */
    public void submitCard(){
        card = new Card(cardnumber.getText().toString(), Integer.valueOf(month.getText().toString()), Integer.valueOf(year.getText().toString()), cvv.getText().toString());
        card.setCurrency("eur");
        card.setName("Piper");
        card.setAddressZip("");
        final ProgressDialog progressDialog = new ProgressDialog(PayActivity.this);
        progressDialog.setMessage("Validating Card...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        stripe.createToken(
                card,
                publishablekey,
                new TokenCallback() {
                    // The token is stored before initTransaction runs, because recharge reads
                    // stripe_token later.
                    public void onSuccess(Token token) {
                        // Send token to your server
                        progressDialog.dismiss();
                        Log.e("Token Created: ","success");
                        stripe_token=token;
                        initTransaction();
                    }
                    // The form is still visible and back_allowed has not changed yet, so only the
                    // dialog and the toast need handling.
                    public void onError(Exception error) {
                        progressDialog.dismiss();
                        // Show localized error message
                        Log.d("Stripe",error.getLocalizedMessage());
                        Toasty.error(PayActivity.this, ""+error.getLocalizedMessage(), Toast.LENGTH_SHORT, false).show();
                    }
                }
        );
    }



    /**
     * Hides the form and blocks back before the request, then builds Retrofit on the session's
     * base URL while passing the full endpoint path explicitly. The account identifier is the
     * country code joined to the mobile number, so "1" and "5550100" become "15550100".
     */
    public void initTransaction(){
        back_allowed=false;
        fullView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(session.getRecharge_url())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetrofitInterface myInterface = retrofit.create(RetrofitInterface.class);
        Call<ModelClassRecharge> call = myInterface.initTransaction(session.getRecharge_url()+"api/initTransaction", "application/json",session.getCredentials().get("CountryCode")+session.getCredentials().get("MobNumber"),"android",email.getText().toString());
        call.enqueue(new Callback<ModelClassRecharge>() {
            @Override
            public void onResponse(Call<ModelClassRecharge> call, Response<ModelClassRecharge> response) {
                try {
                    // A null body, which Retrofit returns for an unsuccessful HTTP status, throws
                    // inside this try and ends in the catch below with the same error handling.
                    if(response.body().getResult()){
                        // Kept in the field so showAlert can print it after recharge finishes.
                        transaction_code = response.body().getTransaction_code();
                        recharge(response.body().getTransaction_code());

                    }
                    else {
                        Toasty.error(PayActivity.this, "Some error occured. Please try after some time", Toast.LENGTH_SHORT, false).show();
                        fullView.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                        back_allowed=true;

                    }
                }
                catch (Exception E){
                    Toasty.error(PayActivity.this, "Some error occured. Please try after some time", Toast.LENGTH_SHORT, false).show();
                    fullView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    back_allowed=true;
                }
            }

            @Override
            public void onFailure(Call<ModelClassRecharge> call, Throwable t) {
                Toasty.error(PayActivity.this, "Some error occured. Please try after some time", Toast.LENGTH_SHORT, false).show();
                fullView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                back_allowed=true;
            }
        });
    }

    /**
     * Sends the stored token id together with the transaction code from initTransaction; it relies
     * on stripe_token having been set by the token callback.
     */
    public void recharge(String transaction_code){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(session.getRecharge_url())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetrofitInterface myInterface = retrofit.create(RetrofitInterface.class);
        Call<ModelClassRecharge> call = myInterface.recharge(session.getRecharge_url()+"api/rechargePiper", "application/json",session.getCredentials().get("CountryCode")+session.getCredentials().get("MobNumber"),stripe_token.getId(),transaction_code,"android");
        call.enqueue(new Callback<ModelClassRecharge>() {
            @Override
            public void onResponse(Call<ModelClassRecharge> call, Response<ModelClassRecharge> response) {
                try {
                    if(response.body().getResult()){
                        // back_allowed stays false here, so the non-cancellable dialog's Okay
                        // button is the way forward, leading to the home screen.
                        showAlert("Recharge Completed Successfully","success");
                        fullView.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                    }
                    else {
                        // The server's own message is shown and the form is restored, so the user
                        // stays on this screen.
                        showAlert(response.body().getMessage(),"failure");
                        fullView.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                        back_allowed=true;
                    }
                }
                catch (Exception E){
                    Toasty.error(PayActivity.this, "Some error occured. Please try after some time", Toast.LENGTH_SHORT, false).show();
                    fullView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    back_allowed=true;
                }
            }

            @Override
            public void onFailure(Call<ModelClassRecharge> call, Throwable t) {
                Toasty.error(PayActivity.this, "Some error occured. Please try after some time", Toast.LENGTH_SHORT, false).show();
                fullView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                back_allowed=true;
            }
        });
    }



    /**
     * While back_allowed is false, presses are ignored; the back image also routes here, so it is
     * blocked too.
     */
    @Override
    public void onBackPressed() {
        if(back_allowed){
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Shows the message plus the transaction code in a custom layout with one Okay button; the
     * second button is hidden and the dialog cannot be cancelled.
     */
    public void showAlert(String message, final String type){
        LayoutInflater li = LayoutInflater.from(this);
        View alertLayout = li.inflate(R.layout.alert_dialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(alertLayout);
        Button ok = alertLayout.findViewById(R.id.b_yes);
        Button cancel = alertLayout.findViewById(R.id.b_no);
        TextView text=alertLayout.findViewById(R.id.content);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        text.setText(message+"\nTransaction ID: "+transaction_code);
        ok.setText("Okay");
        cancel.setVisibility(View.GONE);
        ok.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // "failure" only closes the dialog; "success" also opens HomeActivity and
                        // finishes this one; any other type leaves the dialog open.
                        if(type.equals("failure")){
                            alertDialog.dismiss();
                        }
                        else if (type.equals("success")){
                            alertDialog.dismiss();
                            Intent i = new Intent(PayActivity.this, HomeActivity.class);
                            startActivity(i);
                            finish();
                        }

                    }
                }
        );
        alertDialog.show();
    }
}
