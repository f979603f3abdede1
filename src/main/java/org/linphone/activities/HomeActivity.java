/*
 * Sets up the landing screen on creation. It refreshes the contacts cache and asks for contacts
 * permission if that is missing. It sends the user to sign-in when the engine has no default proxy
 * config, and binds each button to its screen through open. The balance label is refreshed from
 * the session on every resume. Granting the permission rewrites the contacts cache a second time.
 */
package org.linphone.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.linphone.LinphoneManager;
import org.linphone.R;
import org.linphone.assistant.TestActivity;
import org.linphone.contacts.ContactsManager;
import org.linphone.core.Core;
import org.linphone.piper.ChangePinActivity;
import org.linphone.piper.ContactActivity;
import org.linphone.piper.ContactFragment;
import org.linphone.piper.DialerActivity;
import org.linphone.piper.HistoryActivity;
import org.linphone.piper.HistoryFragmentNew;
import org.linphone.piper.RateActivity;
import org.linphone.piper.RechargeActivity;
import org.linphone.piper.SessionManager;
import org.linphone.piper.TransferActivity;

/**
 * The landing screen: the balance, the ways to the other screens, the recent calls and the
 * contacts. It signs in to SIP first when the engine has no account.
 */
public class HomeActivity extends AppCompatActivity {
    /**
     * Request code that matches the permission reply to this contacts request.
     */
    private static final int CONTACTS_PERMISSION = 11;
    SessionManager session;
    TextView balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        session = new SessionManager(this);
        balance = findViewById(R.id.balance);
        // The contact screens read the cache, so it is written before any of them opens.
        ContactsManager.getInstance().cacheContacts();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_CONTACTS}, CONTACTS_PERMISSION);
        }
        Core core = LinphoneManager.getCore();
        // With no engine yet, the sign-in screen is not opened; only an engine without a default
        // proxy config sends the user there.
        if (core != null && core.getDefaultProxyConfig() == null) {
            startActivity(new Intent(this, TestActivity.class).putExtra("hide", true));
        }
        open(R.id.b_dialer, new Intent(this, DialerActivity.class));
        open(R.id.b_history, new Intent(this, HistoryActivity.class));
        open(R.id.b_rates, new Intent(this, RateActivity.class));
        open(R.id.b_contacts, new Intent(this, ContactActivity.class));
        open(R.id.b_recharge, new Intent(this, RechargeActivity.class));
        // Null stands for the transfer screen, whose intent is built at click time so it carries
        // the balance current then.
        open(R.id.b_transfer, null);
        open(R.id.b_change_pin, new Intent(this, ChangePinActivity.class));
        getFragmentManager().beginTransaction()
                .replace(R.id.history_fragment, new HistoryFragmentNew())
                .replace(R.id.contacts_fragment, new ContactFragment())
                .commit();
    }

    /**
     * The same intent object is reused on every click, so an extra put on it replaces the one from
     * the previous click.
     */
    private void open(final int button, final Intent intent) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialer shows the number last tapped in the home screen's lists.
                if (button == R.id.b_dialer) {
                    // Reads the stored number on each click, so the dialer gets the latest tap
                    // rather than the value at creation.
                    intent.putExtra("number", session.getSelectedNumber().get(SessionManager.SelectedNumber));
                }
                // The transfer screen checks the amount against the balance it is handed.
                startActivity(intent != null ? intent : new Intent(HomeActivity.this, TransferActivity.class)
                        .putExtra("balance", session.getBalanceValue().isEmpty() ? "0" : session.getBalanceValue()));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so a value saved in the session while another screen was open shows
        // on return.
        balance.setText("\u20AC " + session.getBalanceValue());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the contacts request rebuilds the cache; it runs whether or not access was granted,
        // and without access it writes an empty list.
        if (requestCode == CONTACTS_PERMISSION) {
            ContactsManager.getInstance().cacheContacts();
        }
    }
}
