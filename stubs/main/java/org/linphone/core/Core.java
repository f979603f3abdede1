/* Part of the in-memory stand-in for the SIP engine (not served by a registry): it never reaches a network. */
package org.linphone.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.linphone.core.tools.Log;

/**
 * Holds proxy configs, auth info, calls and call logs in memory. Every state change reaches the
 * listeners on the main looper: a default proxy config registers (Progress, then Ok), and the far end
 * of an outgoing call rings and answers by itself.
 */
public class Core {
    public enum LogCollectionUploadState {
        InProgress, Delivered, NotDelivered
    }

    static final long RING_DELAY_MS = 1000;
    static final long ANSWER_DELAY_MS = 2000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CoreListenerStub> listeners = new ArrayList<>();
    private final List<ProxyConfig> proxyConfigs = new ArrayList<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private final List<CallLog> callLogs = new ArrayList<>();
    private ProxyConfig defaultProxyConfig;
    private String stunServer;
    private boolean iceEnabled;

    Core(Context context) {
        this.context = context;
    }

    public void addListener(CoreListenerStub listener) {
        listeners.add(listener);
    }

    public void removeListener(CoreListenerStub listener) {
        listeners.remove(listener);
    }

    /**
     * The URL argument is ignored here, while the real engine's account creator uses it to reach
     * its account server.
     */
    public AccountCreator createAccountCreator(String xmlRpcUrl) {
        return new AccountCreator(this);
    }

    public void addProxyConfig(ProxyConfig cfg) {
        proxyConfigs.add(cfg);
    }

    public ProxyConfig[] getProxyConfigList() {
        return proxyConfigs.toArray(new ProxyConfig[0]);
    }

    public void clearProxyConfig() {
        for (ProxyConfig cfg : getProxyConfigList()) {
            setRegistrationState(cfg, RegistrationState.Cleared, "Unregistered");
        }
        proxyConfigs.clear();
        defaultProxyConfig = null;
    }

    public ProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    /** A new default proxy config registers with the auth info of its user and domain. */
    public void setDefaultProxyConfig(ProxyConfig cfg) {
        defaultProxyConfig = cfg;
        if (cfg == null) {
            return;
        }
        Log.i("Registering " + cfg.getIdentityAddress().asString());
        setRegistrationState(cfg, RegistrationState.Progress, "Registration in progress");
        boolean known = findAuthInfo(cfg) != null;
        // Registration succeeds whenever auth info with the identity's user and domain exists,
        // without checking the password, where the real engine registers with the proxy over the
        // network.
        setRegistrationState(cfg, known ? RegistrationState.Ok : RegistrationState.Failed,
                known ? "Registration successful" : "No credentials");
    }

    public void addAuthInfo(AuthInfo info) {
        authInfos.add(info);
    }

    public AuthInfo[] getAuthInfoList() {
        return authInfos.toArray(new AuthInfo[0]);
    }

    public void clearAllAuthInfo() {
        authInfos.clear();
    }

    private AuthInfo findAuthInfo(ProxyConfig cfg) {
        for (AuthInfo info : authInfos) {
            if (info.getUsername().equals(cfg.getIdentityAddress().getUsername())
                    && info.getDomain().equals(cfg.getDomain())) {
                return info;
            }
        }
        return null;
    }

    public void setStunServer(String stunServer) {
        this.stunServer = stunServer;
    }

    public String getStunServer() {
        return stunServer;
    }

    public void enableIce(boolean enable) {
        iceEnabled = enable;
    }

    public boolean iceEnabled() {
        return iceEnabled;
    }

    public Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    /** Newest first. */
    public CallLog[] getCallLogs() {
        return callLogs.toArray(new CallLog[0]);
    }

    /** Calls the address from the default proxy config's identity; the far end rings, then answers. */
    public Call inviteAddress(Address to) {
        if (to == null || defaultProxyConfig == null) {
            return null;
        }
        // No INVITE is sent: the far end rings after RING_DELAY_MS and answers after
        // ANSWER_DELAY_MS on its own, while in the real engine the remote party decides.
        Call call = new Call(this, Call.Dir.Outgoing, defaultProxyConfig.getIdentityAddress(), to);
        calls.add(call);
        Log.i("Calling " + to.asString());
        setCallState(call, Call.State.OutgoingInit, "Starting outgoing call", 0);
        setCallState(call, Call.State.OutgoingProgress, "Outgoing call in progress", 0);
        setCallState(call, Call.State.OutgoingRinging, "Remote ringing", RING_DELAY_MS);
        setCallState(call, Call.State.Connected, "Connected", ANSWER_DELAY_MS);
        setCallState(call, Call.State.StreamsRunning, "Streams running", ANSWER_DELAY_MS);
        return call;
    }

    void terminate(Call call) {
        if (!calls.remove(call)) {
            return;
        }
        handler.removeCallbacksAndMessages(call);
        call.endedAt = SystemClock.elapsedRealtime();
        callLogs.add(0, call.toLog());
        Log.i("Call ended after " + call.getDuration() + " s");
        setCallState(call, Call.State.End, "Call terminated", 0);
        setCallState(call, Call.State.Released, "Call released", 0);
    }

    private void setCallState(Call call, Call.State state, String message, long delayMs) {
        handler.postAtTime(() -> {
            call.state = state;
            if (state == Call.State.Connected) {
                call.connectedAt = SystemClock.elapsedRealtime();
            }
            for (CoreListenerStub l : new ArrayList<>(listeners)) {
                l.onCallStateChanged(this, call, state, message);
            }
        }, call, SystemClock.uptimeMillis() + delayMs);
    }

    private void setRegistrationState(ProxyConfig cfg, RegistrationState state, String message) {
        handler.post(() -> {
            cfg.state = state;
            for (CoreListenerStub l : new ArrayList<>(listeners)) {
                l.onRegistrationStateChanged(this, cfg, state, message);
            }
        });
    }

    /** Writes the engine's log lines to a file and reports its address as delivered. */
    public void uploadLogCollection() {
        // The log goes to a file in the app cache and is reported Delivered with that file's URI,
        // where the real engine uploads it to a server.
        handler.post(() -> {
            for (CoreListenerStub l : new ArrayList<>(listeners)) {
                l.onLogCollectionUploadStateChanged(this, LogCollectionUploadState.InProgress, "");
            }
            LogCollectionUploadState state;
            String info;
            File file = new File(context.getCacheDir(), "linphone-log.txt");
            try (FileWriter out = new FileWriter(file)) {
                for (String line : Log.lines()) {
                    out.write(line + "\n");
                }
                state = LogCollectionUploadState.Delivered;
                info = file.toURI().toString();
            } catch (IOException e) {
                state = LogCollectionUploadState.NotDelivered;
                info = e.getMessage();
            }
            for (CoreListenerStub l : new ArrayList<>(listeners)) {
                l.onLogCollectionUploadStateChanged(this, state, info);
            }
        });
    }
}
