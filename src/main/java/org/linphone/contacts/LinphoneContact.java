package org.linphone.contacts;

/** A phone contact matched to a SIP address. */
public class LinphoneContact {
    private final String mFullName;

    LinphoneContact(String fullName) {
        mFullName = fullName;
    }

    public String getFullName() {
        return mFullName;
    }
}
