// Stand-in for the app's backend: a small JDK-only HTTP server that answers the rest/ApiInterface paths
// the app calls (form-encoded POST in, JSON in MoviesResponse's keys out) from state kept in memory
// while it runs. Offers come from a tab-separated data file (stubs/server/offers.tsv by default).
// Run: java -cp CLASSES stubserver.StubServer [--port 8765] [--min-version 1] [--offline-times TEXT]
//      [--start-balance 10] [--offers PATH]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class StubServer {
    static final int REFERRED_BONUS = 5, REFER_INSTALL_BONUS = 5, REFER_OFFER_PERCENT = 20;
    static final String DEVICE_TAKEN = "Your Device is Already Registered.",
            ONE_CLICK_TAKEN = "Your Device is Already Registered with One-Click Sign Up.",
            MOBILE_TAKEN = "This Mobile No. is Already Registered. Please Login.",
            NOT_REGISTERED = "This Mobile No. is not Registered with RichCash.";

    private final HttpServer http;
    private final Random random = new Random();
    private int minVersion = 1, startBalance = 10;
    private String offlineTimes;
    private boolean log;
    private List<Map<String, String>> offers = new ArrayList<>();
    // users, referral_clicks, referrals, clicks, credits, retention, recharges, queries: each row a map
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    // caller address -> user_id of the referrer whose link it opened, until a registration from there
    private final Map<String, String> pendingReferrals = new HashMap<>();

    private StubServer(int port, String[] options) throws IOException {
        configure(options);
        if (offers.isEmpty()) {
            configure("--offers", "stubs/server/offers.tsv");
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on loopback (port 0 = a free port) with the command-line options. */
    public static StubServer start(int port, String... options) throws IOException {
        StubServer server = new StubServer(port, options);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = 8765;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
        }
        List<String> options = new ArrayList<>(Arrays.asList(args));
        options.add("--log");
        StubServer server = start(port, options.toArray(new String[0]));
        System.out.println("stub backend on http://127.0.0.1:" + server.port() + "/ with " + server.offers.size() + " offers");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Changes settings while running: --min-version N, --offline-times TEXT, --online, --start-balance N, --offers PATH, --log. */
    public synchronized void configure(String... options) throws IOException {
        for (int i = 0; i < options.length; i++) {
            String option = options[i];
            if (option.equals("--min-version")) minVersion = Integer.parseInt(options[++i]);
            else if (option.equals("--offline-times")) offlineTimes = options[++i];
            else if (option.equals("--online")) offlineTimes = null;
            else if (option.equals("--start-balance")) startBalance = Integer.parseInt(options[++i]);
            else if (option.equals("--offers")) offers = readOffers(options[++i]);
            else if (option.equals("--log")) log = true;
            else if (option.equals("--port")) i++;
            else throw new IllegalArgumentException("unknown option " + option);
        }
    }

    /** For tests: a copy of the user found by user id or device id (keys: id, user_id, mobile_id, password, ref_id, balance, online, ...), or null. */
    public synchronized Map<String, String> user(String userId) {
        Map<String, String> user = find(userId);
        return user == null ? null : new LinkedHashMap<>(user);
    }

    /** For tests: copies of one table's rows, oldest first. */
    public synchronized List<Map<String, String>> rows(String table) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> row : table(table)) copy.add(new LinkedHashMap<>(row));
        return copy;
    }

    /** For tests: a registered user, as a sign-up without referral would leave it. */
    public synchronized void register(String userId, String password) {
        Map<String, String> in = new HashMap<>();
        in.put("user_id", userId);
        in.put("password", password);
        answer("user_registration.php", in, "test");
    }

    private static List<Map<String, String>> readOffers(String path) throws IOException {
        List<Map<String, String>> list = new ArrayList<>();
        String[] keys = null;
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] cells = line.split("\t", -1);
            if (keys == null) {
                keys = cells;
                continue;
            }
            Map<String, String> offer = new LinkedHashMap<>();
            for (int i = 0; i < keys.length; i++) offer.put(keys[i], i < cells.length ? cells[i] : "");
            list.add(offer);
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        Map<String, String> in = form(exchange.getRequestURI().getRawQuery());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream stream = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) body.write(buffer, 0, n);
        }
        in.putAll(form(new String(body.toByteArray(), StandardCharsets.UTF_8)));
        int code = 200;
        String type = "application/json; charset=utf-8", text = null;
        byte[] out;
        if (path.startsWith("/img/")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, path.hashCode() & 0xFFFFFF);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            out = png.toByteArray();
            type = "image/png";
        } else if (path.equals("/referral/refer_table.php")) {
            text = referralLink(in.get("ReferralId"), ip);
            code = text.contains("Unknown") ? 404 : 200;
            type = "text/html; charset=utf-8";
            out = text.getBytes(StandardCharsets.UTF_8);
        } else {
            Map<String, Object> reply = answer(path.substring(path.lastIndexOf('/') + 1), in, ip);
            if (reply == null) {
                code = 404;
                reply = reply("0", "message", "no such path");
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            text = json(reply).replace("{base}", "http://" + (host == null ? "127.0.0.1:" + port() : host));
            out = text.getBytes(StandardCharsets.UTF_8);
        }
        if (log) System.out.println(exchange.getRequestMethod() + " " + path + " " + in + " -> " + code + " " + (text == null ? type : text));
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private synchronized String referralLink(String refId, String ip) {
        Map<String, String> referrer = null;
        for (Map<String, String> user : table("users")) {
            if (user.get("ref_id").equals(refId) || user.get("id").equals(refId)) referrer = user;
        }
        if (referrer == null) return "<html><body><p>Unknown referral code.</p></body></html>";
        pendingReferrals.put(ip, referrer.get("user_id"));
        table("referral_clicks").add(row("referrer", referrer.get("user_id"), "ip", ip, "dated", now()));
        return "<html><body><h3>RichCash</h3><p>Referral code " + referrer.get("ref_id")
                + " saved. Install RichCash and sign up to get Rs." + (startBalance + REFERRED_BONUS) + ".</p></body></html>";
    }

    private synchronized Map<String, Object> answer(String op, Map<String, String> in, String ip) {
        String userId = in.get("user_id");
        Map<String, String> user = find(userId);
        int bal = num(in.get("bal"));
        switch (op) {
            case "check_server.php":
                if (offlineTimes != null) return reply("2", "times", offlineTimes);
                return reply(num(in.get("ver_sion")) >= minVersion ? "1" : "0");
            case "user_id_checking.php": {
                if (blank(userId)) return reply("2", "message", "Please enter a valid mobile no.");
                boolean oneClick = userId.equals(in.get("mobile_id"));
                Map<String, String> taken = oneClick ? user : byUserId(userId);
                if (taken == null) return reply("1");
                if (!oneClick) return reply("2", "message", MOBILE_TAKEN);
                return reply("2", "message", userId.equals(taken.get("user_id")) ? ONE_CLICK_TAKEN : DEVICE_TAKEN);
            }
            case "user_registration.php": {
                if (blank(userId)) return reply("2", "message", "Please enter a valid mobile no.");
                if (byUserId(userId) != null) return reply("2", "message", MOBILE_TAKEN);
                String id = String.valueOf(1001 + table("users").size());
                user = row("id", id, "user_id", userId, "mobile_id", in.get("mobile_id"), "password", str(in.get("password")),
                        "regId", in.get("regId"), "devicedetail", in.get("devicedetail"), "simdetail", in.get("simdetail"),
                        "ref_id", "RC" + id, "balance", String.valueOf(startBalance), "online", "1", "dated", now());
                table("users").add(user);
                Map<String, String> referrer = byUserId(pendingReferrals.remove(ip));
                if (referrer != null) {
                    table("referrals").add(row("referrer", referrer.get("user_id"), "user_id", userId, "dated", now()));
                    credit(user, REFERRED_BONUS, "referred_signup", referrer.get("user_id"));
                    credit(referrer, REFER_INSTALL_BONUS, "referral_install", userId);
                }
                return reply("1", "refer", referrer == null ? "cored" : "referred", "balance", user.get("balance"),
                        "id", id, "ref_id", user.get("ref_id"));
            }
            case "tb_login_mobile.php":
                user = byUserId(userId);
                if (user == null) return reply("2", "message", NOT_REGISTERED);
                if (!user.get("password").equals(in.get("password"))) return reply("2", "message", "Incorrect Password. Please try again.");
                return reply("1", "id", user.get("id"), "balance", user.get("balance"), "ref_id", user.get("ref_id"));
            case "tb_login.php":
                if (user == null) return reply("2", "message", "No account is registered with this device.");
                return reply("1", "id", user.get("id"), "balance", user.get("balance"), "ref_id", user.get("ref_id"));
            case "change_password.php":
                user = byUserId(userId);
                if (user == null) return reply("2", "message", NOT_REGISTERED);
                user.put("password", String.valueOf(100000 + random.nextInt(900000)));
                return reply("1", "password", user.get("password"), "message", "Your password has been reset.");
            case "tb_getbalance.php":
                if (user == null) return reply("2", "message", "Unknown user.");
                if (in.containsKey("status")) user.put("online", in.get("status"));
                return reply("1", "balance", user.get("balance"), "id", user.get("id"), "ref_id", user.get("ref_id"));
            case "tb_status.php":
                if (user == null) return reply("2", "message", "Unknown user.");
                user.put("online", str(in.get("status")));
                return reply("1");
            case "referral_status.php": {
                if (user == null) return reply("2", "message", "Unknown user.");
                String me = user.get("user_id");
                int install = sum("credits", "user_id", me, "kind", "referral_install"), offer = sum("credits", "user_id", me, "kind", "referral_offer");
                return reply("1", "click", String.valueOf(count("referral_clicks", "referrer", me)),
                        "install", String.valueOf(count("referrals", "referrer", me)), "moneyinstall", String.valueOf(install),
                        "moneyoffer", String.valueOf(offer), "totalmoney", String.valueOf(install + offer));
            }
            case "tb_earn.php": {
                Map<String, Object> reply = reply("1");
                reply.put("products", offers);
                return reply;
            }
            case "offer_table.php": {
                Map<String, String> offer = offer(in.get("offer"));
                if (user == null || offer == null) return reply("2", "message", "Unknown user or offer.");
                table("clicks").add(row("user_id", user.get("user_id"), "offer", offer.get("name"), "dated", now()));
                return reply("1", "message", "Click recorded.");
            }
            case "offer_credit.php": {
                Map<String, String> offer = offer(in.get("offer"));
                if (user == null || offer == null) return reply("2", "message", "Unknown user or offer.");
                String me = user.get("user_id"), name = offer.get("name");
                if (count("clicks", "user_id", me, "offer", name) == 0) return reply("2", "message", "No click recorded for " + name + ".");
                if (count("credits", "user_id", me, "kind", "offer", "detail", name) > 0) return reply("2", "message", name + " is already credited.");
                int price = num(offer.get("price")), later = retentionBonus(offer);
                credit(user, price, "offer", name);
                for (Map<String, String> referral : select("referrals", "user_id", me)) {
                    int share = price * REFER_OFFER_PERCENT / 100;
                    if (share > 0) credit(byUserId(referral.get("referrer")), share, "referral_offer", me);
                }
                if (later > 0) table("retention").add(row("user_id", me, "offer", name, "bal", String.valueOf(later), "status", "0", "dated", now()));
                return reply("1", "message", "Congratulations! Rs." + price + " has been credited to your RichCash account for " + name + ".",
                        "balance", String.valueOf(later));
            }
            case "retention.php": {
                if (user == null) return reply("2", "message", "Unknown user.");
                for (Map<String, String> pending : select("retention", "user_id", user.get("user_id"), "status", "0", "bal", String.valueOf(bal))) {
                    pending.put("status", "1");
                    credit(user, bal, "retention", pending.get("offer"));
                    return reply("1", "balance", user.get("balance"));
                }
                return reply("2", "message", "No retention bonus of Rs." + bal + " is pending.");
            }
            case "daily_bonus.php":
                // A call without a real user (the 24-hour alarm's) only announces the bonus: nobody is credited.
                if (user == null) return reply("1", "balance", String.valueOf(num(in.get("realbal"))));
                if (count("credits", "user_id", user.get("user_id"), "kind", "daily", "day", now().substring(0, 10)) > 0) {
                    return reply("2", "message", "Daily bonus is already claimed today.");
                }
                credit(user, bal, "daily", "");
                return reply("1", "balance", user.get("balance"));
            case "videobal.php":
                if (user == null) return reply("2", "message", "Unknown user.");
                credit(user, bal, "video", "");
                return reply("1", "balance", user.get("balance"));
            case "nointeraction.php":
                if (user == null || count("credits", "user_id", user.get("user_id"), "kind", "nointeraction", "detail", String.valueOf(bal)) > 0) {
                    return reply("2", "message", "No bonus.");
                }
                credit(user, bal, "nointeraction", String.valueOf(bal));
                return reply("1", "balance", user.get("balance"));
            case "tb_recharge.php": {
                if (userId == null) user = find(in.get("device_id"));
                int amount = num(in.get("amount")), balance = user == null ? 0 : num(user.get("balance"));
                if (user == null || amount <= 0) return reply("2", "message", "Invalid recharge request.");
                if (amount > balance) return reply("2", "message", "Insufficient balance.");
                user.put("balance", String.valueOf(balance - amount));
                String number = in.containsKey("c_code") ? in.get("c_code") + "==" + in.get("mobile_no") : str(in.get("mobile_no"));
                table("recharges").add(row("user_id", user.get("user_id"), "mobile_no", number, "rechargefor", str(in.get("recharge_for")),
                        "operator", str(in.get("carrier")), "amount", String.valueOf(amount), "dated", now(), "status", "Pending"));
                return reply("1", "balance", user.get("balance"), "message", "Recharge request received.");
            }
            case "tb_transaction.php": {
                List<Map<String, String>> list = new ArrayList<>();
                if (user != null) {
                    for (Map<String, String> recharge : select("recharges", "user_id", user.get("user_id"))) {
                        Map<String, String> item = new LinkedHashMap<>(recharge);
                        item.remove("user_id");
                        list.add(item);
                    }
                }
                if (list.isEmpty()) return reply("0", "message", "No transactions.");
                Collections.reverse(list);
                Map<String, Object> reply = reply("1");
                reply.put("user_trans", list);
                return reply;
            }
            case "tb_query.php":
                if (blank(in.get("email_id")) || blank(in.get("message"))) return reply("2", "message", "E-mail and message are needed.");
                table("queries").add(row("user_id", str(userId), "email_id", in.get("email_id"), "subject", str(in.get("subject")),
                        "message", in.get("message"), "dated", now()));
                return reply("1", "message", "Query received.");
            default:
                return null;
        }
    }

    private void credit(Map<String, String> user, int amount, String kind, String detail) {
        user.put("balance", String.valueOf(num(user.get("balance")) + amount));
        table("credits").add(row("user_id", user.get("user_id"), "kind", kind, "detail", detail, "amount", String.valueOf(amount),
                "dated", now(), "day", now().substring(0, 10)));
    }

    /** The later steps' prices of an offer ("10===3(Day 2 bonus)" gives 3): credited through retention.php. */
    private static int retentionBonus(Map<String, String> offer) {
        String[] steps = str(offer.get("ins_price")).split("===");
        int total = 0;
        for (int i = 1; i < steps.length; i++) total += num(steps[i].split("\\(")[0]);
        return total;
    }

    private Map<String, String> offer(String name) {
        for (Map<String, String> offer : offers) {
            if (name != null && offer.get("name").trim().equalsIgnoreCase(name.trim())) return offer;
        }
        return null;
    }

    private Map<String, String> byUserId(String userId) {
        List<Map<String, String>> found = select("users", "user_id", userId);
        return found.isEmpty() ? null : found.get(0);
    }

    /** By user id, else the latest user registered from that device id. */
    private Map<String, String> find(String userId) {
        Map<String, String> user = byUserId(userId);
        List<Map<String, String>> byDevice = select("users", "mobile_id", userId);
        return user != null || userId == null || byDevice.isEmpty() ? user : byDevice.get(byDevice.size() - 1);
    }

    private List<Map<String, String>> table(String name) {
        List<Map<String, String>> table = tables.get(name);
        if (table == null) tables.put(name, table = new ArrayList<>());
        return table;
    }

    private List<Map<String, String>> select(String table, String... keyValues) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : table(table)) {
            boolean match = true;
            for (int i = 0; i < keyValues.length; i += 2) match &= keyValues[i + 1] != null && keyValues[i + 1].equals(row.get(keyValues[i]));
            if (match) found.add(row);
        }
        return found;
    }

    private int count(String table, String... keyValues) {
        return select(table, keyValues).size();
    }

    private int sum(String table, String... keyValues) {
        int total = 0;
        for (Map<String, String> row : select(table, keyValues)) total += num(row.get("amount"));
        return total;
    }

    private static Map<String, String> row(String... keyValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) row.put(keyValues[i], keyValues[i + 1]);
        return row;
    }

    private static Map<String, Object> reply(String success, String... keyValues) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", success);
        reply.putAll(row(keyValues));
        return reply;
    }

    private static String json(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() == 0 ? "{" : ",").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.length() == 0 ? "{}" : out.append('}').toString();
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value) out.append(out.length() == 0 ? "[" : ",").append(json(item));
            return out.length() == 0 ? "[]" : out.append(']').toString();
        }
        if (value == null) return "null";
        out.append('"');
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    private static int num(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String str(String text) {
        return text == null ? "" : text;
    }

    private static String now() {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
    }
}
