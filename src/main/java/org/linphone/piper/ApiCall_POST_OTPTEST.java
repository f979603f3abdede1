/*
 * Sends one form-encoded POST on a background thread and hands the parsed JSON reply to a listener
 * on the UI thread. doInBackground takes the URL and a request type from the first two parameters.
 * It builds the body from the remaining parameters, writes it, reads the whole reply and parses
 * it. onPostExecute then passes the result to the listener's completed method. Any network or
 * parse failure leaves the result null, so the listener has to handle null.
 */
package org.linphone.piper;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiCall_POST_OTPTEST extends AsyncTask<Object, String, JSONObject> {


    private onTaskCompleted listener;


    /**
     * The listener receives exactly one call per execution, from onPostExecute; a null listener
     * makes that call throw.
     */
    public ApiCall_POST_OTPTEST(onTaskCompleted listener) {

        this.listener=listener;
    }

    @Override
    protected JSONObject doInBackground(Object... params) {
        BufferedReader reader = null;
        String data = "";
        System.setProperty("http.keepAlive", "true");
        HttpURLConnection conn = null;
        try {
            String apiURL = (String) params[0];
            // The type must be passed as an Integer. It selects which later parameters are read
            // and which form fields are sent. For any type outside 0 to 3 the body stays empty.
            int type = (int) params[1];

            if (type == 0) {
                // Types 0 and 2 build the same body: execute(url, 0, id, number) sends
                // msisdn=number&actionId=id, with each part URL-encoded.
                String cmd = (String) params[2];
                String msg = (String) params[3];
                String cmd_msisdn = URLEncoder.encode("msisdn", "UTF-8") + "=" + URLEncoder.encode(msg, "UTF-8");
                String cmd_actionId = URLEncoder.encode("actionId", "UTF-8") + "=" + URLEncoder.encode(cmd, "UTF-8");
                data = cmd_msisdn + "&" + cmd_actionId;
            }else if (type == 1) {
                // Type 1 also needs params[4], which is appended as the otp field.
                String cmd = (String) params[2];
                String msg = (String) params[3];
                String msg3 = (String) params[4];
                String cmd_msisdn = URLEncoder.encode("msisdn", "UTF-8") + "=" + URLEncoder.encode(msg, "UTF-8");
                String cmd_actionId = URLEncoder.encode("actionId", "UTF-8") + "=" + URLEncoder.encode(cmd, "UTF-8");
                String cmd_otp = URLEncoder.encode("otp", "UTF-8") + "=" + URLEncoder.encode(msg3, "UTF-8");
                data = cmd_msisdn + "&" + cmd_actionId+ "&" + cmd_otp;
            }else if (type == 2) {
                String cmd = (String) params[2];
                String msg = (String) params[3];
                String cmd_msisdn = URLEncoder.encode("msisdn", "UTF-8") + "=" + URLEncoder.encode(msg, "UTF-8");
                String cmd_actionId = URLEncoder.encode("actionId", "UTF-8") + "=" + URLEncoder.encode(cmd, "UTF-8");
                data = cmd_msisdn + "&" + cmd_actionId;
            } else if (type == 3) {
                    // Type 3 reads params[3] to params[5]. params[3] fills both subscriberId and
                    // userId, and params[4] and params[5] become pin and password.
                    String cmd = (String) params[2];
                    String msg = (String) params[3];
                    String msg2 = (String) params[4];
                    String msg3 = (String) params[5];

                    String cmd_msisdn = URLEncoder.encode("subscriberId", "UTF-8") + "=" + URLEncoder.encode(msg, "UTF-8");
                    String cmd_actionId = URLEncoder.encode("actionId", "UTF-8") + "=" + URLEncoder.encode(cmd, "UTF-8");
                    String cmd_pin = URLEncoder.encode("pin", "UTF-8") + "=" + URLEncoder.encode(msg2, "UTF-8");
                    String cmd_password = URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(msg3, "UTF-8");
                    String cmd_userId= URLEncoder.encode("userId", "UTF-8") + "=" + URLEncoder.encode(msg, "UTF-8");


                data = cmd_msisdn + "&" + cmd_actionId + "&" + cmd_pin+ "&" + cmd_password+ "&" + cmd_userId;
            }

            URL url = new URL(apiURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            // getResponseCode sends the request and waits for the status. For an error status,
            // getInputStream below throws, and the catch block absorbs it.
            conn.getResponseCode();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;

            // Read Server Response
            while ((line = reader.readLine()) != null) {
                // Append server response in string
                sb.append(line).append("\n");
            }

            // Reached only when the whole reply was read; the newline added after each line does
            // not affect JSON parsing.
            data = sb.toString();

        } catch (Exception ex) {
            // After a failure, data still holds the request body or an empty string. Neither is a
            // JSON object, so parsing below throws and null is returned.
            ex.printStackTrace();
        } finally {
            try {
                if (reader != null)
                    reader.close();
                if(conn!= null)
                    conn.disconnect();
            } catch (Exception ex) {

            }
        }
        // Passing data(String JSON) to JSON Object.
        JSONObject jsonObject = null;
        try {
            if(data != null)
                jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        // This runs on the UI thread, so the listener may touch views directly.
        listener.completed(jsonObject);
        super.onPostExecute(jsonObject);
    }
}
