/*
 * Keeps one engine per process behind synchronized static accessors, so LinphoneService controls
 * its lifetime and screens only read it. getCore and getCallManager return null until
 * createAndStart runs, and again after destroy. The listener turns engine callbacks into app
 * actions: the first state of an outgoing call opens a screen, and registration changes become
 * broadcasts limited to this package.
 */
package org.linphone;

import android.content.Context;
import android.content.Intent;

import org.linphone.call.CallManager;
import org.linphone.call.CallOutgoingActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

/**
 * Owns the engine while LinphoneService runs. Its listener opens the outgoing call screen and
 * broadcasts "sipregistered" or "sipunregistered" as the registration changes.
 */
public class LinphoneManager {
    private static LinphoneManager sInstance;

    private final Context mContext;
    private final Core mCore;
    private final CallManager mCallManager = new CallManager();
    private final CoreListenerStub mListener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            if (state == Call.State.OutgoingInit) {
                // The context need not be an activity, so FLAG_ACTIVITY_NEW_TASK lets the start
                // succeed from the application context that the service passes.
                mContext.startActivity(new Intent(mContext, CallOutgoingActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

        @Override
        public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message) {
            if (state == RegistrationState.Ok) {
                mContext.sendBroadcast(new Intent("sipregistered").setPackage(mContext.getPackageName()));
            } else if (state != RegistrationState.Progress) {
                mContext.sendBroadcast(new Intent("sipunregistered").setPackage(mContext.getPackageName()));
            }
        }
    };

    private LinphoneManager(Context context) {
        mContext = context;
        mCore = Factory.instance().createCore(context);
        mCore.addListener(mListener);
    }

    static synchronized void createAndStart(Context context) {
        // Later calls while an instance exists keep the first engine and context.
        if (sInstance == null) {
            sInstance = new LinphoneManager(context);
        }
    }

    static synchronized void destroy() {
        if (sInstance != null) {
            // Removing the listener stops screens and broadcasts from being triggered after the
            // service is gone.
            sInstance.mCore.removeListener(sInstance.mListener);
            sInstance = null;
        }
    }

    public static synchronized Core getCore() {
        return sInstance == null ? null : sInstance.mCore;
    }

    public static synchronized CallManager getCallManager() {
        return sInstance == null ? null : sInstance.mCallManager;
    }
}
