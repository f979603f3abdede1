/*
 * Ties the engine's lifetime to the service: onCreate builds it and onDestroy tears it down, while
 * isReady lets other code poll whether onCreate has finished.
 */
package org.linphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Keeps the SIP engine alive: created with the service, destroyed with it. */
public class LinphoneService extends Service {
    private static LinphoneService sInstance;

    public static boolean isReady() {
        return sInstance != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LinphoneManager.createAndStart(getApplicationContext());
        // Set only after the engine exists, so a true isReady means getCore returns it.
        sInstance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        sInstance = null;
        LinphoneManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
