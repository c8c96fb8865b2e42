// Stand-in for the school's backend: an in-memory HTTP server answering index.php?r=<route> for every
// host (reached through the JVM proxy settings), with the app's JSON envelope, a session cookie and
// uploads served back. Its data starts from seed.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    static final String FILE_HOST = "http://www.school-portal.example";
    static final int NOT_LOGGED_IN = 7001, BAD_LOGIN = 7020;
    private static final Pattern SESSION = Pattern.compile("PHPSESSID=([^;\\s]+)"),
            NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    interface Route { Object run(Req q) throws Exception; }

    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    static final class Upload {
        final String name;
        final byte[] data;
        Upload(String name, byte[] data) { this.name = name; this.data = data; }
    }

    /** One request: its parameters (query, form or multipart text parts) and files. */
    final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        String session;

        String p(String k) { return params.get(k); }

        /** The logged-in user's row, from the session cookie. */
        Map<String, Object> me() {
            Integer id = sessions.get(session);
            if (id == null) throw new Fail(NOT_LOGGED_IN, "not logged in");
            return find("users", "id", id);
        }
    }

    private final HttpServer http;
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    @SuppressWarnings("unchecked")
    private BackendServer(int port) throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (Map.Entry<String, Object> t : ((Map<String, Object>) Json.parse(seed.replace("\"TODAY", "\"" + today))).entrySet())
            if (t.getValue() instanceof List)
                for (Object row : (List<Object>) t.getValue()) insert(t.getKey(), (Map<String, Object>) row);
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(int port) throws IOException { return new BackendServer(port); }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] a) throws IOException {
        BackendServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 0);
        System.out.println("backend stand-in listening on port " + s.port());
    }

    // ---- the routes: content returned is sent with errcode 0; throw Fail for an error code ----

    private void routes() {
        routes.put("Customs/customs/login-a-h", q -> {
            Map<String, Object> u = find("users", "phone", q.p("phone"));
            if (u == null || q.p("cat_default_id") != null && !q.p("cat_default_id").equals(String.valueOf(u.get("cat_default_id")))
                    || !md5(String.valueOf(u.get("password"))).equalsIgnoreCase(String.valueOf(q.p("password"))))
                throw new Fail(BAD_LOGIN, "no such user or wrong password");
            q.session = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            sessions.put(q.session, ((Number) u.get("id")).intValue());
            return user(u);
        });
        routes.put("Schools/schools/getteachergroupinfo-a", q -> {
            Map<String, Object> me = q.me(), c = new LinkedHashMap<>();
            c.put("parent_list", users(where("users", "class_id", me.get("class_id")), 209));
            c.put("master_list", users(where("users", "school_id", me.get("school_id")), 207));
            for (String t : new String[]{"course", "eat", "lession", "outdoor", "sleep"})
                c.put(t + "_tag_list", pick(where("tags", "type", t), "id", "name"));
            c.put("grade_info", pick(find("grades", "id", me.get("class_id")), "id", "code", "name", "school_id", "teacher_id"));
            c.put("school_info", pick(find("schools", "id", me.get("school_id")), "id", "name", "address", "tel", "phone",
                    "master_id", "code", "createtime", "starttime", "endtime", "deleted", "out", "passed"));
            return c;
        });
        routes.put("Apkversion/apkversion/apkinfo", q -> pick(find("app_versions", "role", q.p("role")),
                "primary_version", "sub_version", "url", "describe", "ismust_update"));
        routes.put("Pic/pic/upload", q -> { q.me(); return save(q.files.get("images")); });

        // -- home: articles, photos, replies --

        // -- evaluations and red flowers --
        routes.put("Redfl/redfl/getuserfl", q -> {
            q.me();
            int gold = 0;
            List<Map<String, Object>> l = where("flowers", "receiver_id", q.p("id"));
            for (Map<String, Object> f : l) if (isGold(f)) gold++;
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("rf", l.size() - gold);
            c.put("gf", gold);
            return c;
        });
        routes.put("Redfl/redfl/getfldetail", q -> {
            q.me();
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> f : flowersOf(q.p("id")))
                if (flowerTime(f).startsWith(DAY.format(new Date()))) l.add(flower(f));
            return l;
        });
        routes.put("Redfl/redfl/getflist", q -> {
            q.me();
            List<Map<String, Object>> days = new ArrayList<>();
            String today = DAY.format(new Date());
            List<Map<String, Object>> fs = flowersOf(q.p("id"));
            for (int i = fs.size() - 1; i >= 0; i--) {
                String day = flowerTime(fs.get(i)).substring(0, 10);
                if (day.compareTo(today) >= 0) continue;
                if (days.isEmpty() || !day.equals(days.get(days.size() - 1).get("createtime"))) {
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("receiver_id", fs.get(i).get("receiver_id"));
                    d.put("createtime", day);
                    d.put("rf", 0);
                    d.put("gf", 0);
                    days.add(d);
                }
                days.get(days.size() - 1).merge(isGold(fs.get(i)) ? "gf" : "rf", 1, (a, b) -> (Integer) a + (Integer) b);
            }
            return tenAPage(days, q.p("page"));
        });
        routes.put("Articles/articles/addmoneva", q -> addEvaluation(q, "month", MONTH_EVALUATION));
        routes.put("Articles/articles/addtermeva", q -> addEvaluation(q, "term", TERM_EVALUATION));
        routes.put("Articles/articles/moneva", q -> evaluations(q, MONTH_EVALUATION, "month"));
        routes.put("Articles/articles/termeva", q -> evaluations(q, TERM_EVALUATION, "term"));
        // the home part's route (any article: its author deletes it), put here only when that part has none
        routes.putIfAbsent("Articles/articles/delete", q -> {
            Map<String, Object> a = find("articles", "id", q.p("id"));
            if (a == null || !String.valueOf(a.get("author_id")).equals(String.valueOf(q.me().get("id"))))
                throw new Fail(NOT_YOURS, "no such article of yours");
            tables.get("articles").remove(a);
            return null;
        });

        // -- daily life: menu, homework, growth album, day summary --

        // -- notices and surveys --

        // -- encouragements and thank-you letters --

        // -- messages, contacts, chat, push --

        // -- discover: rankings, ads, check-in, timetable, web pages --

        // -- me: profile, password, school, favourites, address, settings --

        // -- the Bluetooth wand --
    }

    private Map<String, Object> user(Map<String, Object> u) {
        Map<String, Object> r = pick(u, "id", "school_id");
        r.put("school_name", find("schools", "id", u.get("school_id")).get("name"));
        r.put("class_id", u.get("class_id"));
        Map<String, Object> g = find("grades", "id", u.get("class_id"));
        r.put("class_name", g == null ? "" : g.get("name"));
        r.putAll(pick(u, "cat_default_id", "name_zh"));
        r.put("password", md5(String.valueOf(u.get("password"))));
        r.putAll(pick(u, "phone", "logo", "isscansend", "isout", "rftoken", "token"));
        return r;
    }

    private List<Object> users(List<Map<String, Object>> rows, int role) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> u : rows) if (role == ((Number) u.get("cat_default_id")).intValue()) l.add(user(u));
        return l;
    }

    // -- helpers of the home routes --

    // -- helpers of the evaluations routes --

    /** Article types of the monthly evaluations and term summaries (their push and score types), the gold flower's type,
     *  and the error for a child or an article that is not the teacher's. */
    static final int MONTH_EVALUATION = 75, TERM_EVALUATION = 229, GOLD_FLOWER = 248, NOT_YOURS = 7063;
    static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    private static boolean isGold(Map<String, Object> f) {
        return String.valueOf(GOLD_FLOWER).equals(String.valueOf(f.get("pri_type_id")));
    }

    /** A flower's time as yyyy-MM-dd HH:mm:ss; the wand writes it unpadded, e.g. 2024-3-5 9:07:00. */
    private static String flowerTime(Map<String, Object> f) {
        String t = String.valueOf(f.get("createtime")).trim();
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat(t.contains(":") ? "y-M-d H:m:s" : "y-M-d").parse(t));
        } catch (java.text.ParseException e) {
            return t;
        }
    }

    /** The flowers a child got, oldest first. */
    private List<Map<String, Object>> flowersOf(String childId) {
        List<Map<String, Object>> l = where("flowers", "receiver_id", childId);
        l.sort((a, b) -> flowerTime(a).compareTo(flowerTime(b)));
        return l;
    }

    private Map<String, Object> flower(Map<String, Object> f) {
        Map<String, Object> r = pick(f, "id", "author_id");
        Map<String, Object> author = find("users", "id", f.get("author_id")), child = find("users", "id", f.get("receiver_id"));
        r.put("author_name", author == null ? "" : author.get("name_zh"));
        r.put("pri_type_id", Integer.valueOf(String.valueOf(f.get("pri_type_id"))));
        r.put("receiver_id", f.get("receiver_id"));
        r.put("receiver_name", child == null ? "" : child.get("name_zh"));
        r.put("createtime", flowerTime(f));
        return r;
    }

    /** Page n (from 1) of the rows, 10 rows a page. */
    private static List<Object> tenAPage(List<? extends Object> rows, String n) {
        int from = (n == null ? 0 : Integer.parseInt(n) - 1) * 10;
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + 10, rows.size())));
    }

    /** The children an article is sent to: user is "schoolId-classId-id,id,…". */
    private static List<String> receivers(Map<String, Object> a) {
        String[] to = String.valueOf(a.get("user")).split("-", 3);
        return java.util.Arrays.asList(to[to.length - 1].split(","));
    }

    /** A monthly evaluation or term summary is kept as an article of its type, with the period as sent. */
    private Object addEvaluation(Req q, String period, int type) {
        Map<String, Object> me = q.me(), a = new LinkedHashMap<>();
        for (String k : new String[]{"title", "contents", "user", period}) a.put(k, q.p(k));
        a.put("role", Integer.valueOf(q.p("role")));
        a.put("sub_type_id", Integer.valueOf(q.p("sub_type_id")));
        a.put("article_type_id", type);
        a.put("class_id", me.get("class_id"));
        a.put("author_id", me.get("id"));
        a.put("author_name", me.get("name_zh"));
        a.put("author_role_id", me.get("cat_default_id"));
        a.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        a.put("view_times", 0);
        a.put("cus_p", 0);
        a.put("sys_p", 0);
        List<String> names = new ArrayList<>();
        for (String id : receivers(a)) {
            Map<String, Object> child = find("users", "id", id);
            if (child == null || !String.valueOf(child.get("class_id")).equals(String.valueOf(me.get("class_id"))))
                throw new Fail(NOT_YOURS, "no such child in your class: " + id);
            names.add(String.valueOf(child.get("name_zh")));
        }
        a.put("stu_name", String.join(",", names));
        return String.valueOf(insert("articles", a).get("id"));
    }

    /** A child's monthly evaluations or term summaries, newest first, 10 a page. */
    private Object evaluations(Req q, int type, String period) {
        q.me();
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> a : where("articles", "article_type_id", type))
            if (receivers(a).contains(q.p("user_id")))
                l.add(0, pick(a, "id", "title", "contents", "createtime", "author_id", "author_name", "author_role_id",
                        "article_type_id", period, "stu_name", "view_times"));
        return tenAPage(l, q.p("page"));
    }

    // -- helpers of the daily life routes --

    // -- helpers of the notices and surveys routes --

    // -- helpers of the encouragements routes --

    // -- helpers of the messages routes --

    // -- helpers of the discover routes --

    // -- helpers of the me routes --

    // -- helpers of the wand routes --

    // ---- data ----

    /** A copy of the list of rows of a table (the rows themselves are live). */
    public synchronized List<Map<String, Object>> rows(String table) {
        return new ArrayList<>(tables.getOrDefault(table, new ArrayList<>()));
    }

    /** Adds a row (a copy of the given one); gives it the next id when it has none. */
    public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        List<Map<String, Object>> t = tables.computeIfAbsent(table, k -> new ArrayList<>());
        Map<String, Object> r = new LinkedHashMap<>();
        int id = 1;
        for (Map<String, Object> o : t) id = Math.max(id, ((Number) o.get("id")).intValue() + 1);
        r.put("id", id);
        r.putAll(row);
        t.add(r);
        return r;
    }

    /** Changes the given fields of the row with this id; returns the row, or null. */
    public synchronized Map<String, Object> update(String table, int id, Map<String, Object> changes) {
        Map<String, Object> r = find(table, "id", id);
        if (r != null) r.putAll(changes);
        return r;
    }

    synchronized List<Map<String, Object>> where(String table, String key, Object value) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> r : tables.getOrDefault(table, new ArrayList<>()))
            if (String.valueOf(r.get(key)).equals(String.valueOf(value))) l.add(r);
        return l;
    }

    Map<String, Object> find(String table, String key, Object value) {
        List<Map<String, Object>> l = where(table, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, row.get(k));
        return m;
    }

    static List<Object> pick(List<Map<String, Object>> rows, String... keys) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> r : rows) l.add(pick(r, keys));
        return l;
    }

    /** Keeps an uploaded file and returns the URL it is served at. */
    String save(Upload f) {
        String name = f.name.replaceAll("[^A-Za-z0-9._-]", "_");
        Map<String, Object> r = insert("files", new HashMap<>());
        r.put("path", "/uploads/" + r.get("id") + "/" + name);
        r.put("data", f.data);
        return FILE_HOST + r.get("path");
    }

    static String md5(String s) {
        StringBuilder b = new StringBuilder();
        try {
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return b.toString();
    }

    // ---- HTTP ----

    private void handle(HttpExchange x) throws IOException {
        int status = 200;
        Map<String, Object> env = new LinkedHashMap<>();
        try {
            URI u = x.getRequestURI();
            String host = u.getHost() != null ? u.getHost() : String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            Map<String, Object> file = find("files", "path", decode(u.getRawPath(), false));
            if (file != null) {
                Object d = file.get("data");
                byte[] b = d instanceof byte[] ? (byte[]) d : String.valueOf(d).getBytes(StandardCharsets.UTF_8);
                String type = URLConnection.guessContentTypeFromName(u.getRawPath());
                x.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                send(x, 200, b);
                return;
            }
            Req q = new Req();
            parse(q.params, u.getRawQuery(), false);
            byte[] body = readAll(x.getRequestBody());
            String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) parse(q.params, new String(body, StandardCharsets.ISO_8859_1), true);
            else if (type.startsWith("multipart/form-data")) multipart(q, body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            for (String c : x.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
                Matcher m = SESSION.matcher(c);
                if (m.find()) q.session = m.group(1);
            }
            Route r = routes.getOrDefault(host + " " + q.p("r"), routes.get(q.p("r")));
            if (r == null) {
                status = 404;
                env.put("errcode", 404);
                env.put("message", "no such route: " + q.p("r"));
            } else {
                String before = q.session;
                Object content;
                try {
                    synchronized (this) { content = r.run(q); }
                    env.put("errcode", 0);
                    env.put("message", "ok");
                    env.put("content", content);
                } catch (Fail f) {
                    env.put("errcode", f.code);
                    env.put("message", f.getMessage());
                }
                if (q.session != null && !q.session.equals(before))
                    x.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + q.session + "; Path=/");
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            env.clear();
            env.put("errcode", 500);
            env.put("message", String.valueOf(e));
        }
        if (env.get("content") == null) env.remove("content");
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(x, status, Json.write(env).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int status, byte[] b) throws IOException {
        x.sendResponseHeaders(status, b.length);
        try (OutputStream o = x.getResponseBody()) { o.write(b); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
        return o.toByteArray();
    }

    /** k=v&k=v pairs; values may arrive unencoded, so a stray '%' or '=' is kept as it is. */
    private static void parse(Map<String, String> into, String s, boolean plusIsSpace) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (!kv.isEmpty()) into.put(decode(e < 0 ? kv : kv.substring(0, e), plusIsSpace), e < 0 ? "" : decode(kv.substring(e + 1), plusIsSpace));
        }
    }

    private static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
                o.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
                i += 2;
            } else o.write(plusIsSpace && b[i] == '+' ? ' ' : b[i]);
        }
        return new String(o.toByteArray(), StandardCharsets.UTF_8);
    }

    /** multipart/form-data: text parts go to params, parts with a file name to files. */
    private static void multipart(Req q, byte[] body, String boundary) {
        String s = new String(body, StandardCharsets.ISO_8859_1), sep = "--" + boundary;
        for (int at = s.indexOf(sep); at >= 0; ) {
            int next = s.indexOf("\r\n" + sep, at + sep.length());
            int head = s.indexOf("\r\n\r\n", at);
            if (next < 0 || head < 0 || head > next) break;
            String h = latin1ToUtf8(s.substring(at, head));
            Matcher name = NAME.matcher(h), file = FILE_NAME.matcher(h);
            String value = s.substring(head + 4, next);
            if (!name.find()) break;
            if (file.find()) q.files.put(name.group(1), new Upload(file.group(1), value.getBytes(StandardCharsets.ISO_8859_1)));
            else q.params.put(name.group(1), latin1ToUtf8(value));
            at = next + 2;
        }
    }

    private static String latin1ToUtf8(String s) {
        return new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
