/*
 * Encrypts the trimmed text from the input field with AES in CBC mode with PKCS5 padding and shows
 * the result as Base64. The second button decrypts a fixed Base64 literal. Each handler calls one
 * of the two cipher methods and puts the returned string in its TextView. On any exception the
 * handler shows the message in a Toast and logs it. The two methods share no state; each builds
 * its key and IV from string literals on every call.
 */
package org.linphone.piper;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.linphone.R;

public class AESTestActivity extends AppCompatActivity {
    TextView encrypted,decrypted;
    EditText input;
    Button encrypt,decrypt;
    AESEncyption aesEncyption = new AESEncyption();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_s_test);

        encrypted = (TextView)findViewById(R.id.encrypted);
        decrypted = (TextView)findViewById(R.id.decrypted);
        input = (EditText)findViewById(R.id.input);
        encrypt  = (Button)findViewById(R.id.encrypt);
        decrypt  = (Button)findViewById(R.id.decrypt);

        encrypt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Trimming means leading or trailing spaces in the field never reach the
                    // cipher.
                    encrypted.setText(AESTestActivity.this.encrypt(input.getText().toString().trim()));
                    Log.e("encrypteddata: ",encrypted.getText().toString());
                } catch (Exception e) {
                    Toast.makeText(AESTestActivity.this, "encryptionerror: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    Log.e("encryptionerror: ",e.getMessage());
                }
            }
        });

        decrypt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Decrypts this constant, not the input field or the text shown in the
                    // encrypted view.
                    decrypted.setText(decrypt("1zKG8ldcGPgqNW3aPhe6EsMG8qa673DAPLUpzJvuLbE="));
                } catch (Exception e) {
                    Toast.makeText(AESTestActivity.this, "decryptionerror: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    Log.e("decryptionerror: ",e.getMessage());
                }
            }
        });

    }




    public String encrypt(String value) throws Exception {
        String initialVector = "2912429124291240";
        String password = "YOUR_AES_KEY_16B";

        // The key bytes are the UTF-8 bytes of the password string, so that string must encode to
        // 16, 24 or 32 bytes or cipher.init throws.
        SecretKeySpec skeySpec = new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Only the first getBlockSize() bytes of the IV string are used, which is 16 for AES; a
        // shorter string makes the spec constructor throw.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(initialVector.getBytes(StandardCharsets.UTF_8),0, cipher.getBlockSize()));

        byte[] encrypted = cipher.doFinal(value.getBytes());
        // Base64.DEFAULT breaks lines, so the returned string ends with a newline.
        return Base64.encodeToString(encrypted,Base64.DEFAULT);
    }



    public String decrypt(String value) throws Exception {
        // Malformed Base64 makes decode throw IllegalArgumentException, which reaches the caller's
        // catch block.
        byte[] message = Base64.decode(value, Base64.DEFAULT);
        String initialVector = "2912429124291240";
        String password = "YOUR_AES_DECRYPTION_KEY_32_BYTES";


        SecretKeySpec keySpec = new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(initialVector.getBytes(StandardCharsets.UTF_8),0, cipher.getBlockSize()));
        // doFinal removes the PKCS5 padding and throws BadPaddingException when the key or IV
        // differ from those used to encrypt.
        byte[] decrypted=cipher.doFinal(message);
        String result=new String(decrypted,StandardCharsets.UTF_8);
        return result;
    }
}
