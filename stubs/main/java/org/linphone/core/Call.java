/* Part of the in-memory stand-in for the SIP engine (not served by a registry): it never reaches a network. */
package org.linphone.core;

import android.os.SystemClock;

/** One call of the core; the core moves its state. */
public class Call {
    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, Connected, StreamsRunning,
        End, Released, Error
    }

    public enum Dir {
        Outgoing, Incoming
    }

    private final Core core;
    private final Dir dir;
    private final Address local;
    private final Address remote;
    State state = State.Idle;
    long connectedAt = -1;
    long endedAt = -1;

    Call(Core core, Dir dir, Address local, Address remote) {
        this.core = core;
        this.dir = dir;
        this.local = local;
        this.remote = remote;
    }

    public State getState() {
        return state;
    }

    public Dir getDir() {
        return dir;
    }

    public Address getRemoteAddress() {
        return remote;
    }

    /** Seconds since the call was answered, 0 before. */
    public int getDuration() {
        long end = endedAt < 0 ? SystemClock.elapsedRealtime() : endedAt;
        return connectedAt < 0 ? 0 : (int) ((end - connectedAt) / 1000);
    }

    public void terminate() {
        core.terminate(this);
    }

    CallLog toLog() {
        return dir == Dir.Outgoing ? new CallLog(dir, local, remote, getDuration()) : new CallLog(dir, remote, local, getDuration());
    }
}
