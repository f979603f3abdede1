package org.linphone.piper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector{
    private Context _context;
    public ConnectionDetector(Context context){
        this._context = context;
    }


    public final boolean isConnectingToInternet(){
            ConnectivityManager connectivity = (ConnectivityManager) _context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                if (connectivity.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED
                        || connectivity.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }else if(connectivity.getNetworkInfo(0).getState() == NetworkInfo.State.DISCONNECTED
                        || connectivity.getNetworkInfo(1).getState() == NetworkInfo.State.DISCONNECTED){
                    return false;
                }
            }
            return false;

    }
}
