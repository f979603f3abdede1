/*
 * Robolectric tests for four app features. The first is the push-offer path: a push message goes
 * into the service, which stores a row in NotificationDB and posts a notification whose large icon
 * and tap intent come from the offer's image URL. The others are the offer screen, the AES test
 * screen and the call timer. Before each test, a small HTTP server on loopback starts serving one
 * PNG, so the image URLs resolve without a network, and it is stopped after the test. Both waitFor
 * and idle come from AppTestSupport.
 */
package org.linphone.piper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.AppTestSupport;
import org.linphone.R;
import org.linphone.firebase.FirebaseMessaging;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Push offers and the utility screens. */
@RunWith(RobolectricTestRunner.class)
public class OfferTest extends AppTestSupport {
    private HttpServer images;
    private String picture;

    @Before
    public void serveAPicture() throws Exception {
        // The app's own logo is served so that the client gets a real, decodable PNG. The path is
        // relative to the working directory, so the tests must run from the module root.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/logo.png"));
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        // Binding to loopback keeps the server off every other interface.
        images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/offer.png", ex -> {
            // The exact body length is declared up front, so the response is not sent in chunks.
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        images.start();
        // The URL uses the port the server actually got, which is read back after binding.
        picture = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + images.getAddress().getPort() + "/offer.png";
    }

    @After
    public void stopServing() {
        // A delay of 0 closes the server at once, which frees the port before the next test
        // creates its own server.
        images.stop(0);
    }

    /**
     * Counts every row in Notifications. The selected columns do not affect the count.
     */
    private int storedOffers() {
        try (Cursor c = new NotificationDB(app).getReadableDatabase().rawQuery("SELECT image, message FROM Notifications", null)) {
            return c.getCount();
        }
    }

    @Test
    public void pushOfferIsStoredAndNotifiedWithItsPicture() {
        FirebaseMessaging service = Robolectric.buildService(FirebaseMessaging.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("message", "Half price calls to India");
        data.put("image", picture);
        service.onMessageReceived(new RemoteMessage(data));
        try (Cursor c = new NotificationDB(app).getReadableDatabase().rawQuery("SELECT image, message FROM Notifications", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(picture, c.getString(0));
            assertEquals("Half price calls to India", c.getString(1));
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Half price calls to India", shadowOf(n).getContentText().toString());
        assertNotNull(n.getLargeIcon());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(OfferActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(picture, open.getStringExtra("img"));

        // A second offer with a changed URL must show up in the notification read at index 0,
        // carrying the new img extra.
        data.put("image", picture + "?next");
        service.onMessageReceived(new RemoteMessage(data));
        Notification next = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(picture + "?next", shadowOf(next.contentIntent).getSavedIntent().getStringExtra("img"));

        // Two real offers went in earlier, so an expected count of 2 means a message with no
        // fields adds no row.
        service.onMessageReceived(new RemoteMessage(new HashMap<>()));
        assertEquals(2, storedOffers());
    }

    @Test
    public void offerScreenShowsTheMessageAndLoadsThePicture() {
        OfferActivity offer = Robolectric.buildActivity(OfferActivity.class, new Intent(app, OfferActivity.class)
                .putExtra("img", picture).putExtra("message", "Half price")).setup().get();
        assertEquals("Half price", ((TextView) offer.findViewById(R.id.content)).getText().toString());
        ImageView image = offer.findViewById(R.id.image);
        // The picture arrives over HTTP, so the test polls until the ImageView has a drawable
        // rather than asserting at once.
        waitFor(() -> image.getDrawable() != null);

        // An empty img extra must leave the image unset and must not close the screen.
        OfferActivity none = Robolectric.buildActivity(OfferActivity.class, new Intent(app, OfferActivity.class).putExtra("img", "")).setup().get();
        try {
            // The fixed sleep gives any background load time to finish before idle runs posted
            // work. Without it, the null check could pass only because the load had not run yet.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle();
        assertNull(((ImageView) none.findViewById(R.id.image)).getDrawable());
        assertFalse(none.isFinishing());
    }

    @Test
    public void aesScreenEncryptsWithItsKeyAndDecryptFailsOnThePlaceholderKey() throws Exception {
        AESTestActivity aes = Robolectric.buildActivity(AESTestActivity.class).setup().get();
        ((EditText) aes.findViewById(R.id.input)).setText("  call me  ");
        aes.findViewById(R.id.encrypt).performClick();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The expected ciphertext is rebuilt with the same mode, padding, 16-byte key and 16-byte
        // IV that the screen is expected to use.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("2912429124291240".getBytes(StandardCharsets.UTF_8)));
        // The input was typed with surrounding spaces but the expected text encrypts "call me", so
        // the screen must trim its input before encrypting.
        String expected = Base64.getEncoder().encodeToString(cipher.doFinal("call me".getBytes(StandardCharsets.UTF_8)));
        assertEquals(expected, ((TextView) aes.findViewById(R.id.encrypted)).getText().toString().trim());

        aes.findViewById(R.id.decrypt).performClick();
        // Decrypting is expected to fail, so the screen reports the failure as a toast with this
        // prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("decryptionerror: "));
    }

    @Test
    public void callTimerCountsAndStopsWithTheScreen() throws Exception {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        TextView tv = controller.get().findViewById(R.id.tv);
        assertEquals("00:00", tv.getText().toString());
        waitFor(() -> "00:01".equals(tv.getText().toString()));
        // Setting the shared counter directly skips ahead to one hour without waiting an hour. The
        // display must then switch from mm:ss to hh:mm:ss.
        controller.get().count[0] = 3600;
        waitFor(() -> "01:00:00".equals(tv.getText().toString()));
        controller.destroy();
        // The sleep runs past a tick interval, and idle runs any pending work. The display must
        // then read 00:00, showing that destroy reset it and that no later tick moved it.
        Thread.sleep(1500);
        idle();
        assertEquals("00:00", tv.getText().toString());
    }
}
