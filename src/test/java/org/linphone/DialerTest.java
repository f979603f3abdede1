/*
 * Drives DialerActivity through Robolectric against the back end set up by AppTestSupport. The
 * tests cover keypad and clipboard editing, placing, answering, timing and summing up a call, the
 * empty-field and offline cases, the balance display, and back and logout. Most tests run signIn,
 * startEngine and registerSip in that order before building the dialer. They then click views and
 * check the number field, the core's calls and logs, session values, both history tables and the
 * activities started.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.activities.MainActivity;
import org.linphone.call.CallActivity;
import org.linphone.call.CallOutgoingActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.piper.CallHistory;
import org.linphone.piper.DatabaseHandler;
import org.linphone.piper.DatabaseHandlerHistoryDetails;
import org.linphone.piper.DialerActivity;
import org.linphone.piper.LoginActivity;
import org.linphone.views.AddressText;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DialerTest extends AppTestSupport {

    /**
     * setup runs create, start, post-create, resume and visible in one go; a null intent leaves
     * the activity with no extras.
     */
    private ActivityController<DialerActivity> dialer(Intent intent) {
        return Robolectric.buildActivity(DialerActivity.class, intent).setup();
    }

    private static String field(DialerActivity d) {
        return ((AddressText) d.findViewById(R.id.address)).getText().toString();
    }

    private static String text(android.app.Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void keypadEraseAndClipboardEditTheField() {
        signIn("91", "9876543210");
        DialerActivity d = dialer(null).get();
        AddressText address = d.findViewById(R.id.address);
        d.findViewById(R.id.Digit1).performClick();
        d.findViewById(R.id.Digit2).performClick();
        // Puts the cursor between "1" and "2", so the next keys insert there. "*" gives "1*2",
        // then a long press on the 00 key inserts "+" at the cursor, giving "1*+2".
        address.setSelection(1);
        d.findViewById(R.id.DigitStar).performClick();
        d.findViewById(R.id.Digit00).performLongClick();
        assertEquals("1*+2", field(d));
        // The cursor now sits after "+", so erase removes it and "1*2" is left.
        d.findViewById(R.id.erase).performClick();
        assertEquals("1*2", field(d));
        d.onContextItemSelected(new RoboMenuItem(R.id.copy));
        ClipboardManager clipboard = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1*2", clipboard.getText().toString());
        d.findViewById(R.id.erase).performLongClick();
        assertEquals("", field(d));
        // The paste trims surrounding blanks, so "  555 " becomes "555", and "#" then lands at the
        // cursor after it.
        clipboard.setText("  555 ");
        d.onContextItemSelected(new RoboMenuItem(R.id.paste));
        d.findViewById(R.id.DigitHash).performClick();
        assertEquals("555#", field(d));
    }

    @Test
    public void callIsPlacedAnsweredTimedAndSummed() {
        signIn("91", "9876543210");
        startEngine();
        registerSip();
        addContact("Alice", "5551234567");
        ActivityController<DialerActivity> controller = dialer(null);
        DialerActivity d = controller.get();
        assertEquals("Online", text(d, R.id.status));
        ((AddressText) d.findViewById(R.id.address)).setText("5551234567");
        d.findViewById(R.id.call).performClick();
        assertEquals("Alice", session.getCallDetails().get("CallName"));
        Core core = LinphoneManager.getCore();
        // The remote address joins the dialed digits with the host that storeSettings cut out of
        // the back end's base URL.
        assertEquals("sip:5551234567@127.0.0.1", core.getCalls()[0].getRemoteAddress().asString());

        // idle runs the posted start of the outgoing-call screen, which the test then builds by
        // hand from the captured intent.
        idle();
        Intent outgoing = shadowOf(app).getNextStartedActivity();
        assertEquals(CallOutgoingActivity.class.getName(), outgoing.getComponent().getClassName());
        CallOutgoingActivity out = Robolectric.buildActivity(CallOutgoingActivity.class, outgoing).setup().get();
        assertEquals("5551234567", text(out, R.id.number));
        // Two seconds of looper time are enough for the call to reach StreamsRunning; the outgoing
        // screen then starts CallActivity and finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Call.State.StreamsRunning, core.getCalls()[0].getState());
        Intent answered = shadowOf(out).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), answered.getComponent().getClassName());
        assertTrue(out.isFinishing());

        CallActivity call = Robolectric.buildActivity(CallActivity.class, answered).setup().get();
        // 65.5 seconds of looper time put the timer at 01:04 or 01:05, depending on where the
        // second ticks fall. The expected text is built from the logged seconds: 65 gives "01:0" +
        // 5 = "01:05".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65500));
        assertTrue(text(call, R.id.time).matches("01:0[45]"));
        call.findViewById(R.id.hang_up).performClick();
        idle();
        assertTrue(call.isFinishing());
        assertEquals(0, core.getCalls().length);
        int seconds = core.getCallLogs()[0].getDuration();
        assertTrue(seconds == 65 || seconds == 66);
        String duration = "01:0" + (seconds - 60);
        assertEquals(duration, session.getLast_call_duration());
        // A "1" under "flag" in "alertpref" marks a call summary still to be shown.
        assertEquals("1", app.getSharedPreferences("alertpref", 0).getString("flag", ""));

        // Pausing and resuming the dialer shows the summary dialog. Its balance arrives from the
        // back end later, hence waitFor, and afterwards the flag reads "0".
        controller.pause().resume();
        AlertDialog summary = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(duration, ((TextView) summary.findViewById(R.id.time)).getText().toString());
        assertEquals("Alice", ((TextView) summary.findViewById(R.id.ph_number)).getText().toString());
        waitFor(() -> "\u20AC 12.34".equals(((TextView) summary.findViewById(R.id.balance)).getText().toString()));
        assertEquals("0", app.getSharedPreferences("alertpref", 0).getString("flag", ""));
        // The call was written to both history tables, each with a duration text that starts with
        // the summary's minutes and seconds.
        assertTrue(new DatabaseHandler(app).GET_History().get(0).getDuration().startsWith(duration));
        assertTrue(new DatabaseHandlerHistoryDetails(app).GET_History("Alice", "5551234567").get(0).getDuration().startsWith(duration));
    }

    @Test
    public void summaryNamesAnUnknownNumberByItsAddress() {
        signIn("91", "9876543210");
        startEngine();
        registerSip();
        ActivityController<DialerActivity> controller = dialer(null);
        ((AddressText) controller.get().findViewById(R.id.address)).setText("442079460000");
        controller.get().findViewById(R.id.call).performClick();
        assertEquals("Unknown", session.getCallDetails().get("CallName"));
        LinphoneManager.getCore().getCalls()[0].terminate();
        session.setLast_call_duration("00:00");
        app.getSharedPreferences("alertpref", 0).edit().putString("flag", "1").commit();
        idle();
        controller.pause().resume();
        AlertDialog summary = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("442079460000", ((TextView) summary.findViewById(R.id.ph_number)).getText().toString());
    }

    @Test
    public void callSummaryWaitsForTheEngineAfterARestart() {
        signIn("91", "9876543210");
        app.getSharedPreferences("alertpref", 0).edit().putString("flag", "1").commit();
        // With the flag set but no engine service started, opening the dialer leaves the flag at
        // "1", so the summary stays pending.
        dialer(null);
        assertEquals("1", app.getSharedPreferences("alertpref", 0).getString("flag", ""));
    }

    @Test
    public void wifiOnlyDeviceCalls() {
        signIn("91", "9876543210");
        startEngine();
        registerSip();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile network info is removed and only Wi-Fi reports connected; the call must still be
        // placed.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DialerActivity d = dialer(new Intent(app, DialerActivity.class).putExtra("number", "447700900123")).get();
        d.findViewById(R.id.call).performClick();
        assertEquals(1, LinphoneManager.getCore().getCalls().length);
    }

    @Test
    public void emptyFieldTakesTheLastNumberAndOfflineCallsNothing() {
        signIn("91", "9876543210");
        startEngine();
        registerSip();
        new DatabaseHandler(app).Add_History(new CallHistory("Bob", "1000", "447700900123", "nil"));
        new DatabaseHandler(app).Add_History(new CallHistory("Carol", "2000", "15550001111", "nil"));
        DialerActivity d = dialer(null).get();
        // With an empty field, the first tap only fills in the number of the later history row,
        // Carol's, and places no call.
        d.findViewById(R.id.call).performClick();
        assertEquals("15550001111", field(d));
        assertEquals(0, LinphoneManager.getCore().getCalls().length);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With both network types disconnected, the tap shows the no-internet dialog, places
        // nothing and adds no history row.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    NetworkInfo.State.DISCONNECTED));
        }
        d.findViewById(R.id.call).performClick();
        assertEquals("No internet connection!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, LinphoneManager.getCore().getCalls().length);
        assertEquals(2, new DatabaseHandler(app).GET_History().size());
    }

    @Test
    public void balanceIsCutToTwoDecimalsAndAnErrorKeepsIt() {
        signIn("91", "9876543210");
        DialerActivity d = dialer(null).get();
        // The back end's balance for this subscriber shows with a euro sign and is also stored in
        // the session as "12.34".
        waitFor(() -> "\u20AC 12.34".equals(text(d, R.id.balance)));
        assertEquals("12.34", session.getBalanceValue());

        // An unknown subscriber id makes the balance request fail, and the stored "7.00" must stay
        // on screen. The sleep between the two idle calls gives the reply time to arrive.
        session.saveCredentials("OTT-unknown", "x", "0", "91", "1", "false");
        session.saveBalanceValue("7.00");
        DialerActivity other = dialer(null).get();
        idle();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle();
        assertEquals("\u20AC 7.00", text(other, R.id.balance));
    }

    @Test
    public void numberExtraFillsTheFieldAndARunningCallReopensItsScreen() {
        signIn("91", "9876543210");
        startEngine();
        registerSip();
        DialerActivity d = dialer(new Intent(app, DialerActivity.class).putExtra("number", "447700900123")).get();
        assertEquals("447700900123", field(d));
        d.findViewById(R.id.call).performClick();
        // After three seconds of looper time the call is running, so a newly opened dialer must
        // start CallActivity at once. Earlier starts are cleared so only that one is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(app).clearNextStartedActivities();
        dialer(null);
        assertEquals(CallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheAccountAndBackAsksToExit() {
        signIn("91", "9876543210");
        startEngine();
        registerSip();
        DialerActivity d = dialer(null).get();
        // Back asks whether to exit, and "no" only dismisses the dialog.
        d.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.b_no).performClick();
        assertTrue(!dialog.isShowing());

        d.findViewById(R.id.logout).performClick();
        AlertDialog logout = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to logout?", ((TextView) logout.findViewById(R.id.content)).getText().toString());
        // "yes" ends the process through System.exit, which assertExits turns into an exception.
        // Before that, the core has lost its proxy configs and auth infos, the session its SIP
        // flag and mobile number, and the engine service has been stopped.
        assertExits(() -> logout.findViewById(R.id.b_yes).performClick());
        Core core = LinphoneManager.getCore();
        assertNull(core.getDefaultProxyConfig());
        assertEquals(0, core.getProxyConfigList().length);
        assertEquals(0, core.getAuthInfoList().length);
        assertEquals("false", session.getCredentials().get("SipRegister"));
        assertEquals("", session.getCredentials().get("MobNumber"));
        assertEquals(LinphoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        shadowOf(app).clearNextStartedActivities();
        // With the mobile number cleared, a fresh MainActivity starts LoginActivity; waitFor runs
        // the looper until it finishes.
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(start::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
