/*
 * Stand-in for the app's backend, which can't be had here: both the REST API and the PHP pay notify
 * endpoint that RestApiService calls, served from one JDK HttpServer over the seed data in
 * stubs/server/seed.json. It does the work from each request: paging, filtering by type, distance
 * from the caller's point, sorting posts, favourites and likes kept per user, assigning open orders
 * and recording paid orders. A login by name and password answers the user's token; user endpoints
 * answer 401 to a missing or unknown token.
 *
 * Alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.BackendServer -Dexec.args=8080
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Every request goes through one synchronized handler, which also guards isPaid. It merges query
 * and form fields into one map and looks up the token header among the seed users. Paths under
 * /img/ get a generated PNG before any token check, and unknown paths get 404. Every JSON answer
 * is wrapped by result into Result, Info, Code and an optional DataDict. The list endpoints work
 * on deep copies that carry a distance. /show/love and /order/mission, however, write zan and
 * worker into the loaded seed objects, so those changes, like the favourites, likes and paid
 * flags, live only in memory while the server runs.
 */
public class BackendServer {
    /** Orders farther than this from the caller are not assigned by getMission. */
    static final double MISSION_RADIUS_M = 5000;

    private final JsonObject seed;
    private final HttpServer server;
    /** user id -> "objType:objId" -> favourite id */
    private final Map<Integer, Map<String, Integer>> favs = new HashMap<>();
    /** user id -> liked post ids */
    private final Map<Integer, Set<Integer>> likes = new HashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    private int nextFavId = 1;

    public BackendServer(String seedFile, int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(seedFile), StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer("stubs/server/seed.json", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in at " + s.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized boolean isPaid(String orderFlag) {
        return paidOrders.contains(orderFlag);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            sendImage(ex, path);
            return;
        }
        JsonObject user = userOf(ex.getRequestHeaders().getFirst("token"));
        // Pictures are served here too, so their paths go out as this server's URLs.
        String host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        JsonObject answer;
        switch (path) {
            case "/master/list":
                answer = page(withDistance(array("masters"), p), p);
                break;
            case "/order/list":
                answer = page(orders(p, user), p);
                break;
            case "/shop/list":
                answer = page(withDistance(array("shops"), p), p);
                break;
            case "/show/list":
                answer = list(shows(p, user, host));
                break;
            case "/banner/list":
                answer = banners(host, Integer.parseInt(p.get("type")));
                break;
            case "/message/latest":
                answer = latestMessage();
                break;
            case "/pay/notify":
                answer = notifyPay(p);
                break;
            case "/user/login":
                answer = login(p);
                break;
            case "/user/refresh":
            case "/fav/edit":
            case "/show/love":
            case "/order/mission":
                if (user == null) {
                    send(ex, 401, "{}");
                    return;
                }
                answer = userCall(path, p, user);
                break;
            default:
                send(ex, 404, "{}");
                return;
        }
        send(ex, 200, new Gson().toJson(answer));
    }

    private JsonObject userCall(String path, Map<String, String> p, JsonObject user) {
        int uid = user.get("userId").getAsInt();
        switch (path) {
            case "/user/refresh": {
                JsonObject dict = new JsonObject();
                dict.add("user", profile(user));
                return result(true, "", 0, dict);
            }
            case "/fav/edit": {
                Map<String, Integer> mine = favs.computeIfAbsent(uid, k -> new HashMap<>());
                String key = p.get("objType") + ":" + p.get("objId");
                if (mine.remove(key) != null) {
                    return result(true, "已取消收藏", 100, null);
                }
                mine.put(key, nextFavId++);
                return result(true, "收藏成功", 200, null);
            }
            case "/show/love": {
                JsonObject show = byId(array("shows"), Integer.parseInt(p.get("showId")));
                if (show == null) {
                    return result(false, "晒单不存在", 0, null);
                }
                Set<Integer> mine = likes.computeIfAbsent(uid, k -> new HashSet<>());
                int id = show.get("id").getAsInt();
                boolean changed = "1".equals(p.get("zan")) ? mine.add(id) : mine.remove(id);
                if (changed) {
                    show.addProperty("zan", show.get("zan").getAsInt() + (mine.contains(id) ? 1 : -1));
                }
                return result(true, mine.contains(id) ? "点赞成功" : "已取消点赞", 0, null);
            }
            default: { // /order/mission
                double lat = number(p.get("lat")), lng = number(p.get("lng"));
                JsonObject best = null;
                double bestDistance = MISSION_RADIUS_M;
                for (JsonElement e : array("orders")) {
                    JsonObject o = e.getAsJsonObject();
                    double d = distance(lat, lng, o);
                    if (!o.has("worker") && d <= bestDistance) {
                        best = o;
                        bestDistance = d;
                    }
                }
                if (best == null) {
                    return result(false, "附近没有可接的订单", 0, null);
                }
                best.addProperty("worker", uid);
                return result(true, "接单成功", best.get("id").getAsInt(), null);
            }
        }
    }

    private JsonObject login(Map<String, String> p) {
        for (JsonElement e : array("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("loginName").getAsString().equals(p.get("loginName"))
                    && u.get("password").getAsString().equals(p.get("password"))) {
                JsonObject dict = new JsonObject();
                dict.add("user", profile(u));
                dict.add("token", u.get("token"));
                return result(true, "登录成功", 0, dict);
            }
        }
        return result(false, "用户名或密码错误", 0, null);
    }

