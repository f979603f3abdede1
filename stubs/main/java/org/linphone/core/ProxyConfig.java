/* Part of the in-memory stand-in for the SIP engine (not served by a registry): it never reaches a network. */
package org.linphone.core;

/** An account at a SIP proxy; its state follows the registration. */
public class ProxyConfig {
    private final Address identity;
    private final TransportType transport;
    RegistrationState state = RegistrationState.None;

    ProxyConfig(Address identity, TransportType transport) {
        this.identity = identity;
        this.transport = transport;
    }

    public RegistrationState getState() {
        return state;
    }

    public Address getIdentityAddress() {
        return identity;
    }

    public String getDomain() {
        return identity.getDomain();
    }

    public TransportType getTransport() {
        return transport;
    }
}
