/*
 * Shows a push offer. The "message" extra goes straight into the text view. A background thread
 * then downloads the picture named by the "img" extra and posts it to the image view on the UI
 * thread. If the download or decoding fails, the image view is left as the layout made it.
 */
package org.linphone.piper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.linphone.R;

/** Shows a push offer: the "message" extra and the picture at the "img" address. */
public class OfferActivity extends AppCompatActivity {
    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);
        image = findViewById(R.id.image);
        ((TextView) findViewById(R.id.content)).setText(getIntent().getStringExtra("message"));
        final String img = getIntent().getStringExtra("img");
        // The picture is fetched off the UI thread; without a usable address none is shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(img);
                if (bitmap != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            image.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns null instead of throwing. A null or malformed address, a failed connection and any
     * other exception are logged and swallowed, and BitmapFactory.decodeStream itself gives null
     * for bytes that are no image. The stream closes before the connection is disconnected.
     */
    private static Bitmap loadBitmap(String address) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e("OfferActivity", "No picture from " + address, e);
            return null;
        }
    }
}
