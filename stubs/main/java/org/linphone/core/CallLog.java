/* Part of the in-memory stand-in for the SIP engine (not served by a registry): it never reaches a network. */
package org.linphone.core;

/** What is left of a call once it has ended. */
public class CallLog {
    private final Call.Dir dir;
    private final Address from;
    private final Address to;
    private final int duration;

    CallLog(Call.Dir dir, Address from, Address to, int duration) {
        this.dir = dir;
        this.from = from;
        this.to = to;
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public Call.Dir getDir() {
        return dir;
    }

    public Address getFromAddress() {
        return from;
    }

    public Address getToAddress() {
        return to;
    }
}
