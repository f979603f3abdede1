/*
 * Tests the SIP side: LinphoneService creating and tearing down the core, and TestActivity. With
 * the hide extra, TestActivity registers the account that signIn stored and goes on to
 * HomeActivity; without it, it shows a recharge form. Most tests sign in, then start the engine,
 * then build the screen, because the screen reads the stored credentials and configures the
 * running core. idle() is run after steps whose effects arrive later, before the assertions. Other
 * tests cover the exit dialog on back, the promo tunnel case and having no network.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.activities.HomeActivity;
import org.linphone.assistant.TestActivity;
import org.linphone.core.Core;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.core.TransportType;
import org.linphone.piper.ExitActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class SipTest extends AppTestSupport {

    /**
     * The extra is added only when hide is true, so recharge mode has no hide extra at all.
     */
    private TestActivity signInScreen(boolean hide) {
        Intent intent = new Intent(app, TestActivity.class);
        if (hide) {
            intent.putExtra("hide", true);
        }
        TestActivity activity = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        // idle lets work set off by setup, such as registration state changes, settle before the
        // caller inspects the core.
        idle();
        return activity;
    }

    @Test
    public void serviceCreatesAndDestroysTheEngine() {
        startEngine();
        assertTrue(LinphoneService.isReady());
        assertNotNull(LinphoneManager.getCore());
        service.destroy();
        service = null;
        // Once the service is destroyed, it reports not ready and the static core and call manager
        // accessors both return null.
        assertFalse(LinphoneService.isReady());
        assertNull(LinphoneManager.getCore());
        assertNull(LinphoneManager.getCallManager());
    }

    @Test
    public void hiddenSignInRegistersTheStoredAccount() {
        signIn("91", "9876543210");
        startEngine();
        TestActivity activity = signInScreen(true);
        Core core = LinphoneManager.getCore();
        ProxyConfig cfg = core.getDefaultProxyConfig();
        assertEquals("sip:OTT919876543210@127.0.0.1", cfg.getIdentityAddress().asString());
        assertEquals(TransportType.Udp, cfg.getTransport());
        assertEquals(RegistrationState.Ok, cfg.getState());
        // The stored password is the first auth info entry on the core.
        assertEquals("s3cret-1", core.getAuthInfoList()[0].getPassword());
        assertEquals(app.getString(R.string.default_stun), core.getStunServer());
        assertTrue(core.iceEnabled());
        // A successful registration is also written to the session, as the string "true".
        assertEquals("true", session.getCredentials().get("SipRegister"));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After registering, the hidden screen opens HomeActivity and finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sipTypePicksTheTransport() {
        signIn("91", "9876543210");
        startEngine();
        // SIP type "1" selects TCP and type "2" selects TLS. Each call builds a fresh
        // TestActivity, so the new settings are applied to the same running core.
        session.SaveSipData("127.0.0.1", "5060", "1");
        signInScreen(true);
        assertEquals(TransportType.Tcp, LinphoneManager.getCore().getDefaultProxyConfig().getTransport());
        session.SaveSipData("127.0.0.1", "5061", "2");
        signInScreen(true);
        assertEquals(TransportType.Tls, LinphoneManager.getCore().getDefaultProxyConfig().getTransport());
    }

    @Test
    public void unregisteringClearsTheSessionStatus() {
        signIn("91", "9876543210");
        startEngine();
        // This builds the same hidden-mode screen as signInScreen(true).
        TestActivity activity = Robolectric.buildActivity(TestActivity.class, new Intent(app, TestActivity.class).putExtra("hide", true)).setup().get();
        idle();
        // Removing the proxy config makes the core unregister, and that is what sets SipRegister
        // to "false".
        LinphoneManager.getCore().clearProxyConfig();
        idle();
        assertEquals("false", session.getCredentials().get("SipRegister"));
    }

    /**
     * The latest alert dialog is the one that onBackPressed just showed.
     */
    private AlertDialog pressBack(TestActivity activity) {
        activity.onBackPressed();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void backInHiddenModeAsksBeforeExiting() {
        signIn("91", "9876543210");
        startEngine();
        TestActivity activity = signInScreen(true);
        AlertDialog dialog = pressBack(activity);
        assertEquals("Do you want to exit?", shadowOf(dialog).getTitle().toString());
        // The negative button only dismisses the dialog: the service keeps running, so no stopped
        // service is recorded.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStoppedService());

        // A second back press, confirmed with the positive button, stops LinphoneService and
        // starts ExitActivity.
        pressBack(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LinphoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent exit = shadowOf(activity).getNextStartedActivity();
        // Other activities may have been started before ExitActivity, so the queue is drained
        // until it appears. exit ends as null if it never does, and the next assertion then fails.
        while (exit != null && !exit.getComponent().getClassName().equals(ExitActivity.class.getName())) {
            exit = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(exit);
        // ExitActivity is already finishing after create alone.
        assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).create().get().isFinishing());
    }

    @Test
    public void rechargeModeShowsTheVoucherFormAndBackGoesHome() {
        // Recharge mode needs no sign-in or engine.
        TestActivity activity = signInScreen(false);
        assertEquals("Recharge", ((TextView) activity.findViewById(R.id.heading)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.voucher).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.register).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.welcome).getVisibility());
        // Recharge mode must not leave a progress dialog showing.
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Back from recharge mode opens HomeActivity with from set to reg.
        assertEquals("reg", home.getStringExtra("from"));
    }

    @Test
    public void rechargeModeWithThePromoTunnelShowsRegistrationInProgress() {
        // With this tunnel data and promo code stored, back shows a message dialog instead of
        // starting an activity.
        session.SaveTunnelData(1, 443, "", 524541);
        session.SavePromocode("GA1200");
        TestActivity activity = signInScreen(false);
        activity.onBackPressed();
        assertEquals("Registration in progress", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noConnectionSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile and Wi-Fi are both reported as disconnected, so neither network type is
        // available.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    NetworkInfo.State.DISCONNECTED));
        }
        signIn("91", "9876543210");
        startEngine();
        TestActivity activity = signInScreen(true);
        AlertDialog dialog = null;
        // Several alerts can be shown. The loop keeps the last one titled No Internet!, and dialog
        // stays null if there is none.
        for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "No Internet!".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                dialog = (AlertDialog) d;
            }
        }
        assertNotNull(dialog);
        // Confirming the dialog leaves the screen with a message telling the user to try again
        // once online.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Please try after getting internet!", ((TextView) activity.findViewById(R.id.welcome)).getText().toString());
    }
}
