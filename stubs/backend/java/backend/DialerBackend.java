/*
 * Stand-in for the dialer's back end and its switch (a server that cannot be had here): one small
 * HTTP server on a free loopback port with in-memory state seeded from seed.properties beside it.
 * Every answer is computed from that state: subscribers by msisdn, OTPs (logged as an SMS would
 * carry them), PINs, balances, vouchers, rates by longest prefix, transfers and card transactions.
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public class DialerBackend {
    public static class Subscriber {
        public final String msisdn;
        public final String subscriberId;
        public final String password;
        public BigDecimal balance;
        public String pin;

        Subscriber(String msisdn, String subscriberId, String password, BigDecimal balance, String pin) {
            this.msisdn = msisdn;
            this.subscriberId = subscriberId;
            this.password = password;
            this.balance = balance;
            this.pin = pin;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Subscriber> subscribers = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, BigDecimal> vouchers = new HashMap<>();
    private final Map<String, Boolean> usedVouchers = new HashMap<>();
    private final TreeMap<String, String[]> rates = new TreeMap<>();
    private final Map<String, String> openTransactions = new HashMap<>();
    private final BigDecimal couponAmount;
    private final BigDecimal couponFee;
    private HttpServer server;
    /** The query string of the last request, as a proxy or server log would record it. */
    public volatile String lastQuery;
    private int transactions;

    public DialerBackend() throws IOException {
        Properties seed = new Properties();
        try (InputStream in = DialerBackend.class.getResourceAsStream("seed.properties")) {
            seed.load(in);
        }
        for (String key : seed.stringPropertyNames()) {
            String[] v = seed.getProperty(key).split("\\|");
            String id = key.substring(key.indexOf('.') + 1);
            if (key.startsWith("subscriber.")) {
                subscribers.put(id, new Subscriber(id, v[0], v[1], new BigDecimal(v[2]), v[3]));
            } else if (key.startsWith("voucher.")) {
                vouchers.put(id, new BigDecimal(v[0]));
            } else if (key.startsWith("rate.")) {
                rates.put(id, v);
            }
        }
        couponAmount = new BigDecimal(seed.getProperty("coupon.amount"));
        couponFee = new BigDecimal(seed.getProperty("coupon.fee"));
    }

    /** Starts on a free loopback port and returns the base address, without a trailing "/". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return baseUrl();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public synchronized Subscriber subscriber(String msisdn) {
        return subscribers.get(msisdn);
    }

    /** The OTP last sent to the number, as its SMS would show it. */
    public synchronized String otpFor(String msisdn) {
        return otps.get(msisdn);
    }

    private void handle(HttpExchange ex) throws IOException {
        lastQuery = ex.getRequestURI().getRawQuery();
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.contains("json") && !text.isBlank()) {
            Map<?, ?> json = gson.fromJson(text, Map.class);
            json.forEach((k, v) -> p.put(String.valueOf(k), String.valueOf(v)));
        } else {
            parseForm(text, p);
        }
        String path = ex.getRequestURI().getPath();
        Object reply;
        synchronized (this) {
            reply = answer(path, p);
        }
        byte[] out = (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof String ? "text/plain" : "application/json");
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static Map<String, Object> json(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> status(int code, String message) {
        return json("statusCode", code, "message", message);
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.DOWN).toPlainString();
    }

    private Object answer(String path, Map<String, String> p) {
        switch (path) {
            case "/api/settings":
                String base = baseUrl();
                String host = InetAddress.getLoopbackAddress().getHostAddress();
                return json("login_url", base + "/", "switch_url", base + "/", "recharge_url", base + "/",
                        "switch_ip", host, "baseurl", base, "switchip", base, "switchport", 0,
                        "switchversion", 1, "switchid", "1", "sipip", host, "sipport", "5060", "siptype", "0");
            case "/api/login":
                return json("result", subscribers.containsKey(p.get("mobile")));
            case "/api/register":
                Subscriber s = subscribers.get(p.get("mobile"));
                return json("result", s != null && s.subscriberId.equals(p.get("username")) && s.password.equals(p.get("password")));
            case "/api/change-pin":
                return changePin(p);
            case "/ott/ott.jsp":
                return ott(p);
            case "/getOnlyBalance.jsp":
                Subscriber b = bySubscriberId(p.get("subscriberId"));
                return b == null ? "-1" : b.balance.toPlainString();
            case "/RechargeUserJson.jsp":
                return voucherRecharge(p);
            case "/getRatesDetailsJson.jsp":
                return rate(p);
            case "/softphoneRequestJson.jsp":
                return transfer(p);
            case "/api/getRechargeCoupons":
                return json("result", true, "couponAmount", money(couponAmount), "processingFees", money(couponFee),
                        "totalAmount", money(couponAmount.add(couponFee)));
            case "/api/initTransaction":
                if (!subscribers.containsKey(p.get("mobile"))) {
                    return json("result", false, "message", "Unknown subscriber");
                }
                String code = "TXN" + (++transactions);
                openTransactions.put(code, p.get("mobile"));
                return json("result", true, "transaction_code", code);
            case "/api/rechargePiper":
                return cardRecharge(p);
            default:
                return null;
        }
    }

    private Subscriber bySubscriberId(String id) {
        for (Subscriber s : subscribers.values()) {
            if (s.subscriberId.equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** The subscriber whose id and password the call carries, or null. */
    private Subscriber authorised(Map<String, String> p) {
        Subscriber s = bySubscriberId(p.get("subscriberId"));
        return s != null && s.password.equals(p.get("password")) ? s : null;
    }

    private Object ott(Map<String, String> p) {
        String msisdn = p.get("msisdn");
        Subscriber s = subscribers.get(msisdn);
        if ("sendOTP".equals(p.get("actionId"))) {
            String otp = String.format("%06d", random.nextInt(1_000_000));
            otps.put(msisdn, otp);
            System.out.println("[SMS to +" + msisdn + "] Your OTP is " + otp);
            return status(1000, s == null ? "OTP sent for signup" : "OTP sent for login");
        }
        if (!"getCredentials".equals(p.get("actionId"))) {
            return status(-3901600, "Unknown action");
        }
        if (p.containsKey("otp")) {
            if (!p.get("otp").equals(otps.get(msisdn))) {
                return status(-3901607, "Invalid OTP");
            }
            otps.remove(msisdn);
            if (s == null) {
                s = new Subscriber(msisdn, "OTT" + msisdn, Long.toHexString(random.nextLong()), BigDecimal.ZERO, "0000");
                subscribers.put(msisdn, s);
            }
        } else if (s == null) {
            return status(-3901606, "Subscriber not registered");
        }
        Map<String, Object> reply = status(1000, "Success");
        reply.put("subscriberId", s.subscriberId);
        reply.put("password", s.password);
        return reply;
    }

    private Object changePin(Map<String, String> p) {
        Subscriber s = subscribers.get(p.get("country_code") + p.get("mobile_number"));
        if (s == null) {
            return json("status", "false", "message", "Unknown subscriber");
        }
        if (!s.pin.equals(p.get("pin_number"))) {
            return json("status", "false", "message", "Old PIN is wrong");
        }
        s.pin = p.get("new_pin_number");
        return json("status", "true", "message", "PIN changed");
    }

    private Object voucherRecharge(Map<String, String> p) {
        Subscriber s = authorised(p);
        if (s == null) {
            return status(-4120140, "Invalid subscriber or password");
        }
        String pin = p.get("pin");
        if (!vouchers.containsKey(pin)) {
            return status(-4120131, "Invalid voucher PIN");
        }
        if (usedVouchers.containsKey(pin)) {
            return status(-4120106, "Voucher already used");
        }
        usedVouchers.put(pin, true);
        s.balance = s.balance.add(vouchers.get(pin));
        return status(1000, "Recharged \u20AC " + money(vouchers.get(pin)) + ". Balance \u20AC " + money(s.balance));
    }

    private Object rate(Map<String, String> p) {
        Subscriber s = authorised(p);
        if (s == null) {
            return status(-2090112, "Invalid subscriber or password");
        }
        String destination = p.get("destinationId");
        for (int len = destination.length(); len > 0; len--) {
            String[] r = rates.get(destination.substring(0, len));
            if (r != null) {
                BigDecimal perMinute = new BigDecimal(r[1]);
                Map<String, Object> reply = status(1000, "Success");
                reply.put("countryName", r[0]);
                reply.put("minutesAllowed", s.balance.divide(perMinute, 0, RoundingMode.DOWN).toPlainString());
                reply.put("ratePerPulse", "\u20AC " + r[1] + " / min");
                return reply;
            }
        }
        return status(-2090114, "No rate for destination " + destination);
    }

    private Object transfer(Map<String, String> p) {
        Subscriber from = authorised(p);
        if (from == null) {
            return status(-630104, "Invalid subscriber or password");
        }
        String to = p.get("to");
        Subscriber target = to == null ? null : bySubscriberId(to);
        if (target == null || target == from) {
            return status(-1880115, "Unknown recipient " + to);
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(p.get("amount"));
        } catch (RuntimeException e) {
            return status(-630118, "Invalid amount");
        }
        if (amount.signum() <= 0 || amount.compareTo(from.balance) > 0) {
            return status(-630118, "Insufficient balance");
        }
        from.balance = from.balance.subtract(amount);
        target.balance = target.balance.add(amount);
        return status(1000, "Transferred \u20AC " + money(amount) + " to +" + target.msisdn);
    }

    private Object cardRecharge(Map<String, String> p) {
        String code = p.get("transaction_code");
        String mobile = p.get("mobile");
        if (code == null || !mobile.equals(openTransactions.get(code))) {
            return json("result", false, "message", "No open transaction");
        }
        String token = p.get("stripeToken");
        if (token == null || token.isEmpty()) {
            return json("result", false, "message", "No card token");
        }
        openTransactions.remove(code);
        Subscriber s = subscribers.get(mobile);
        s.balance = s.balance.add(couponAmount);
        return json("result", true, "message", "Recharge completed", "transaction_code", code);
    }
}
