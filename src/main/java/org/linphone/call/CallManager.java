/*
 * Dials through the engine using the default proxy config's domain; with no engine or no default
 * config, nothing is dialled.
 */
package org.linphone.call;

import org.linphone.LinphoneManager;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;
import org.linphone.views.AddressText;

public class CallManager {

    /** Invites the typed number at the default proxy config's domain. */
    public void newOutgoingCall(AddressText address) {
        Core core = LinphoneManager.getCore();
        ProxyConfig cfg = core == null ? null : core.getDefaultProxyConfig();
        if (cfg == null) {
            return;
        }
        core.inviteAddress(Factory.instance().createAddress("sip:" + address.getText().toString() + "@" + cfg.getDomain()));
    }
}
