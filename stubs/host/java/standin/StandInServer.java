// Stand-in for the app's config/data hosts and its wallet server, written for this project (JDK only).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Serves the data files under {@code dataDir/<host>/<path>} and a wallet API under {@code /api/}.
 * Accounts and view counts live in memory for the server's life.
 */
public final class StandInServer {
    private static final String TRUE = "{\"result\":true}", FALSE = "{\"result\":false}";
    /** Points for a watched ad, by "format/vpn" (vpn "0" means a VPN was seen). */
    private static final Map<String, Integer> AD_REWARDS = Map.of("video/0", 9, "video/1", 5, "inter/0", 1, "inter/1", 1);
    /** Shop prices in points, by pack. */
    private static final Map<String, Integer> PACK_PRICES = Map.of("0", 50, "1", 2000, "2", 3800, "3", 5600, "4", 7400, "5", 9200);
    /** Spin prizes as {points, coffee}, by sector letter as GameActivity names them. */
    private static final Map<String, int[]> SPIN_PRIZES = Map.of("a", new int[]{100, 0}, "b", new int[]{5, 0},
            "c", new int[]{0, 2}, "d", new int[]{10, 0}, "e", new int[]{20, 0}, "f", new int[]{0, 0});
    private static final int SPIN_COST = 10;
    private static final Pattern OBJECT = Pattern.compile("\\{[^{}]*}");
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path dataDir;
    private final Map<String, int[]> accounts = new HashMap<>(); // id -> {points, coffee}
    private final Map<String, Integer> views = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private StandInServer(HttpServer http, Path dataDir) {
        this.http = http;
        this.dataDir = dataDir.toAbsolutePath().normalize();
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public static StandInServer start(int port, Path dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StandInServer server = new StandInServer(http, dataDir);
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/host/data"));
        System.out.println("data:   " + server.baseUrl());
        System.out.println("wallet: " + server.walletPath());
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public String walletPath() { return baseUrl() + "/api/wallet/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- in-process access for tests ----

    public synchronized void setPoints(String id, int points) { accounts.computeIfAbsent(id, k -> new int[2])[0] = points; }

    /** The account's points, or -1 when there is no such account. */
    public synchronized int points(String id) { return accounts.containsKey(id) ? accounts.get(id)[0] : -1; }

    /** The account's coffee, or -1 when there is no such account. */
    public synchronized int coffee(String id) { return accounts.containsKey(id) ? accounts.get(id)[1] : -1; }

    public synchronized int views(String seriesId) { return views.getOrDefault(seriesId, 0); }

    public synchronized boolean hasAccount(String id) { return accounts.containsKey(id); }

    // ---- HTTP ----

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath(), method = x.getRequestMethod();
            if (path.startsWith("/api/")) {
                String answer = api(method, path.substring("/api/".length()), form(x));
                send(x, answer == null ? 404 : 200, "application/json; charset=utf-8",
                        answer == null ? json("message", "not found") : answer);
            } else if (!method.equals("GET")) {
                send(x, 405, "application/json; charset=utf-8", json("message", "method not allowed"));
            } else {
                Path file = dataFile(x.getRequestHeaders().getFirst("X-Forwarded-Host"), path);
                if (file == null) send(x, 404, "application/json; charset=utf-8", json("message", "not found"));
                else send(x, 200, contentType(file), Files.readAllBytes(file));
            }
        } catch (RuntimeException e) {
            send(x, 500, "application/json; charset=utf-8", json("message", String.valueOf(e)));
        } finally {
            x.close();
        }
    }

    /** Routes {@code /api/<name>[/<arg>]}; null when no route matches. */
    private String api(String method, String route, Map<String, String> f) {
        int slash = route.indexOf('/');
        String name = slash < 0 ? route : route.substring(0, slash), arg = slash < 0 ? "" : route.substring(slash + 1);
        return switch (method + " " + name) {
            case "POST wallet" -> createAccount(f.getOrDefault("deviceUID", ""));
            case "GET wallet" -> profile(arg);
            case "PUT wallet" -> updatePoints(arg, f);
            case "GET getUpdatedDate" -> json(updatedDates(arg.equals("human")));
            case "GET getTodayDate" -> json("datetime", LocalDate.now().toString());
            case "GET view" -> json("view", views(arg));
            case "POST view" -> addView(f.getOrDefault("series_id", ""));
            case "POST buyPack" -> buyPack(f.getOrDefault("deviceUID", ""), f.getOrDefault("pack", ""));
            case "POST playSpin" -> playSpin(f.getOrDefault("deviceUID", ""), f.getOrDefault("position", ""));
            default -> null;
        };
    }

    // ---- wallet ----

    private synchronized String createAccount(String id) {
        if (id.isEmpty() || accounts.containsKey(id)) return FALSE;
        accounts.put(id, new int[2]);
        return TRUE;
    }

    private synchronized String profile(String id) {
        int[] a = accounts.get(id);
        return a == null ? json("message", "account not found") : json("points", "" + a[0], "coffee", "" + a[1]);
    }

    /** operator "0": add the reward for a watched ad; operator "1": deduct {@code amount} points. */
    private synchronized String updatePoints(String id, Map<String, String> f) {
        int[] a = accounts.get(id);
        if (a == null) return FALSE;
        switch (f.getOrDefault("operator", "")) {
            case "0" -> {
                Integer reward = AD_REWARDS.get(f.get("format") + "/" + f.get("vpn"));
                if (reward == null) return FALSE;
                a[0] += reward;
            }
            case "1" -> {
                int amount = number(f.get("amount"));
                if (amount <= 0 || a[0] < amount) return FALSE;
                a[0] -= amount;
            }
            default -> { return FALSE; }
        }
        return TRUE;
    }

    private synchronized String addView(String seriesId) {
        if (seriesId.isEmpty()) return FALSE;
        views.merge(seriesId, 1, Integer::sum);
        return TRUE;
    }

    private synchronized String buyPack(String id, String pack) {
        int[] a = accounts.get(id);
        Integer price = PACK_PRICES.get(pack);
        if (a == null) return json("message", "account not found");
        if (price == null) return json("message", "unknown pack");
        if (a[0] < price) return json("message", "Not enough points");
        a[0] -= price;
        return pack.equals("0") ? json("sub_code", code(10), "sec_code", code(6)) : json("top_up_id", code(12));
    }

    private synchronized String playSpin(String id, String position) {
        int[] a = accounts.get(id), prize = SPIN_PRIZES.get(position);
        if (a == null || prize == null || a[0] < SPIN_COST) return FALSE;
        a[0] += prize[0] - SPIN_COST;
        a[1] += prize[1];
        return TRUE;
    }

    private String code(int length) {
        StringBuilder s = new StringBuilder(length);
        for (int i = 0; i < length; i++) s.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        return s.toString();
    }

    // ---- series dates ----

    /**
     * series_id -> last update, from every {@code freemic.json} under the data dir: the latest day
     * on or before today falling on {@code update_day} (ongoing), else {@code last_update}.
     * As {@code yyyy-MM-dd}, or in words when {@code human}.
     */
    private Map<String, Object> updatedDates(boolean human) {
        LocalDate today = LocalDate.now();
        Map<String, Object> dates = new TreeMap<>();
        try (Stream<Path> files = Files.walk(dataDir)) {
            for (Path file : files.filter(p -> p.getFileName().toString().equals("freemic.json")).sorted().toList()) {
                Matcher objects = OBJECT.matcher(Files.readString(file));
                while (objects.find()) {
                    Map<String, String> s = fields(objects.group());
                    String id = s.get("series_id"), day = s.get("update_day"), last = s.get("last_update");
                    if (id == null || (day == null && last == null)) continue;
                    LocalDate date = day != null
                            ? today.with(TemporalAdjusters.previousOrSame(DayOfWeek.valueOf(day.trim().toUpperCase())))
                            : LocalDate.parse(last.trim());
                    dates.put(id, human ? inWords(ChronoUnit.DAYS.between(date, today)) : date.toString());
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return dates;
    }

    private static String inWords(long daysAgo) {
        return daysAgo <= 0 ? "Today" : daysAgo == 1 ? "Yesterday" : daysAgo + " days ago";
    }

    /** The string-valued fields of one flat JSON object. */
    private static Map<String, String> fields(String object) {
        Map<String, String> fields = new HashMap<>();
        Matcher m = FIELD.matcher(object);
        while (m.find()) fields.put(m.group(1), m.group(2).replace("\\\"", "\"").replace("\\\\", "\\"));
        return fields;
    }

    // ---- data files ----

    /** {@code dataDir/<host>/<path>}, else the first host folder (by name) holding the path; null when none. */
    private Path dataFile(String host, String path) throws IOException {
        String rel = path.replaceFirst("^/+", "");
        if (host != null && !host.isBlank()) {
            Path file = inDataDir(dataDir.resolve(host.trim()).resolve(rel));
            if (file != null) return file;
        }
        try (Stream<Path> hosts = Files.list(dataDir)) {
            for (Path dir : hosts.filter(Files::isDirectory).sorted().toList()) {
                Path file = inDataDir(dir.resolve(rel));
                if (file != null) return file;
            }
        }
        return null;
    }

    private Path inDataDir(Path file) {
        file = file.normalize();
        return file.startsWith(dataDir) && Files.isRegularFile(file) ? file : null;
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return switch (ext) {
            case "json" -> "application/json; charset=utf-8";
            case "png" -> "image/png";
            default -> "application/octet-stream";
        };
    }

    // ---- helpers ----

    /** The url-encoded form in the body (POST, PUT); empty for other methods. */
    private static Map<String, String> form(HttpExchange x) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (!List.of("POST", "PUT").contains(x.getRequestMethod())) return form;
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return form;
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static int number(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A JSON object from alternating keys and values. */
    private static String json(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return json(map);
    }

    /** A flat JSON object; strings are quoted, numbers and booleans written as they are. */
    private static String json(Map<String, Object> map) {
        StringJoiner out = new StringJoiner(",", "{", "}");
        map.forEach((k, v) -> out.add(quote(k) + ":" + (v instanceof String s ? quote(s) : v)));
        return out.toString();
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    private static void send(HttpExchange x, int status, String type, String body) throws IOException {
        send(x, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}
