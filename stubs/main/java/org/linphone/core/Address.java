/* Part of the in-memory stand-in for the SIP engine (not served by a registry): it never reaches a network. */
package org.linphone.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A SIP address: optional display name, user and domain. */
public class Address {
    private static final Pattern SIP = Pattern.compile("^\\s*(?:\"?([^\"<]*?)\"?\\s*<)?sips?:(?:([^@;>]+)@)?([^;>]+)[^>]*>?\\s*$");
    private final String displayName;
    private final String username;
    private final String domain;

    private Address(String displayName, String username, String domain) {
        this.displayName = displayName;
        this.username = username;
        this.domain = domain;
    }

    /** Returns null when the text is not a SIP address. */
    static Address parse(String text) {
        Matcher m = text == null ? null : SIP.matcher(text);
        if (m == null || !m.matches()) {
            return null;
        }
        String name = m.group(1) == null || m.group(1).trim().isEmpty() ? null : m.group(1).trim();
        return new Address(name, m.group(2), m.group(3));
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }

    public String asString() {
        String uri = "sip:" + (username == null ? "" : username + "@") + domain;
        return displayName == null ? uri : "\"" + displayName + "\" <" + uri + ">";
    }
}
