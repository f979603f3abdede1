/*
 * Drives the account screens (rate lookup, log sending, voucher and online recharge, card payment,
 * balance transfer and PIN change) and checks both what they show and what the backend then holds.
 * Every test that signs in uses 919876543210, whose backend balance starts at 12.3456, as the
 * declined-card test shows. Requests run asynchronously, so results are awaited by polling for a
 * toast or for an alert with a given view. Several tests also check that backend.lastQuery never
 * contains the password.
 */
package org.linphone.piper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.AppTestSupport;
import org.linphone.R;
import org.linphone.activities.HomeActivity;
import org.linphone.activities.MainActivity;
import org.linphone.contacts.ContactsManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Rates, recharge, pay, transfer and change PIN against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

    /**
     * The view must be a TextView or a subclass such as EditText.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(android.app.Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * This matches the latest toast exactly, so an earlier toast with other text does not end the
     * wait.
     */
    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The decor view of the latest alert lets views in its custom layout be looked up by id.
     */
    private static View dialogView() {
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    /** Waits for the dialog that follows the progress dialog. */
    private static void waitForDialog(int viewId) {
        // The null check comes first because no alert may have been shown yet.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(viewId) != null);
    }

    /**
     * The balance comes straight from the backend as a BigDecimal, and equals on BigDecimal
     * depends on scale: 22.3456 does not equal 22.34560.
     */
    private BigDecimal balance(String msisdn) {
        return backend.subscriber(msisdn).balance;
    }

    @Test
    public void ratesShowTheDestinationsPriceAndErrors() {
        signIn("91", "9876543210");
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        // With no number entered, the check fires on the click with no request.
        rate.findViewById(R.id.proceed).performClick();
        assertEquals("Enter Mobile Number", ShadowToast.getTextOfLatestToast());

        ((CountryCodePicker) rate.findViewById(R.id.countrycode)).setCountryForPhoneCode(44);
        type(rate, R.id.number, "7700900123");
        rate.findViewById(R.id.proceed).performClick();
        // The rate view becomes visible only once the reply has been shown.
        waitFor(() -> rate.findViewById(R.id.rate_value).getVisibility() == View.VISIBLE);
        View root = rate.getWindow().getDecorView();
        assertEquals("United Kingdom Mobile", text(root, R.id.country_name));
        assertEquals("123", text(root, R.id.minutes_available));
        assertEquals("\u20AC 0.10 / min", text(root, R.id.rateperpulse));
        assertFalse(backend.lastQuery.contains("s3cret"));

        ((CountryCodePicker) rate.findViewById(R.id.countrycode)).setCountryForPhoneCode(49);
        // Changing the country hides the old rate right away, before any new request.
        assertEquals(View.GONE, rate.findViewById(R.id.rate_value).getVisibility());
        rate.findViewById(R.id.proceed).performClick();
        waitForToast("No rate for destination 497700900123");
        // Replacing the stored password with "wrong" makes the backend refuse the next lookup.
        session.saveCredentials("OTT919876543210", "wrong", "0", "91", "9876543210", "false");
        rate.findViewById(R.id.proceed).performClick();
        waitForToast("Invalid subscriber or password");
    }

    @Test
    public void sendLogCopiesTheUploadedLogAddressAndSharesIt() {
        signIn("91", "9876543210");
        startEngine();
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        rate.findViewById(R.id.send_log).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String url = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The clipboard holds a file: URL ending in linphone-log.txt.
        assertTrue(url.startsWith("file:") && url.endsWith("linphone-log.txt"));
        assertEquals(app.getString(R.string.logs_url_copied_to_clipboard), ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The text shared through the chooser's wrapped intent is the same URL as the one on the
        // clipboard.
        assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void voucherCreditsOnceAndRefusesBadPins() {
        signIn("91", "9876543210");
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        assertEquals("Version: 1.0", text(recharge.getWindow().getDecorView(), R.id.version));
        recharge.findViewById(R.id.voucher).performClick();
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.voucher_layout).getVisibility());
        recharge.findViewById(R.id.submit).performClick();
        assertEquals("Enter PIN", ShadowToast.getTextOfLatestToast());

        type(recharge, R.id.pin, "111122223333");
        recharge.findViewById(R.id.submit).performClick();
        waitForDialog(R.id.content);
        // 12.3456 plus the 10.00 voucher is 22.3456. It is shown as 22.34, cut to two places,
        // because rounding would give 22.35.
        assertEquals("Recharged \u20AC 10.00. Balance \u20AC 22.34", text(dialogView(), R.id.content));
        assertEquals(new BigDecimal("22.3456"), balance("919876543210"));
        assertFalse(backend.lastQuery.contains("s3cret"));

        // Submitting the same PIN again is refused as already used.
        recharge.findViewById(R.id.submit).performClick();
        waitForToast("Voucher already used");
        type(recharge, R.id.pin, "999");
        recharge.findViewById(R.id.submit).performClick();
        waitForToast("Invalid voucher PIN");
        // Neither refusal changes the balance.
        assertEquals(new BigDecimal("22.3456"), balance("919876543210"));
    }

    @Test
    public void onlineRechargeShowsTheCouponAndOpensPay() {
        signIn("91", "9876543210");
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        recharge.findViewById(R.id.online).performClick();
        waitForDialog(R.id.total_amount);
        View coupon = dialogView();
        assertEquals("\u20AC10.00", text(coupon, R.id.amount));
        assertEquals("\u20AC0.50", text(coupon, R.id.processing_fee));
        // The 10.00 amount plus the 0.50 fee gives the 10.50 total.
        assertEquals("\u20AC10.50", text(coupon, R.id.total_amount));
        // Confirming the coupon opens PayActivity.
        coupon.findViewById(R.id.b_yes).performClick();
        assertEquals(PayActivity.class.getName(), shadowOf(recharge).getNextStartedActivity().getComponent().getClassName());
    }

    private PayActivity fillCard() {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        // The three arrays run in step. Each click with field i still empty must give toasts[i],
        // and then field i is filled, so the checks are met in this order. The CVV is entered last
        // and has no toast check of its own.
        String[] toasts = {"Enter Card Number", "Enter Month", "Enter Year", "Enter Email ID"};
        int[] fields = {R.id.cardNumber, R.id.month, R.id.year, R.id.email};
        String[] values = {"4242424242424242", "12", "2030", "a@b.example"};
        for (int i = 0; i < fields.length; i++) {
            pay.findViewById(R.id.submit).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            type(pay, fields[i], values[i]);
        }
        type(pay, R.id.cvv, "123");
        // The card field groups the digits in fours with dashes as they are entered.
        assertEquals("4242-4242-4242-4242", ((EditText) pay.findViewById(R.id.cardNumber)).getText().toString());
        return pay;
    }

    @Test
    public void unpaidCardIsDeclinedAndTheFormStays() {
        signIn("91", "9876543210");
        PayActivity pay = fillCard();
        // With the activity's own stripe object the token request fails with the card-declined
        // message, the form stays visible and the balance stays at 12.3456.
        pay.findViewById(R.id.submit).performClick();
        assertEquals("Your card was declined.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.fullView).getVisibility());
        assertEquals(new BigDecimal("12.3456"), balance("919876543210"));
    }

    @Test
    public void paidCardCreditsTheCoupon() throws Exception {
        signIn("91", "9876543210");
        PayActivity pay = fillCard();
        // The stripe field is replaced by one whose createToken calls onSuccess at once with a
        // fixed token, so the payment goes straight on to the backend.
        pay.stripe = new Stripe("pk_test") {
            @Override
            public void createToken(Card card, String key, TokenCallback callback) {
                callback.onSuccess(new Token("tok_test"));
            }
        };
        pay.findViewById(R.id.submit).performClick();
        waitForDialog(R.id.content);
        assertEquals("Recharge Completed Successfully\nTransaction ID: TXN1", text(dialogView(), R.id.content));
        // The account is credited with 10.00, the coupon amount, not the 10.50 total that includes
        // the fee.
        assertEquals(new BigDecimal("22.3456"), balance("919876543210"));
        dialogView().findViewById(R.id.b_yes).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void transferChecksPicksAContactAndMovesTheAmount() {
        signIn("91", "9876543210");
        addContact("Bob", "+44 7700 900123");
        addContact("Ines", "4915112345678");
        // The contacts are cached so that the picker dialog lists both.
        ContactsManager.getInstance().cacheContacts();
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class,
                new Intent(app, TransferActivity.class).putExtra("balance", "12.34")).setup().get();
        // Each pair is an amount entered and the toast expected. The balance passed is 12.34, so
        // 20 is too much. 2.005 passes the amount checks and stops only at the empty phone field.
        String[][] checks = {{"", "Enter Valid Amount"}, {"0.5", "Minimum amount should be $1"},
                {".", "Enter Valid Amount"}, {"20", "You don't have enough balance"}, {"2.005", "Enter Phone Number"}};
        for (String[] check : checks) {
            type(transfer, R.id.amount, check[0]);
            transfer.findViewById(R.id.proceed).performClick();
            assertEquals(check[1], ShadowToast.getTextOfLatestToast());
        }
        // After that check the amount field has been rewritten with two decimals, as 2.00.
        assertEquals("2.00", ((EditText) transfer.findViewById(R.id.amount)).getText().toString());

        transfer.findViewById(R.id.contact).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView list = picker.findViewById(R.id.contacts_list);
        EditText key = picker.findViewById(R.id.key);
        // The filter "bo" matches only Bob. Then "qq" followed by "" brings back both contacts,
        // with the list visible and the empty view gone.
        key.setText("bo");
        assertEquals(1, list.getAdapter().getCount());
        key.setText("qq");
        key.setText("");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.empty).getVisibility());
        key.setText("bo");
        // Picking the filtered entry fills the phone field with digits only: +44 7700 900123
        // becomes 447700900123.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("447700900123", ((EditText) transfer.findViewById(R.id.to_phone)).getText().toString());

        transfer.findViewById(R.id.proceed).performClick();
        waitForDialog(R.id.b_yes);
        assertEquals("Transferred \u20AC 2.00 to +447700900123", text(dialogView(), R.id.content));
        assertFalse(backend.lastQuery.contains("s3cret"));
        // 12.3456 minus 2.00 leaves 10.3456. The recipient ends at 7.00, so it held 5.00 before
        // the transfer.
        assertEquals(new BigDecimal("10.3456"), balance("919876543210"));
        assertEquals(new BigDecimal("7.00"), balance("447700900123"));
    }

    @Test
    public void switchErrorStatusShowsTryLater() {
        signIn("91", "9876543210");
        // The switch URL now points at a path the backend does not serve, so both recharge and
        // transfer get an error status.
        session.setSwitch_url(backend.baseUrl() + "/missing/");
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        type(recharge, R.id.pin, "111122223333");
        recharge.findViewById(R.id.submit).performClick();
        waitForToast("Something going on. Please try after some time");
        // Clearing the toasts stops the second wait from matching the first toast.
        ShadowToast.reset();
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class,
                new Intent(app, TransferActivity.class).putExtra("balance", "12.34")).setup().get();
        type(transfer, R.id.amount, "2");
        type(transfer, R.id.to_phone, "447700900123");
        transfer.findViewById(R.id.proceed).performClick();
        waitForToast("Something going on. Please try after some time");
        // Neither failed request changes the balance.
        assertEquals(new BigDecimal("12.3456"), balance("919876543210"));
    }

    /**
     * A fresh screen is built for each call. The fields are the old PIN, the new PIN and the new
     * PIN again, and the latest alert is returned right after the click.
     */
    private AlertDialog changePin(String oldPin, String pin, String again) {
        ChangePinActivity screen = Robolectric.buildActivity(ChangePinActivity.class).setup().get();
        type(screen, R.id.edt_otp01, oldPin);
        type(screen, R.id.edt_otp1, pin);
        type(screen, R.id.edt_otp11, again);
        screen.findViewById(R.id.update).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void changePinChecksTheFieldsAndAsksTheServer() {
        signIn("91", "9876543210");
        ChangePinActivity screen = Robolectric.buildActivity(ChangePinActivity.class).setup().get();
        screen.findViewById(R.id.update).performClick();
        // Clicking with every field empty puts an error on the old-PIN hint.
        assertEquals("Enter you old PIN", ((TextView) screen.findViewById(R.id.oldpinhint)).getError().toString());
        // When the two new PINs differ, no dialog is shown and a toast reports the mismatch.
        assertEquals(null, changePin("1234", "5678", "5679"));
        assertEquals("PIN mismatch found!", ShadowToast.getTextOfLatestToast());

        changePin("9999", "5678", "5678");
        // A ProgressDialog is also an AlertDialog, so it is skipped to reach the server's answer.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals("Old PIN is wrong", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Piper Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The returned dialog is not used, because the success dialog appears later and is awaited
        // by its title.
        AlertDialog ignored = changePin("1234", "5678", "5678");
        waitFor(() -> "Piper Success".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog done = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("PIN changed sucessfully!", shadowOf(done).getMessage().toString());
        assertEquals("5678", backend.subscriber("919876543210").pin);
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the success dialog starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A reply without a status is a failure, not a crash.
        session.SaveSwitchData(1, 0, backend.baseUrl(), "1", backend.baseUrl() + "/api/login?to=");
        // This request goes to the /api/login?to= path set just above. It must end in a warning,
        // with the PIN still 5678.
        changePin("5678", "1111", "1111");
        waitFor(() -> "Piper Warning".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("5678", backend.subscriber("919876543210").pin);
    }
}