    /** The user as the app sees it, without the token and password. */
    private static JsonObject profile(JsonObject user) {
        JsonObject u = user.deepCopy();
        u.remove("token");
        u.remove("password");
        return u;
    }

    private List<JsonObject> orders(Map<String, String> p, JsonObject user) {
        int type = Integer.parseInt(p.getOrDefault("type", "-1"));
        Map<String, Integer> mine = user == null ? new HashMap<>() : favs.getOrDefault(user.get("userId").getAsInt(), new HashMap<>());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : withDistance(array("orders"), p)) {
            if (type == -1 || o.get("typeid").getAsInt() == type) {
                o.addProperty("favoriteId", mine.getOrDefault("3:" + o.get("id").getAsInt(), 0));
                out.add(o);
            }
        }
        return out;
    }

    private List<JsonObject> shows(Map<String, String> p, JsonObject user, String host) {
        Set<Integer> liked = user == null ? new HashSet<>() : likes.getOrDefault(user.get("userId").getAsInt(), new HashSet<>());
        List<JsonObject> out = withDistance(array("shows"), p);
        for (JsonObject s : out) {
            s.addProperty("star", liked.contains(s.get("id").getAsInt()));
            s.addProperty("talk", user != null && s.getAsJsonArray("commentedBy").contains(user.get("userId")));
            s.remove("commentedBy");
            JsonArray pics = new JsonArray();
            s.getAsJsonArray("piclist").forEach(pic -> pics.add(host + pic.getAsString()));
            s.add("piclist", pics);
        }
        String sort = p.getOrDefault("sort", "time");
        String key = sort.equals("star") ? "zan" : sort.equals("loc") ? "distance" : "createtime";
        Comparator<JsonObject> order = Comparator.comparingLong(o -> o.get(key).getAsLong());
        out.sort(sort.equals("loc") ? order : order.reversed());
        return out;
    }

    private JsonObject banners(String host, int type) {
        JsonArray list = new JsonArray();
        for (JsonElement e : array("banners")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("type").getAsInt() == type) {
                JsonObject item = new JsonObject();
                item.addProperty("articleId", b.get("articleId").getAsInt());
                item.addProperty("pic", host + b.get("pic").getAsString());
                list.add(item);
            }
        }
        JsonObject dict = new JsonObject();
        dict.add("list", list);
        return result(true, "", 0, dict);
    }

    private JsonObject latestMessage() {
        JsonObject newest = null;
        for (JsonElement e : array("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (newest == null || m.get("time").getAsLong() > newest.get("time").getAsLong()) {
                newest = m;
            }
        }
        if (newest == null) {
            return result(false, "没有消息", 0, null);
        }
        JsonObject dict = new JsonObject();
        dict.add("data", newest);
        return result(true, "", 0, dict);
    }

    private JsonObject notifyPay(Map<String, String> p) {
        String flag = p.get("orderFlag");
        if (flag == null || flag.isEmpty()) {
            return result(false, "缺少订单号", 0, null);
        }
        paidOrders.add(flag);
        return result(true, "已支付", 0, null);
    }

    /** The seed items, each copied with its distance in metres from the request's lat/lng. */
    private List<JsonObject> withDistance(JsonArray items, Map<String, String> p) {
        double lat = number(p.get("lat")), lng = number(p.get("lng"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("distance", Math.round(distance(lat, lng, o)));
            o.remove("lat");
            o.remove("lng");
            out.add(o);
        }
        return out;
    }

    private static JsonObject page(List<JsonObject> items, Map<String, String> p) {
        int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(p.getOrDefault("limit", "20"));
        return list(items.subList(Math.min(offset, items.size()), Math.min(offset + limit, items.size())));
    }

    private static JsonObject list(List<JsonObject> items) {
        JsonArray list = new JsonArray();
        items.forEach(list::add);
        JsonObject data = new JsonObject();
        data.add("list", list);
        JsonObject dict = new JsonObject();
        dict.add("data", data);
        return result(true, "", 0, dict);
    }

    private static JsonObject result(boolean ok, String info, int code, JsonObject dict) {
        JsonObject r = new JsonObject();
        r.addProperty("Result", ok);
        r.addProperty("Info", info);
        r.addProperty("Code", code);
        if (dict != null) {
            r.add("DataDict", dict);
        }
        return r;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat, double lng, JsonObject o) {
        double lat2 = o.get("lat").getAsDouble(), lng2 = o.get("lng").getAsDouble();
        double dLat = Math.toRadians(lat2 - lat), dLng = Math.toRadians(lng2 - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private JsonArray array(String name) {
        return seed.getAsJsonArray(name);
    }

    private JsonObject userOf(String token) {
        for (JsonElement e : array("users")) {
            if (token != null && !token.isEmpty() && token.equals(e.getAsJsonObject().get("token").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject byId(JsonArray items, int id) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** Query and form fields together. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    /** A banner picture: one solid colour taken from its name. */
    private static void sendImage(HttpExchange ex, String path) throws IOException {
        BufferedImage img = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
