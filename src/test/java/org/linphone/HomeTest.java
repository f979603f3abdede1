/*
 * Robolectric tests for HomeActivity, the call history screens and the contacts screen. Each test
 * seeds data first: contacts through the provider that AppTestSupport registers, and history rows
 * through DatabaseHandler. It then builds the activity, taps rows and buttons, and checks adapter
 * counts, row texts, visibility, confirmation dialogs, the contacts JSON cache and the intents
 * started. Rows are read and tapped through views built by the adapter's getView.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.activities.HomeActivity;
import org.linphone.assistant.TestActivity;
import org.linphone.piper.CallHistory;
import org.linphone.piper.ChangePinActivity;
import org.linphone.piper.ContactActivity;
import org.linphone.piper.ContactFragment;
import org.linphone.piper.DatabaseHandler;
import org.linphone.piper.DatabaseHandlerHistoryDetails;
import org.linphone.piper.DialerActivity;
import org.linphone.piper.HistoryActivity;
import org.linphone.piper.HistoryDetailsActivity;
import org.linphone.piper.HistoryFragmentNew;
import org.linphone.piper.RateActivity;
import org.linphone.piper.RechargeActivity;
import org.linphone.piper.TransferActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home, call history and contacts. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    /**
     * Clicks the button and returns the class of the activity it started. getNextStartedActivity
     * takes the intent off the queue, so each call reads only its own start.
     */
    private static String opens(Activity from, int button) {
        from.findViewById(button).performClick();
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Builds a fresh view for the row and hands it to performItemClick, using the position also as
     * the id.
     */
    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The JSON text of the contacts cache, or null while nothing has written it.
     */
    private String cache() {
        return app.getSharedPreferences("contactlist", Context.MODE_PRIVATE).getString("contact", null);
    }

    @Test
    public void homeCachesContactsSignsInAndOpensEveryScreen() {
        signIn("91", "9876543210");
        startEngine();
        // The number "+91 98765-43210" is cached as digits only, "919876543210". Opening home also
        // starts TestActivity with "hide" to sign in to SIP, and shows the stored balance.
        addContact("Alice", "+91 98765-43210");
        session.saveBalanceValue("12.34");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(cache().contains("\"name\":\"Alice\",\"phone\":\"919876543210\""));
        Intent signIn = shadowOf(home).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.hasExtra("hide"));
        assertEquals("\u20AC 12.34", text(home.getWindow().getDecorView(), R.id.balance));

        // Each button starts one screen; the transfer screen also receives the balance as a string
        // extra.
        assertEquals(DialerActivity.class.getName(), opens(home, R.id.b_dialer));
        assertEquals(HistoryActivity.class.getName(), opens(home, R.id.b_history));
        assertEquals(RateActivity.class.getName(), opens(home, R.id.b_rates));
        assertEquals(ContactActivity.class.getName(), opens(home, R.id.b_contacts));
        assertEquals(RechargeActivity.class.getName(), opens(home, R.id.b_recharge));
        assertEquals(ChangePinActivity.class.getName(), opens(home, R.id.b_change_pin));
        home.findViewById(R.id.b_transfer).performClick();
        Intent transfer = shadowOf(home).getNextStartedActivity();
        assertEquals(TransferActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals("12.34", transfer.getStringExtra("balance"));

        assertTrue(home.getFragmentManager().findFragmentById(R.id.history_fragment) instanceof HistoryFragmentNew);
        ContactFragment contacts = (ContactFragment) home.getFragmentManager().findFragmentById(R.id.contacts_fragment);
        ListView list = contacts.getView().findViewById(R.id.contacts_list);
        EditText key = contacts.getView().findViewById(R.id.key);
        // Typing a key with no match and then clearing it must bring the list back and keep the
        // empty text hidden.
        key.setText("qq");
        key.setText("");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, contacts.getView().findViewById(R.id.empty).getVisibility());
        // A search for "al" queries the contacts provider, and every cursor handed out must be
        // closed afterwards.
        key.setText("al");
        assertTrue(contactCursorsClosed());
        key.setText("");
        // Tapping the contact stores its number as the selected number, and the dialer button then
        // passes that number as the "number" extra.
        tapRow(list, 0);
        assertEquals("919876543210", session.getSelectedNumber().get("SelectedNumber"));
        home.findViewById(R.id.b_dialer).performClick();
        assertEquals("919876543210", shadowOf(home).getNextStartedActivity().getStringExtra("number"));
    }

    @Test
    public void contactsCacheIsAnEmptyListWithoutPermission() {
        // Without READ_CONTACTS the cache is still written, as a SelectUserList whose list is
        // empty, and the added contact is left out.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        addContact("Alice", "5551234567");
        storeSettings();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("{\"selectUsers\":[]}", cache());
    }

    @Test
    public void historyListsDeletesAndOpensCalls() {
        storeSettings();
        DatabaseHandler db = new DatabaseHandler(app);
        db.Add_History(new CallHistory("Bob", "1700000000000", "447700900123", "nil"));
        db.Add_History(new CallHistory("Alice", "1700000100000", "5551234567", "nil"));
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.contacts_list);
        assertEquals(2, list.getAdapter().getCount());
        // Rows come newest first by their millisecond date: Alice's 1700000100000 is after Bob's
        // 1700000000000. A row whose duration is "nil" shows "00:00:00".
        View newest = row(list, 0);
        assertEquals("Alice", text(newest, R.id.name));
        assertEquals(HistoryActivity.getDate(1700000100000L, "dd-MM-yyyy , hh:mm:ssa"), text(newest, R.id.date));
        assertEquals("00:00:00", text(newest, R.id.duration));

        // The detail button opens the per-contact history with name and number, and tapping a row
        // redials its number.
        newest.findViewById(R.id.detail).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(HistoryDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Alice", details.getStringExtra("name"));
        assertEquals("5551234567", details.getStringExtra("number"));

        tapRow(list, 1);
        Intent dial = shadowOf(history).getNextStartedActivity();
        assertEquals(DialerActivity.class.getName(), dial.getComponent().getClassName());
        assertEquals("447700900123", dial.getStringExtra("number"));

        // Confirming the delete removes the row from the list and from the main table, and also
        // clears that contact's rows in the details table.
        newest.findViewById(R.id.del).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete this item?", text(ask.getWindow().getDecorView(), R.id.content));
        ask.findViewById(R.id.b_yes).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, db.GET_History().size());
        assertEquals(0, new DatabaseHandlerHistoryDetails(app).GET_History("Alice", "5551234567").size());

        // Delete_table takes the row's date string; once the last row is gone, a new activity
        // shows the empty-history text.
        db.Delete_table("1700000000000");
        HistoryActivity empty = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals("No call history!", text(empty.getWindow().getDecorView(), R.id.empty));
    }

    @Test
    public void historyBackFromRefreshShowsTheNewCalls() {
        DatabaseHandler db = new DatabaseHandler(app);
        db.Add_History(new CallHistory("Bob", "1700000000000", "447700900123", "nil"));
        ActivityController<HistoryActivity> first = Robolectric.buildActivity(HistoryActivity.class).setup();
        // Refresh starts a second HistoryActivity. A row added while that one is open must show up
        // when the first resumes, so the list is reloaded on resume.
        first.get().findViewById(R.id.refresh).performClick();
        first.pause();
        ActivityController<HistoryActivity> second = Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(first.get()).getNextStartedActivity()).setup();
        db.Add_History(new CallHistory("Alice", "1700000100000", "5551234567", "nil"));
        second.pause().stop().destroy();
        first.resume();
        assertEquals(2, ((ListView) first.get().findViewById(R.id.contacts_list)).getAdapter().getCount());
    }

    @Test
    public void historyDetailsListsEveryCallOfTheContact() {
        DatabaseHandler db = new DatabaseHandler(app);
        db.Add_History(new CallHistory("Alice", "1700000000000", "5551234567", "nil"));
        db.Add_History(new CallHistory("Alice", "1700000200000", "5551234567", "nil"));
        db.Add_History(new CallHistory("Bob", "1700000100000", "447700900123", "nil"));
        // Only Alice's two rows are listed, under the title "Alice (5551234567)"; Bob's row is
        // left out.
        HistoryDetailsActivity details = Robolectric.buildActivity(HistoryDetailsActivity.class,
                new Intent(app, HistoryDetailsActivity.class).putExtra("name", "Alice").putExtra("number", "5551234567")).setup().get();
        assertEquals("Alice (5551234567)", text(details.getWindow().getDecorView(), R.id.toolbarname));
        ListView list = details.findViewById(R.id.contacts_list);
        assertEquals(2, list.getAdapter().getCount());

        // Deleting row 0 leaves 1700000000000, so row 0 held the newer 1700000200000 and the list
        // runs newest first.
        row(list, 0).findViewById(R.id.del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.b_yes).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1700000000000", ((CallHistory) list.getAdapter().getItem(0)).getDate());

        tapRow(list, 0);
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(DialerActivity.class.getName(), dial.getComponent().getClassName());
        assertEquals("5551234567", dial.getStringExtra("number"));
    }

    @Test
    public void contactsSearchHighlightsAndClearingBringsTheCacheBack() {
        storeSettings();
        addContact("Alice", "5551234567");
        addContact("Bob", "447700900123");
        addContact("Malik", "0033 6 12 34");
        // The contacts cache is filled directly before the screen is built, so the list starts
        // with all three contacts.
        org.linphone.contacts.ContactsManager.getInstance().cacheContacts();
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView list = contacts.findViewById(R.id.contacts_list);
        assertEquals(3, list.getAdapter().getCount());

        EditText key = contacts.findViewById(R.id.key);
        // "li" matches Alice and Malik, and the matched name is set as Spanned text. Malik's "0033
        // 6 12 34" is shown as "3361234", with the leading 00 and the blanks dropped.
        key.setText("li");
        assertEquals(2, list.getAdapter().getCount());
        TextView name = row(list, 0).findViewById(R.id.name);
        assertTrue(name.getText() instanceof android.text.Spanned);
        assertEquals("336 12 34".replace(" ", ""), text(row(list, 1), R.id.no));
        // A key with no match hides the list and shows the no-result text. Clearing the key
        // restores all three rows from the cache and leaves no provider cursor open.
        key.setText("zzz");
        assertEquals("No search result!", text(contacts.getWindow().getDecorView(), R.id.empty));
        assertEquals(View.GONE, list.getVisibility());
        key.setText("");
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, contacts.findViewById(R.id.empty).getVisibility());
        assertTrue(contactCursorsClosed());

        // Row 1 of the full list is Bob, so the dialer receives his number.
        tapRow(list, 1);
        Intent dial = shadowOf(contacts).getNextStartedActivity();
        assertEquals(DialerActivity.class.getName(), dial.getComponent().getClassName());
        assertEquals("447700900123", dial.getStringExtra("number"));

        // The add button opens the system insert screen, and the dialpad button returns to
        // HomeActivity.
        contacts.findViewById(R.id.addfab).performClick();
        assertEquals(Intent.ACTION_INSERT, shadowOf(contacts).getNextStartedActivity().getAction());
        assertEquals(HomeActivity.class.getName(), opens(contacts, R.id.dialpad));
    }
}
