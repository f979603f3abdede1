/*
 * Callback interface signalling that a waited-for service has become ready.
 */
package org.linphone.utils;

public interface ServiceWaitThreadListener {
	public void onServiceReady();
}
