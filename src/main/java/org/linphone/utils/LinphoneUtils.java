package org.linphone.utils;

import org.linphone.core.Address;
import org.linphone.core.Factory;

public class LinphoneUtils {

    /** The display name of a SIP address, else its user part; text that is no address comes back as it is. */
    public static String getAddressDisplayName(String uri) {
        Address address = Factory.instance().createAddress(uri);
        if (address == null) {
            return uri;
        }
        return address.getDisplayName() != null ? address.getDisplayName() : address.getUsername();
    }
}
