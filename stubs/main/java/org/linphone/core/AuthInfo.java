/* Part of the in-memory stand-in for the SIP engine (not served by a registry): it never reaches a network. */
package org.linphone.core;

/** The credentials the engine registers a proxy config with. */
public class AuthInfo {
    private final String username;
    private final String password;
    private final String domain;

    AuthInfo(String username, String password, String domain) {
        this.username = username;
        this.password = password;
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }
}
