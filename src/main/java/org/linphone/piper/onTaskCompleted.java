/*
 * Callback letting a finished task report an Integer, String or JSONObject.
 */
package org.linphone.piper;

import org.json.JSONObject;

public interface onTaskCompleted {

    public void completed(Integer val);
    public void completed(String val);
    public void completed(JSONObject val);
}
