/*
 * Tracks the engine's first call while the screen is in front: onResume binds to it, adds the
 * listener and checks the current state, and onPause removes the listener. Every state, whether
 * read at resume or delivered by the listener, goes through follow, which either hands off to the
 * answered-call screen or closes.
 */
package org.linphone.call;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.linphone.LinphoneManager;
import org.linphone.R;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;

/** Shows the number being called with a hang-up; opens CallActivity once the call is answered. */
public class CallOutgoingActivity extends AppCompatActivity {
    Call mCall;
    private final CoreListenerStub mListener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            if (call == mCall) {
                follow(state);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call);
        findViewById(R.id.hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCall != null) {
                    mCall.terminate();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Core core = LinphoneManager.getCore();
        if (core == null || core.getCalls().length == 0) {
            finish();
            return;
        }
        // Read again on every resume, so the screen follows whichever call is first at that
        // moment.
        mCall = core.getCalls()[0];
        ((TextView) findViewById(R.id.number)).setText(mCall.getRemoteAddress().getUsername());
        core.addListener(mListener);
        // Checking the state now covers a change that happened while the screen was paused and not
        // listening.
        follow(mCall.getState());
    }

    @Override
    protected void onPause() {
        Core core = LinphoneManager.getCore();
        if (core != null) {
            core.removeListener(mListener);
        }
        super.onPause();
    }

    private void follow(Call.State state) {
        // Either state counts as answered; the screen finishes so Back from the call does not
        // return here.
        if (state == Call.State.Connected || state == Call.State.StreamsRunning) {
            startActivity(new Intent(this, CallActivity.class));
            finish();
        } else if (state == Call.State.End || state == Call.State.Released || state == Call.State.Error) {
            finish();
        }
    }
}
