/*
 * Runs a fixed start-up chain: one GET for settings, then starting the service, then a background
 * poll for its readiness, then a single hand-off on the main thread. The settings reply and its
 * failure both lead to startService, so the app goes on with whatever the session already holds
 * when the request or the parsing fails. onServiceReady ends the chain and picks the next screen.
 */
package org.linphone.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneService;
import org.linphone.piper.LoginActivity;
import org.linphone.piper.SessionManager;
import org.linphone.utils.ServiceWaitThreadListener;

/**
 * The start: loads the dialer settings into the session, starts LinphoneService and, once it is
 * ready, opens HomeActivity when sign-in has stored the number and LoginActivity when not (a logout
 * clears the number).
 */
public class MainActivity extends Activity implements ServiceWaitThreadListener {
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, session.getBase_url() + "/api/settings", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            saveSettings(response);
                        } catch (JSONException e) {
                            settingsFailed();
                        }
                        // Runs whether or not parsing threw, so a reply missing a key still
                        // continues start-up.
                        startService();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        settingsFailed();
                        startService();
                    }
                });
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * getString and getInt throw on a missing or mistyped key, and the setters called before the
     * failing key have already saved their values.
     */
    private void saveSettings(JSONObject s) throws JSONException {
        session.setLogin_url(s.getString("login_url"));
        session.setSwitch_url(s.getString("switch_url"));
        session.setRecharge_url(s.getString("recharge_url"));
        session.setSwitch_ip(s.getString("switch_ip"));
        session.SaveSwitchData(s.getInt("switchversion"), s.getInt("switchport"), s.getString("switchip"),
                s.getString("switchid"), s.getString("baseurl"));
        session.SaveSipData(s.getString("sipip"), s.getString("sipport"), s.getString("siptype"));
    }

    private void settingsFailed() {
        Toast.makeText(this, "Could not load the settings, using the stored ones", Toast.LENGTH_LONG).show();
    }

    private void startService() {
        // Skipped when the service already runs, for example on a relaunch while it is alive; the
        // poll below then ends at once.
        if (!LinphoneService.isReady()) {
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
        }
        // Bound to the main looper so onServiceReady, which starts an activity, runs on the UI
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!LinphoneService.isReady()) {
                    try {
                        // Checks every 30 ms; an interrupt ends the thread without ever calling
                        // onServiceReady.
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onServiceReady();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onServiceReady() {
        boolean signedIn = !session.getCredentials().get(SessionManager.MobNumber).isEmpty();
        startActivity(new Intent(this, signedIn ? HomeActivity.class : LoginActivity.class));
        // Finishing removes this start screen from the back stack, so Back from the next screen
        // does not return here.
        finish();
    }
}
