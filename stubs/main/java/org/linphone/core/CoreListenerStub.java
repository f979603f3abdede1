/* Part of the in-memory stand-in for the SIP engine (not served by a registry): it never reaches a network. */
package org.linphone.core;

/** Listener whose methods do nothing until overridden. */
public class CoreListenerStub {
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }

    public void onChatRoomRead(Core core, ChatRoom room) {
    }

    public void onMessageReceived(Core core, ChatRoom room, ChatMessage message) {
    }

    public void onMessageReceivedUnableDecrypt(Core core, ChatRoom room, ChatMessage message) {
    }

    public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message) {
    }

    public void onLogCollectionUploadStateChanged(Core core, Core.LogCollectionUploadState state, String info) {
    }
}
