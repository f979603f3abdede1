/*
 * Performs a blocking JSON POST over HttpURLConnection and turns any failure into a null return,
 * so callers test for null instead of catching. It must run off the main thread, since Android
 * rejects network calls made there.
 */
package org.linphone.piper;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class JSONfunctions {

    /** POSTs the JSON body and returns the reply's JSON, or null when the call or the reply fails. */
    public static JSONObject postJSONfromURL(String url, JSONObject body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                // String.valueOf sends the text "null" when body is null.
                out.write(String.valueOf(body).getBytes(StandardCharsets.UTF_8));
            }
            StringBuilder sb = new StringBuilder();
            // getInputStream throws for an HTTP error status, and the catch below turns that into
            // null.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            }
            // Throws JSONException when the reply is not a JSON object; the catch below handles
            // that too.
            return new JSONObject(sb.toString());
        } catch (Exception e) {
            Log.e("JSONfunctions", "POST " + url + " failed", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
