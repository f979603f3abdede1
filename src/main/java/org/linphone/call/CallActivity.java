/*
 * Binds to the first call the engine holds and refreshes its duration once a second through a
 * runnable that reposts itself on the main handler. It listens for that call's end or error.
 * onDestroy undoes both the tick and the listener. ended also stops the tick before saving, so the
 * stored duration is the final value.
 */
package org.linphone.call;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.linphone.LinphoneManager;
import org.linphone.R;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.piper.SessionManager;

/**
 * The answered call: a running timer and a hang-up. When the call ends it stores the duration and
 * raises the "alertpref" flag so the dialer shows the call summary.
 */
public class CallActivity extends AppCompatActivity {
    Call mCall;
    TextView mTimer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mTimer.setText(format(mCall.getDuration()));
            // Reposts itself every second; removeCallbacks in ended and onDestroy are the only
            // places that stop it.
            mHandler.postDelayed(this, 1000);
        }
    };
    private final CoreListenerStub mListener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            // Compared by reference, so state changes of any other call are ignored.
            if (call == mCall && (state == Call.State.End || state == Call.State.Error)) {
                ended();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call);
        mTimer = findViewById(R.id.time);
        findViewById(R.id.hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCall != null) {
                    mCall.terminate();
                }
            }
        });
        Core core = LinphoneManager.getCore();
        // With no engine or no call there is nothing to show, so the screen closes before any
        // listener is added.
        if (core == null || core.getCalls().length == 0) {
            finish();
            return;
        }
        mCall = core.getCalls()[0];
        ((TextView) findViewById(R.id.number)).setText(mCall.getRemoteAddress().getUsername());
        core.addListener(mListener);
        // Running the tick directly shows the current duration at once instead of after the first
        // second.
        mTick.run();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mTick);
        Core core = LinphoneManager.getCore();
        if (core != null) {
            core.removeListener(mListener);
        }
        super.onDestroy();
    }

    private void ended() {
        mHandler.removeCallbacks(mTick);
        new SessionManager(this).setLast_call_duration(format(mCall.getDuration()));
        // Written with apply, so the flag is saved in the background while the screen finishes.
        SharedPreferences.Editor editor = getSharedPreferences("alertpref", MODE_PRIVATE).edit();
        editor.putString("flag", "1");
        editor.apply();
        finish();
    }

    /** mm:ss, or hh:mm:ss from an hour on, as the call timer test screen shows it. */
    static String format(int seconds) {
        // Example: 125 seconds gives 02:05; 3725 seconds gives hours 1, minutes 2 and seconds 5,
        // so 01:02:05.
        int hours = seconds / 3600;
        String time = String.format("%02d:%02d", (seconds % 3600) / 60, seconds % 60);
        return hours == 0 ? time : String.format("%02d:", hours) + time;
    }
}
