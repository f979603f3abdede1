/*
 * One shared instance forwards the STUN server and the ICE switch straight to the core returned by
 * LinphoneManager.getCore(). While no core exists, each call is silently dropped and nothing is
 * kept to apply later.
 */
package org.linphone.settings;

import org.linphone.LinphoneManager;
import org.linphone.core.Core;

/** Engine settings, applied to the running core. */
public class LinphonePreferences {
    private static final LinphonePreferences sInstance = new LinphonePreferences();

    public static LinphonePreferences instance() {
        return sInstance;
    }

    public void setStunServer(String stun) {
        Core core = LinphoneManager.getCore();
        if (core != null) {
            core.setStunServer(stun);
        }
    }

    public void setIceEnabled(boolean enabled) {
        Core core = LinphoneManager.getCore();
        if (core != null) {
            core.enableIce(enabled);
        }
    }
}
