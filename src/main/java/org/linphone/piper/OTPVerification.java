/*
 * Collects one code from the user and hands it back through setResult, so the caller must start
 * this screen for a result. The title and prompt come from the extras: a "from" value of "signup"
 * picks the sign-up title, and the number line joins "ccode" and "mobnum" after a plus sign.
 */
package org.linphone.piper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.linphone.R;

/**
 * Takes the OTP sent to the number in the "ccode" and "mobnum" extras and returns it as
 * "otp_value" with RESULT_OK. An empty OTP is refused.
 */
public class OTPVerification extends Activity {
    EditText otp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        setTitle("signup".equals(getIntent().getStringExtra("from")) ? "Sign up" : "Verify number");
        ((TextView) findViewById(R.id.number)).setText("Enter the OTP sent to +" + getIntent().getStringExtra("ccode")
                + " " + getIntent().getStringExtra("mobnum"));
        otp = findViewById(R.id.otp);
        Button submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a code of only spaces counts as empty.
                String value = otp.getText().toString().trim();
                if (value.isEmpty()) {
                    otp.setError("Enter OTP");
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("otp_value", value));
                    finish();
                }
            }
        });
    }
}
