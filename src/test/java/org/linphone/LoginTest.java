/*
 * Drives the phone-number login through Robolectric. LoginActivity is built, a country code and a
 * number are entered, and Proceed is clicked. The test then takes the intent that opens
 * OTPVerification, hands that screen's result back to the login activity, and checks which screen
 * comes next and what credentials the session holds. The backend records the OTP it sent to each
 * full number, so tests read it back to enter either the right code or a wrong one. Other tests
 * cover refusing an empty OTP, a switch host stored without a scheme, and the OTP request task on
 * its own.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.activities.HomeActivity;
import org.linphone.piper.ApiCall_POST_OTPTEST;
import org.linphone.piper.LoginActivity;
import org.linphone.piper.OTPVerification;
import org.linphone.piper.onTaskCompleted;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    /**
     * storeSettings runs before the activity is built, so the screen starts with settings in
     * place. The picker holds the country code and the field holds only the local part. The
     * backend is later looked up by both joined together, for example 91 and 9876543210 give
     * 919876543210.
     */
    private LoginActivity typeNumber(int countryCode, String number) {
        storeSettings();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CountryCodePicker) activity.findViewById(R.id.countrycode)).setCountryForPhoneCode(countryCode);
        ((EditText) activity.findViewById(R.id.phone)).setText(number);
        ((Button) activity.findViewById(R.id.proceed)).performClick();
        return activity;
    }

    private static String nextActivity(Activity activity) {
        AtomicReference<Intent> next = new AtomicReference<>();
        // getNextStartedActivity is polled only until it first returns an intent. getAndSet keeps
        // that intent, and the first check stops later polls from pulling a further started intent
        // and overwriting the one already caught.
        waitFor(() -> next.get() != null || next.getAndSet(shadowOf(activity).getNextStartedActivity()) != null);
        // Only the class name is returned, so callers compare it with Class.getName().
        return next.get().getComponent().getClassName();
    }

    @Test
    public void emptyNumberAsksForPhoneNumber() {
        // No settings are stored and nothing is awaited: the toast must already be there right
        // after the click.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((Button) activity.findViewById(R.id.proceed)).performClick();
        assertEquals("Enter phone number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void knownNumberSignsInOnlyWithTheOtp() {
        LoginActivity activity = typeNumber(91, "9876543210");
        // The OTP exists only once the backend has handled the request made by the click, so the
        // test waits for it before going to the OTP screen.
        waitFor(() -> backend.otpFor("919876543210") != null);
        // The number is given as country code, a space and the local part, because that is how the
        // OTP screen's prompt shows it after the plus sign.
        otpScreen(activity, "91 9876543210", backend.otpFor("919876543210"));
        assertEquals(HomeActivity.class.getName(), nextActivity(activity));
        // This number already has a subscriber on the backend, so the stored id, password and
        // local number come from that record and not from a new signup.
        assertEquals("OTT919876543210", session.getCredentials().get("SubscriberId"));
        assertEquals("s3cret-1", session.getCredentials().get("Password"));
        assertEquals("9876543210", session.getCredentials().get("MobNumber"));
    }

    /** Runs a number up to the OTP screen and returns what it hands back for the typed OTP. */
    private Intent otpScreen(LoginActivity activity, String number, String otp) {
        // This uses the same capture pattern as nextActivity, inlined because the intent itself is
        // needed both to build OTPVerification and to return its result.
        AtomicReference<Intent> otpIntent = new AtomicReference<>();
        waitFor(() -> otpIntent.get() != null || otpIntent.getAndSet(shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(OTPVerification.class.getName(), otpIntent.get().getComponent().getClassName());
        // While the OTP screen is open, SubscriberId is still the empty string, so entering a
        // number alone signs nobody in.
        assertEquals("", session.getCredentials().get("SubscriberId"));
        // The OTP screen is built from the very intent LoginActivity started, so it gets whatever
        // extras login put on it.
        OTPVerification screen = Robolectric.buildActivity(OTPVerification.class, otpIntent.get()).setup().get();
        assertEquals("Enter the OTP sent to +" + number, ((TextView) screen.findViewById(R.id.number)).getText().toString());
        ((EditText) screen.findViewById(R.id.otp)).setText(otp);
        ((Button) screen.findViewById(R.id.submit)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // receiveResult passes the OTP screen's result to LoginActivity the way onActivityResult
        // would, matched to the captured intent. This is what lets login finish or report the
        // failure.
        shadowOf(activity).receiveResult(otpIntent.get(), Activity.RESULT_OK, result);
        // The result intent is returned, though the current callers do not use it.
        return result;
    }

    @Test
    public void newNumberSignsUpWithTheOtp() {
        LoginActivity activity = typeNumber(1, "5551234567");
        waitFor(() -> backend.otpFor("15551234567") != null);
        otpScreen(activity, "1 5551234567", backend.otpFor("15551234567"));
        assertEquals(HomeActivity.class.getName(), nextActivity(activity));
        // A new number's subscriber is created by the backend during signup, so the expected id is
        // read from that record.
        assertEquals(backend.subscriber("15551234567").subscriberId, session.getCredentials().get("SubscriberId"));
    }

    @Test
    public void leavingTheOtpScreenLetsProceedAskAgain() {
        LoginActivity activity = typeNumber(1, "5551234567");
        // No OTP is entered here; the test only checks that the OTP screen was started.
        assertEquals(OTPVerification.class.getName(), nextActivity(activity));
        // A cancelled result with null data acts as the user backing out of the OTP screen.
        shadowOf(activity).receiveResult(new Intent(activity, OTPVerification.class), Activity.RESULT_CANCELED, null);
        ((Button) activity.findViewById(R.id.proceed)).performClick();
        assertEquals(OTPVerification.class.getName(), nextActivity(activity));
        // After the second Proceed reopens the OTP screen, no progress dialog may still be showing
        // from the cancelled attempt.
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }

    @Test
    public void switchHostWithoutSchemeIsAskedOverTls() {
        storeSettings();
        String base = backend.baseUrl();
        session.SaveSwitchData(1, Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)), base.substring(7, base.lastIndexOf(':')), "1", base);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CountryCodePicker) activity.findViewById(R.id.countrycode)).setCountryForPhoneCode(1);
        ((EditText) activity.findViewById(R.id.phone)).setText("5551234567");
        ((Button) activity.findViewById(R.id.proceed)).performClick();
        // String.valueOf guards against there being no toast yet. The match includes the trailing
        // space.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("602 "));
        // No OTP was recorded, so the failed request never reached the backend's OTP handling.
        assertNull(backend.otpFor("15551234567"));
        ((Button) activity.findViewById(R.id.proceed)).performClick();
        // A second click after the failure must also end with the progress dialog dismissed.
        waitFor(() -> !ShadowProgressDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wrongOtpShowsInvalidOtp() {
        LoginActivity activity = typeNumber(1, "5551234567");
        waitFor(() -> backend.otpFor("15551234567") != null);
        // This picks a code that surely differs from the real OTP: 000000 normally, or 111111 if
        // the backend happened to send 000000.
        String wrong = backend.otpFor("15551234567").equals("000000") ? "111111" : "000000";
        otpScreen(activity, "1 5551234567", wrong);
        // The alert is shown only after the asynchronous check, so it is polled until its content
        // view exists and reads Invalid OTP.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).findViewById(R.id.content) != null
                && "Invalid OTP".equals(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.content)).getText().toString()));
        // A rejected OTP must neither create the subscriber nor store credentials.
        assertNull(backend.subscriber("15551234567"));
        assertEquals("", session.getCredentials().get("SubscriberId"));
    }

    @Test
    public void otpScreenRefusesAnEmptyOtp() {
        // The screen is built directly with the from, ccode and mobnum extras, without going
        // through login.
        OTPVerification screen = Robolectric.buildActivity(OTPVerification.class,
                new Intent().putExtra("from", "signup").putExtra("ccode", "1").putExtra("mobnum", "5551234567")).setup().get();
        ((Button) screen.findViewById(R.id.submit)).performClick();
        // An empty OTP keeps the screen open and puts an error on the field instead of returning a
        // result.
        assertFalse(screen.isFinishing());
        assertNotNull(((EditText) screen.findViewById(R.id.otp)).getError());
    }

    @Test
    public void otpRequestPostsItsFormAndHandsOnTheReply() {
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        // Only the JSONObject callback keeps anything; the Integer and String variants do nothing.
        new ApiCall_POST_OTPTEST(new onTaskCompleted() {
            public void completed(Integer val) {
            }

            public void completed(String val) {
            }

            public void completed(JSONObject val) {
                reply.set(val);
            }
        }).execute(backend.baseUrl() + "/ott/ott.jsp?", 0, "sendOTP", "15551234567");
        waitFor(() -> reply.get() != null);
        // For a number with no subscriber the backend answers 1000 with the signup message, and it
        // records an OTP as a side effect.
        assertEquals(1000, reply.get().optInt("statusCode"));
        assertEquals("OTP sent for signup", reply.get().optString("message"));
        assertNotNull(backend.otpFor("15551234567"));
    }
}
