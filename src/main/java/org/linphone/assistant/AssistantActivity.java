package org.linphone.assistant;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.linphone.LinphoneManager;
import org.linphone.activities.HomeActivity;
import org.linphone.core.AccountCreator;
import org.linphone.core.Core;

/** Base of the sign-in screens: an account creator on the engine and the step that registers it. */
public abstract class AssistantActivity extends AppCompatActivity {
    protected AccountCreator mAccountCreator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Core core = LinphoneManager.getCore();
        if (core != null) {
            mAccountCreator = core.createAccountCreator(null);
        }
    }

    /** Makes the creator's proxy config the default one, which starts its registration. */
    public void createProxyConfigAndLeaveAssistant() {
        LinphoneManager.getCore().setDefaultProxyConfig(mAccountCreator.createProxyConfig());
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
