/*
 * Handles incoming Firebase push data. onMessageReceived reads the "message" and "image" entries,
 * saves them through NotificationDB when either has content, downloads the image as a bitmap and
 * posts a notification that opens OfferActivity. The fields mMessage and imageURI are shared
 * state: onMessageReceived sets them before either show method runs, and the show methods read
 * them to fill the intent extras. The Android version picks the builder, since Oreo and later need
 * a notification channel and earlier versions use the platform builder directly.
 */
package org.linphone.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.linphone.R;
import org.linphone.piper.NotificationDB;
import org.linphone.piper.OfferActivity;

public class FirebaseMessaging extends FirebaseMessagingService {


    /**
     * Overwritten on every message. A missing entry becomes "", so later equals checks and intent
     * extras never see null.
     */
    String mMessage = "";
    String imageURI = "";
    /**
     * Rebuilt by each show method, so it holds the intent of the most recent notification.
     */
    Intent resultIntent;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        mMessage = remoteMessage.getData().get("message");
        imageURI = remoteMessage.getData().get("image");

        // getData().get returns null when the sender omits the key, and normalising here keeps the
        // equals calls below from throwing.
        if (mMessage == null)
            mMessage = "";

        if (imageURI == null)
            imageURI = "";

        NotificationDB notificationDB = new NotificationDB(this);

        // Only store notifications that carry some content
        if (!mMessage.equals("") || !imageURI.equals("")) {
            notificationDB.addNotificatiion(imageURI, mMessage);
        }

        // With an empty imageURI, new URL("") throws MalformedURLException, which is an
        // IOException, so the bitmap is null and the notification shows without a picture.
        Bitmap bitmap = getBitmapFromURL(imageURI);

        // NotificationChannel exists only from API 26, so older devices must take the path without
        // a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showNotificationOreo(mMessage, bitmap);
        } else {
            showNotification(mMessage, bitmap);
        }
    }


    private void showNotificationOreo(String message, Bitmap bitmap) {

        resultIntent = new Intent(this, OfferActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // On this path only the image goes into the extras, while the pre-Oreo path also adds the
        // message.
        resultIntent.putExtra("img", imageURI);

        // Request code 0 is shared by both paths, FLAG_UPDATE_CURRENT puts this message's image in
        // a pending intent still waiting from an earlier one, and FLAG_ONE_SHOT lets it fire only
        // once.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
                resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        String ChannelId = "PIPER";
        String ChannelName = "Name";
        int ImportanceHigh = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel notificationChannel = new NotificationChannel(ChannelId, ChannelName, ImportanceHigh);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationChannel.getId())
                .setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle("PIPER")
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap))
                .setSound(defaultSoundUri)
                .setContentIntent(resultPendingIntent);


        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not reset the user's settings for it, so
        // calling this for every message is allowed.
        notificationManager.createNotificationChannel(notificationChannel);
        // The notification id is fixed at 0, so each message replaces the one still shown instead
        // of stacking.
        notificationManager.notify(0, builder.build());


    }


    private void showNotification(String message, Bitmap bitmap) {

        resultIntent = new Intent(this, OfferActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.putExtra("img", imageURI);
        resultIntent.putExtra("message", mMessage);

        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                );

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(getApplicationContext())
                .setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle("PIPER")
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new Notification.BigPictureStyle().bigPicture(bitmap))
                .setSound(defaultSoundUri)
                .setContentIntent(resultPendingIntent);

        Notification notification = builder.build();
        // Vibration is added after build by OR-ing into defaults, which keeps any defaults the
        // builder already set.
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        mNotifyManager.notify(0, notification);
    }


    /**
     * Returns null when the URL is malformed or the connection fails. A stream that BitmapFactory
     * cannot decode also yields null.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
