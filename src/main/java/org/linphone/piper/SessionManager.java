/*
 * Persists the dialer's login, balance, call, SIP, tunnel, switch and URL settings in one private
 * SharedPreferences file and reads them back with fixed defaults. The constructor opens the file
 * and a single Editor that every setter reuses; each setter puts its values and calls commit,
 * which writes synchronously before returning. Most getters wrap one value in a new HashMap keyed
 * by the matching public constant, while the later ones return the bare value. Each key must
 * always be written and read with the same type, because SharedPreferences throws
 * ClassCastException when the stored type differs.
 */
package org.linphone.piper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import org.linphone.R;

public class SessionManager {

    /**
     * Opened once in the constructor; values committed through editor are visible to every getter
     * at once.
     */
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    private static final String PREF_NAME = "dialer";

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";
    /**
     * The key constants are public so callers can look up the single entry in the maps the getters
     * return. baseurl and base_url, switchip and switch_ip, and SipBalance and balance are
     * separate keys with separate accessors, so writing one never changes the other.
     */
    public static final String baseurl = "baseurl";
    public static final String SubscriberId = "SubscriberId";
    public static final String Password = "Password";
    public static final String SipBalance = "SipBalance";
    public static final String CountryCode = "CountryCode";
    public static final String MobNumber = "MobNumber";
    public static final String SipRegister = "SipRegister";
    public static final String SelectedNumber = "SelectedNumber";
    public static final String CallMade = "CallMade";
    public static final String refreshedToken = "refreshedToken";
    public static final String flag = "flag";
    public static final String tunnelswitched = "tunnelswitched";
    public static final String tunnelversion = "tunnelversion";
    public static final String tunnelport = "tunnelport";
    public static final String tunnelip = "tunnelip";
    public static final String tunnelid = "tunnelid";
    public static final String switchip = "switchip";
    public static final String sipip = "sipip";
    public static final String sipport = "sipport";
    public static final String siptype = "siptype";
    public static final String delaytime_ms = "delaytime_ms";
    public static final String switchport = "switchport";
    public static final String switchversion = "switchversion";
    public static final String switchid = "switchid";
    public static final String promocode = "promocode";
    public static final String creditcountry = "creditcountry";
    public static final String smsreceived = "smsreceived";
    public static final String sms = "sms";
    public static final String introshown = "introshown";
    public static final String callconnected = "callconnected";
    public static final String iscallup = "iscallup";
    public static final String iscalldown = "iscalldown";
    public static final String CallName = "CallName";
    public static final String CallNum = "CallNum";
    public static final String CallUrl = "CallUrl";
    public static final String balance = "balance";
    public static final String turbulonswitcher_eti = "turbulonswitcher_eti";
    public static final String turbulonswitcher_du = "turbulonswitcher_du";
    public static final String data_update = "data_update";
    public static final String recharge_url = "recharge_url";
    public static final String login_url = "login_url";
    public static final String switch_url = "switch_url";
    public static final String switch_ip = "switch_ip";
    public static final String tunnel_url = "tunnel_url";
    public static final String app_update_alert = "app_update_alert";
    public static final String last_call_duration = "last_call_duration";
    public static final String call_duration_second = "call_duration_second";
    public static final String base_url = "base_url";


