package org.linphone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.ContactsContract;

import java.util.function.BooleanSupplier;

import backend.DialerBackend;
import backend.PhoneContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.linphone.piper.SessionManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Starts the back-end stand-in, points the app at it and registers the contacts provider stand-in. */
public abstract class AppTestSupport {
    static {
        // As on a device, so that Retrofit hands its replies to the main looper.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected DialerBackend backend;
    protected Application app;
    protected SessionManager session;
    protected ServiceController<LinphoneService> service;
    protected PhoneContactsProvider contacts;

    @Before
    public void startBackend() throws Exception {
        backend = new DialerBackend();
        app = RuntimeEnvironment.getApplication();
        session = new SessionManager(app);
        session.setBase_url(backend.start());
        contacts = Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @After
    public void stopBackend() {
        if (service != null) {
            service.destroy();
        }
        backend.stop();
    }

    /** What MainActivity stores from the settings answer. */
    protected void storeSettings() {
        String base = backend.baseUrl();
        String host = base.substring(7, base.lastIndexOf(':'));
        session.setLogin_url(base + "/");
        session.setSwitch_url(base + "/");
        session.setRecharge_url(base + "/");
        session.setSwitch_ip(host);
        session.SaveSwitchData(1, 0, base, "1", base);
        session.SaveSipData(host, "5060", "0");
    }

    /** Stores the settings and the credentials of a seeded subscriber, as a signed-in app has them. */
    protected void signIn(String countryCode, String number) {
        storeSettings();
        DialerBackend.Subscriber s = backend.subscriber(countryCode + number);
        session.saveCredentials(s.subscriberId, s.password, "0", countryCode, number, "false");
    }

    protected void startEngine() {
        service = Robolectric.buildService(LinphoneService.class).create();
    }

    /** Signs in to SIP as the app does: assistant.TestActivity in "hide" mode. */
    protected void registerSip() {
        Robolectric.buildActivity(org.linphone.assistant.TestActivity.class,
                new android.content.Intent(app, org.linphone.assistant.TestActivity.class).putExtra("hide", true)).setup();
        idle();
    }

    /** Runs the action, which is to end the app with System.exit, and keeps the test JVM alive. */
    @SuppressWarnings("removal")
    public static void assertExits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            action.run();
            fail("the app did not exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
    }

    protected void addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    /** Whether the app closed every contacts cursor it was handed. */
    protected boolean contactCursorsClosed() {
        return contacts.handedOut.stream().allMatch(android.database.Cursor::isClosed);
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; replies from the back end arrive on it. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
