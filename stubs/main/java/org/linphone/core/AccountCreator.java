/* Part of the in-memory stand-in for the SIP engine (not served by a registry): it never reaches a network. */
package org.linphone.core;

/** Collects the account's fields and turns them into a proxy config plus auth info of the core. */
public class AccountCreator {
    private final Core core;
    private String username;
    private String domain;
    private String password;
    private String displayName;
    private TransportType transport = TransportType.Udp;

    AccountCreator(Core core) {
        this.core = core;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setTransport(TransportType transport) {
        this.transport = transport;
    }

    /** Adds the proxy config and its auth info to the core; null when user or domain is missing. */
    public ProxyConfig createProxyConfig() {
        if (username == null || username.isEmpty() || domain == null || domain.isEmpty()) {
            return null;
        }
        String name = displayName == null || displayName.isEmpty() ? "" : "\"" + displayName + "\" ";
        ProxyConfig cfg = new ProxyConfig(Address.parse(name + "<sip:" + username + "@" + domain + ">"), transport);
        core.addAuthInfo(Factory.instance().createAuthInfo(username, password, domain));
        core.addProxyConfig(cfg);
        return cfg;
    }
}