    // Constructor
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One Editor serves the object's whole life: puts from any setter sit in it until the next
        // commit, which is why every setter ends with commit.
        editor = pref.edit();
    }


    /**
     * Reads the key written by SaveSwitchData, not the one written by setBase_url, and returns an
     * empty string when it is unset.
     */
    public HashMap<String, String> getbaseurl() {
        HashMap<String, String> user = new HashMap<>();
        user.put(baseurl, pref.getString(baseurl, ""));
        return user;
    }

    /**
     * Bundles the values saveCredentials writes. The defaults are empty strings, the
     * loading_credit resource text for SipBalance, and the text "false" for SipRegister, so
     * callers compare strings rather than parse a boolean.
     */
    public HashMap<String, String> getCredentials() {
        HashMap<String, String> user = new HashMap<>();
        user.put(SubscriberId, pref.getString(SubscriberId, ""));
        user.put(Password, pref.getString(Password, ""));
        user.put(SipBalance, pref.getString(SipBalance, _context.getString(R.string.loading_credit)));
        user.put(CountryCode, pref.getString(CountryCode, ""));
        user.put(MobNumber, pref.getString(MobNumber, ""));
        user.put(SipRegister, pref.getString(SipRegister, "false"));
        return user;
    }

    /**
     * Returns what saveCallDetails last stored, with empty strings if no call has been saved.
     */
    public HashMap<String, String> getCallDetails() {
        HashMap<String, String> user = new HashMap<>();
        user.put(CallName, pref.getString(CallName, ""));
        user.put(CallNum, pref.getString(CallNum, ""));
        user.put(CallUrl, pref.getString(CallUrl, ""));
        return user;
    }

    public HashMap<String, String> getsms() {
        HashMap<String, String> sms_map = new HashMap<>();
        sms_map.put(sms, pref.getString(sms, ""));
        return sms_map;
    }

    public HashMap<String, String> getSelectedNumber() {
        HashMap<String, String> user = new HashMap<>();
        user.put(SelectedNumber, pref.getString(SelectedNumber, ""));
        return user;
    }

    public HashMap<String, String> getrefreshedToken() {
        HashMap<String, String> user = new HashMap<>();
        user.put(refreshedToken, pref.getString(refreshedToken, ""));
        return user;
    }

    /**
     * The Integer getters use getInt, so these keys must only ever be written with putInt, as
     * SaveTunnelData does; a string under the same key would throw ClassCastException here.
     */
    public HashMap<String, Integer> gettunnelversion() {
        HashMap<String, Integer> user = new HashMap<>();
        user.put(tunnelversion, pref.getInt(tunnelversion, 0));
        return user;
    }

    public HashMap<String, String> gettunnelip() {
        HashMap<String, String> user = new HashMap<>();
        user.put(tunnelip, pref.getString(tunnelip, ""));
        return user;
    }

    public HashMap<String, Integer> gettunnelport() {
        HashMap<String, Integer> user = new HashMap<>();
        // An unset port defaults to 443, so before any SaveTunnelData call the map holds
        // tunnelport=443.
        user.put(tunnelport, pref.getInt(tunnelport, 443));
        return user;
    }

    public HashMap<String, Integer> gettunnelid() {
        HashMap<String, Integer> user = new HashMap<>();
        user.put(tunnelid, pref.getInt(tunnelid, 0));
        return user;
    }

    public HashMap<String, String> getswitchip() {
        HashMap<String, String> user = new HashMap<>();
        user.put(switchip, pref.getString(switchip, ""));
        return user;
    }

    public HashMap<String, Integer> getswitchport() {
        HashMap<String, Integer> user = new HashMap<>();
        // An unset switch port defaults to 8080.
        user.put(switchport, pref.getInt(switchport, 8080));
        return user;
    }

    public HashMap<String, Integer> getswitchversion() {
        HashMap<String, Integer> user = new HashMap<>();
        user.put(switchversion, pref.getInt(switchversion, 0));
        return user;
    }

    /**
     * The switch id is kept as a String defaulting to "0", unlike tunnelid, which is an int; the
     * map is keyed by switchid.
     */
    public HashMap<String, String> getswitchid() {
        HashMap<String, String> user = new HashMap<>();
        user.put(switchid, pref.getString(switchid, "0"));
        return user;
    }

    public HashMap<String, String> getPromocode() {
        HashMap<String, String> user = new HashMap<>();
        user.put(promocode, pref.getString(promocode, ""));
        return user;
    }

    /**
     * Returns the id stored by saveCreditCountry, or 0 when it is unset.
     */
    public HashMap<String, Integer> getcreditcountry() {
        HashMap<String, Integer> user = new HashMap<>();
        user.put(creditcountry, pref.getInt(creditcountry, 0));
        return user;
    }

    /**
     * Writes all six login values together with IS_LOGIN=true in a single commit.
     */
    public void saveCredentials(String SubscriberIdValue, String PasswordValue, String SipBalanceValue, String countryCodeValue, String Mobnumber, String SipstatusValue) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        editor.putString(SubscriberId, SubscriberIdValue);
        editor.putString(Password, PasswordValue);
        editor.putString(SipBalance, SipBalanceValue);
        editor.putString(CountryCode, countryCodeValue);
        editor.putString(MobNumber, Mobnumber);
        editor.putString(SipRegister, SipstatusValue);

        // commit changes
        editor.commit();
    }

    /**
     * Updates only the balance and registration status; subscriber id, password and number stay as
     * saved.
     */
    public void saveREgStatusandBalance(String SipBalanceValue, String SipstatusValue) {


        editor.putString(SipBalance, SipBalanceValue);
        editor.putString(SipRegister, SipstatusValue);

        // commit changes
        editor.commit();
    }

    /**
     * Replaces the country code and number only, leaving the credentials and balance unchanged.
     */
    public void saveChangedNumber(String countryCodeValue, String Mobnumber) {

        editor.putString(CountryCode, countryCodeValue);
        editor.putString(MobNumber, Mobnumber);


        // commit changes
        editor.commit();
    }

    public void saveSipstatus(String Sipstatus) {

        editor.putString(SipRegister, Sipstatus);

        // commit changes
        editor.commit();
    }

    /**
     * The caller's photo value is kept under the CallUrl key, which getCallDetails returns.
     */
    public void saveCallDetails(String CallerName, String CallerNum, String CallerPhoto) {

        editor.putString(CallName, CallerName);
        editor.putString(CallNum, CallerNum);
        editor.putString(CallUrl, CallerPhoto);


        // commit changes
        editor.commit();
    }

    public void saveSelectedNumber(String number) {
        editor.putString(SelectedNumber, number);
        editor.commit();
    }

    /**
     * Every boolean flag below defaults to false when its key has never been written.
     */
    public boolean isCallMade() {
        return pref.getBoolean(CallMade, false);
    }

    public boolean isflag() {
        return pref.getBoolean(flag, false);
    }

    public boolean isTunnelSwitched() {
        return pref.getBoolean(tunnelswitched, false);
    }

    public boolean isintroshown() {
        return pref.getBoolean(introshown, false);
    }

    public boolean issmsreceived() {
        return pref.getBoolean(smsreceived, false);
    }

    public boolean iscallconnected() {
        return pref.getBoolean(callconnected, false);
    }

    public boolean iscallUp() {
        return pref.getBoolean(iscallup, false);
    }

    public boolean iscallDown() {
        return pref.getBoolean(iscalldown, false);
    }

    /**
     * Writes SipBalance, the value getCredentials returns, not the separate balance key used by
     * saveBalanceValue.
     */
    public void saveBalance(String value) {
        editor.putString(SipBalance, value);
        editor.commit();

    }

    /**
     * Overload of the no-argument isCallMade: this one stores the flag and the other reads it.
     */
    public void isCallMade(boolean value) {
        editor.putBoolean(CallMade, value);
        editor.commit();

    }

    public void SaveFlag(boolean value) {
        editor.putBoolean(flag, value);
        editor.commit();

    }

    public void SaveToken(String value) {
        editor.putString(refreshedToken, value);
        editor.commit();

    }

    public void tunnelSwitched(boolean value) {
        editor.putBoolean(tunnelswitched, value);
        editor.commit();

    }

    /**
     * All four tunnel values go in one commit; version, port and id are ints and are read back by
     * the Integer getters above.
     */
    public void SaveTunnelData(int version, int port, String ip, int id) {

        editor.putInt(tunnelversion, version);
        editor.putInt(tunnelport, port);
        editor.putInt(tunnelid, id);
        editor.putString(tunnelip, ip);

        editor.commit();

    }

    public void Saveturbulonswitcher_eti(String url) {

        editor.putString(turbulonswitcher_eti, url);

        editor.commit();

    }

    public void Saveturbulonswitcher_du(String url) {

        editor.putString(turbulonswitcher_du, url);

        editor.commit();

    }

    /**
     * Returns the text stored by Saveturbulonswitcher_eti, or empty if it was never saved;
     * getturbulonswitcher_du below works the same way for its own key.
     */
    public HashMap<String, String> getturbulonswitcher_eti() {


        HashMap<String, String> user = new HashMap<>();
        user.put(turbulonswitcher_eti, pref.getString(turbulonswitcher_eti, ""));
        return user;

    }

    public HashMap<String, String> getturbulonswitcher_du() {


        HashMap<String, String> user = new HashMap<>();

        user.put(turbulonswitcher_du, pref.getString(turbulonswitcher_du, ""));
        return user;

    }

    /**
     * The parameter baseurl hides the key constant, so the key is written as
     * SessionManager.baseurl; without the prefix the URL itself would become the key. The id is
     * stored as a String to match getswitchid, and the port and version as ints to match the
     * Integer getters.
     */
    public void SaveSwitchData(int version, int port, String ip, String id, String baseurl) {

        editor.putInt(switchversion, version);
        editor.putInt(switchport, port);
        editor.putString(switchid, id);
        editor.putString(switchip, ip);
        editor.putString(SessionManager.baseurl, baseurl);

        editor.commit();

    }

    /**
     * The port and type are stored as Strings, matching the string defaults in getsipData.
     */
    public void SaveSipData(String ip, String port, String type) {

        editor.putString(sipip, ip);
        editor.putString(sipport, port);
        editor.putString(siptype, type);

        editor.commit();

    }

    public void SaveDelayTime(String delaytime) {

        editor.putString(delaytime_ms, delaytime);

        editor.commit();

    }


    /**
     * The unset defaults are an empty ip, port "5060" and type "0"; callers that need numbers must
     * parse them.
     */
    public HashMap<String, String> getsipData() {


        HashMap<String, String> user = new HashMap<>();


        user.put(sipip, pref.getString(sipip, ""));
        user.put(sipport, pref.getString(sipport, "5060"));
        user.put(siptype, pref.getString(siptype, "0"));


        return user;

    }

    /**
     * The delay is kept as text, and the default "10000" applies until SaveDelayTime runs.
     */
    public HashMap<String, String> getDelayTime() {
        HashMap<String, String> user = new HashMap<>();
        user.put(delaytime_ms, pref.getString(delaytime_ms, "10000"));
        return user;

    }

    /**
     * Blanks only the two IPs; ports, versions and ids stay, and the IP getters then return empty
     * text just as if nothing had been set.
     */
    public void ClearTunnelAndSwitchData() {

        editor.putString(switchip, "");
        editor.putString(tunnelip, "");

        editor.commit();

    }

    public void SavePromocode(String promo) {


        editor.putString(promocode, promo);

        editor.commit();

    }

    public void saveCreditCountry(int id) {


        editor.putInt(creditcountry, id);

        editor.commit();

    }


    /**
     * The parameter sms hides the key constant, hence SessionManager.sms; the received flag and
     * the message are committed together.
     */
    public void savesmsreceived(boolean b, String sms) {


        editor.putBoolean(smsreceived, b);
        editor.putString(SessionManager.sms, sms);

        editor.commit();

    }


    public void SaveIntroShown(boolean b) {


        editor.putBoolean(introshown, b);

        editor.commit();

    }


    public void SaveCallConnected(boolean b) {


        editor.putBoolean(callconnected, b);

        editor.commit();

    }

    public void saveCallup(boolean b) {

        editor.putBoolean(iscallup, b);

        editor.commit();
    }

    public void saveCalldown(boolean b) {
        editor.putBoolean(iscalldown, b);

        editor.commit();
    }

    /**
     * This is separate from SipBalance, so getCredentials does not see this value.
     */
    public void saveBalanceValue(String value) {
        editor.putString(balance, value);

        editor.commit();
    }

    public String getBalanceValue() {


        return pref.getString(balance, "");

    }

    public void setData_update(int data_updateVal) {
        editor.putInt(data_update, data_updateVal);

        editor.commit();
    }

    /**
     * Returns 0 until setData_update stores a value.
     */
    public int getData_update() {


        return pref.getInt(data_update, 0);

    }

    public void setRecharge_url(String rec_url) {
        editor.putString(recharge_url, rec_url);

        editor.commit();
    }

    /**
     * Like the other URL getters below, this returns an empty string until its setter runs.
     */
    public String getRecharge_url() {


        return pref.getString(recharge_url, "");

    }

    public void setLogin_url(String login_urlVal) {
        editor.putString(login_url, login_urlVal);

        editor.commit();
    }

    public String getLogin_url() {
        return pref.getString(login_url, "");
    }

    public void setSwitch_url(String switch_urlVal) {
        editor.putString(switch_url, switch_urlVal);

        editor.commit();
    }

    public String getSwitch_url() {


        return pref.getString(switch_url, "");

    }

    public void setSwitch_ip(String switch_ipVal) {
        editor.putString(switch_ip, switch_ipVal);

        editor.commit();
    }

    public String getSwitch_ip() {


        return pref.getString(switch_ip, "");

    }

    public void setTunnel_url(String tunnel_urlVal) {
        editor.putString(tunnel_url, tunnel_urlVal);

        editor.commit();
    }

    public String getTunnel_url() {
        return pref.getString(tunnel_url, "");
    }

    public void setApp_updateAlert(String app_updateAlertVal) {
        editor.putString(app_update_alert, app_updateAlertVal);

        editor.commit();
    }

    public String getApp_updateAlert() {
        return pref.getString(app_update_alert, "");
    }


    public void setLast_call_duration(String last_call_durationVal) {
        editor.putString(last_call_duration, last_call_durationVal);

        editor.commit();
    }

    public String getLast_call_duration() {
        return pref.getString(last_call_duration, "");
    }

    public void setCall_duration_second(int call_duration_secondVal) {
        editor.putInt(call_duration_second, call_duration_secondVal);

        editor.commit();
    }

    /**
     * An unset duration reads as 1000, not 0.
     */
    public int getCall_duration_second() {
        return pref.getInt(call_duration_second, 1000);
    }


    public void setBase_url(String base_urlVal) {
        editor.putString(base_url, base_urlVal);
        editor.commit();
    }

    /**
     * Unlike the other URL getters, this key has a built-in fallback address, so it only returns
     * empty text if empty text was saved.
     */
    public String getBase_url() {
        return pref.getString(base_url, "https://dialer-service.example");
    }



}
