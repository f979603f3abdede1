package org.linphone.views;

/** A view that works on the dialer's address field. */
public interface AddressAware {
    void setAddressWidget(AddressText address);
}
