/*
 * Reports whether a mobile or Wi-Fi network is connected, reaching the connectivity service
 * through the context given at construction.
 */
package org.linphone.piper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector{
    private Context _context;
    public ConnectionDetector(Context context){
        this._context = context;
    }


    /**
     * True only when the mobile or Wi-Fi network reports CONNECTED. Every other case gives false,
     * including CONNECTING, a network type the device lacks, or a missing connectivity service.
     */
    public final boolean isConnectingToInternet(){
            ConnectivityManager connectivity = (ConnectivityManager) _context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                // A device without a mobile (or Wi-Fi) radio has no network info for it.
                NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE),
                        wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
                        || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
                    return true;
                }else if((mobile != null && mobile.getState() == NetworkInfo.State.DISCONNECTED)
                        || (wifi != null && wifi.getState() == NetworkInfo.State.DISCONNECTED)){
                    return false;
                }
            }
            return false;

    }
}
