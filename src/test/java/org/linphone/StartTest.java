/*
 * Checks start-up from MainActivity to the first real screen. MainActivity asks for
 * LinphoneService, the test starts the engine, and once MainActivity finishes, the intent it
 * started shows where the app went. Stored credentials lead to HomeActivity and none lead to
 * LoginActivity. Settings loaded from the backend fill in the login and base URLs, and previously
 * stored values survive when loading fails.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.activities.HomeActivity;
import org.linphone.activities.MainActivity;
import org.linphone.piper.LoginActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start: settings, engine, then the first screen. Also the README's run of the app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    private Intent start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The engine is started only after MainActivity has asked for the service. MainActivity is
        // then awaited until it finishes.
        waitFor(() -> shadowOf(app).getNextStartedService() != null);
        startEngine();
        waitFor(main::isFinishing);
        // The first activity MainActivity started is taken as the next screen.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void loadsSettingsAndOpensLoginWithoutCredentials() {
        Intent next = start();
        System.out.println("Start: settings stored, login_url=" + session.getLogin_url() + ", sip=" + session.getsipData());
        // The stored login URL is the base URL with a trailing slash, while the baseurl entry
        // holds it without one.
        assertEquals(backend.baseUrl() + "/", session.getLogin_url());
        assertEquals(backend.baseUrl(), session.getbaseurl().get("baseurl"));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        System.out.println("Screen: LoginActivity, button '" + ((android.widget.Button) login.findViewById(R.id.proceed)).getText() + "'");
    }

    @Test
    public void opensHomeWithStoredCredentials() {
        // These are the same credentials signIn stores for 919876543210, with SipRegister set to
        // "false".
        session.saveCredentials("OTT919876543210", "s3cret-1", "0", "91", "9876543210", "false");
        assertEquals(HomeActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void keepsStoredSettingsWhenTheyCannotBeLoaded() {
        session.setLogin_url("http://kept/");
        // With the backend stopped, loading the settings fails: a toast reports it, the login URL
        // set above is kept, and start-up still reaches login.
        backend.stop();
        Intent next = start();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not load the settings"));
        assertEquals("http://kept/", session.getLogin_url());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
