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
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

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
        routes.put("Articles/articles/arti", q -> {
            Map<String, Object> me = q.me();
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> a : where("articles", "class_id", me.get("class_id")))
                if (String.valueOf(KIND_ARTICLE).equals(String.valueOf(a.get("article_type_id")))) l.add(0, a);
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> a : articlePage(l, q)) r.add(article(a));
            return r;
        });
        Route detail = q -> {
            Map<String, Object> me = q.me(), a = existingArticle(q.p("id"));
            if (!me.get("id").equals(a.get("author_id")) && where("article_stats", "article_id", a.get("id")).stream()
                    .noneMatch(s -> me.get("id").equals(s.get("user_id")))) {
                insert("article_stats", articleRow("article_id", a.get("id"), "user_id", me.get("id"), "user_name", me.get("name_zh"),
                        "type", "read", "createtime", articleTime()));
                a.put("view_times", (a.get("view_times") instanceof Number ? ((Number) a.get("view_times")).intValue() : 0) + 1);
            }
            Map<String, Object> r = article(a);
            List<Object> atts = new ArrayList<>();
            for (Map<String, Object> i : where("article_atts", "article_id", a.get("id"))) atts.add(new LinkedHashMap<>(i));
            r.put("att_list", atts);
            return r;
        };
        routes.put("Articles/articles/artidetail", detail);
        routes.put("Articles/articles/mondetail", detail);
        routes.put("Articles/articles/termdetail", detail);
        routes.put("Articles/articles/delete", q -> {
            Map<String, Object> me = q.me(), a = existingArticle(q.p("id"));
            if (!me.get("id").equals(a.get("author_id"))) throw new Fail(NOT_AUTHOR, "only the author may delete it");
            for (String t : new String[]{"article_atts", "article_replies", "article_stats"}) removeArticleRows(t, "article_id", a.get("id"));
            removeArticleRows("articles", "id", a.get("id"));
            return null;
        });
        routes.put("Articles/articles/addar", q -> addArticle(q, KIND_ARTICLE));
        routes.put("Articles/articles/addhigh", q -> addArticle(q, KIND_PHOTO));
        routes.put("Articles/articles/mul-upload", q -> {
            Map<String, Object> me = q.me(), a = existingArticle(q.p("article_id"));
            if (!me.get("id").equals(a.get("author_id"))) throw new Fail(NOT_AUTHOR, "only the author may add photos");
            if (q.files.get("images") == null) throw new Fail(MISSING_FIELD, "no image");
            return addArticleImage(a, q.files.get("images"));
        });
        routes.put("Articles/articles/reply-list", q -> {
            Map<String, Object> a = existingArticle(q.p("id"));
            q.me();
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> r : articlePage(where("article_replies", "article_id", a.get("id")).stream()
                    .filter(r -> ((Number) r.get("link_id")).intValue() == 0).collect(Collectors.toList()), q)) {
                Map<String, Object> m = articleReply(r);
                List<Object> sub = new ArrayList<>();
                for (Map<String, Object> c : where("article_replies", "link_id", r.get("id"))) sub.add(articleReply(c));
                m.put("reply_list", sub);
                l.add(m);
            }
            return l;
        });
        routes.put("Articles/articles/article-reply", q -> addReply(q, existingArticle(q.p("article_id")), 0, q.p("article_id")));
        routes.put("Articles/articles/reply-reply", q -> {
            Map<String, Object> a = existingArticle(q.p("article_id")), to = find("article_replies", "id", q.p("id"));
            if (to == null || !a.get("id").equals(to.get("article_id"))) throw new Fail(NO_SUCH_ARTICLE, "no such reply");
            return addReply(q, a, ((Number) to.get("id")).intValue(), q.p("reply_id"));
        });
        routes.put("Articles/arstats/getlist", q -> {
            q.me();
            List<Map<String, Object>> l = where("article_stats", "article_id", existingArticle(q.p("id")).get("id"));
            Collections.reverse(l);
            return pick(articlePage(l, q), "user_name", "createtime");
        });
        routes.put("Articles/articles/getreplybyid", q -> {
            Map<String, Object> me = q.me();
            List<Object> l = new ArrayList<>();
            for (String id : new LinkedHashSet<>(Arrays.asList(String.valueOf(q.p("id")).split(",")))) {
                Map<String, Object> a = find("articles", "id", id.trim());
                if (a == null || !me.get("id").equals(a.get("author_id"))) continue;
                for (Map<String, Object> r : where("article_replies", "article_id", a.get("id")))
                    if (!me.get("id").equals(r.get("repliers_id"))) {
                        Map<String, Object> m = articleRow("m_id", a.get("id"), "contents", r.get("contents"));
                        m.put("sender_name", find("users", "id", r.get("repliers_id")).get("name_zh"));
                        m.put("reciever_name", find("users", "id", r.get("reply_id")).get("name_zh"));
                        l.add(0, m);
                    }
            }
            return l;
        });

        // -- evaluations and red flowers --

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
    static final int KIND_ARTICLE = 73, KIND_PHOTO = 222, NO_SUCH_ARTICLE = 7063, NOT_AUTHOR = 7064, MISSING_FIELD = 7065, DUPLICATE_REPLY = 7101;

    static String articleTime() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static Map<String, Object> articleRow(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The page asked for by the page and size parameters (size 20 when not given). */
    static <T> List<T> articlePage(List<T> l, Req q) {
        int size = q.p("size") == null ? 20 : Integer.parseInt(q.p("size")), from = (Integer.parseInt(q.p("page")) - 1) * size;
        return from >= l.size() ? new ArrayList<>() : l.subList(Math.max(0, from), Math.min(l.size(), from + size));
    }

    Map<String, Object> existingArticle(String id) {
        Map<String, Object> a = find("articles", "id", id);
        if (a == null) throw new Fail(NO_SUCH_ARTICLE, "no such article");
        return a;
    }

    /** An article as the app reads it: its columns, its author and its first photo as thumb. */
    Map<String, Object> article(Map<String, Object> a) {
        Map<String, Object> r = new LinkedHashMap<>(a), u = find("users", "id", a.get("author_id"));
        r.put("author_name", u.get("name_zh"));
        r.put("author_role_id", u.get("cat_default_id"));
        Map<String, Object> img = find("article_atts", "article_id", a.get("id"));
        if (img != null) r.put("thumb", img.get("url_thumb"));
        return r;
    }

    /** addar and addhigh: title, contents, role, sub_type_id and class or user as sent; the first photo as images. */
    Object addArticle(Req q, int kind) {
        Map<String, Object> me = q.me();
        for (String k : new String[]{"title", "contents"})
            if (q.p(k) == null || q.p(k).isEmpty()) throw new Fail(MISSING_FIELD, "no " + k);
        if (q.p("class") == null && q.p("user") == null) throw new Fail(MISSING_FIELD, "no receiver");
        Map<String, Object> a = insert("articles", articleRow("title", q.p("title"), "contents", q.p("contents"), "role", Integer.valueOf(q.p("role")),
                "sub_type_id", Integer.valueOf(q.p("sub_type_id")), "class", q.p("class"), "user", q.p("user"), "article_type_id", kind,
                "author_id", me.get("id"), "class_id", me.get("class_id"), "createtime", articleTime(), "view_times", 0, "cus_p", 0, "sys_p", 0));
        if (q.files.get("images") != null) addArticleImage(a, q.files.get("images"));
        return a.get("id");
    }

    String addArticleImage(Map<String, Object> a, Upload f) {
        String url = save(f);
        insert("article_atts", articleRow("article_id", a.get("id"), "url", url, "url_thumb", url, "img_des", "", "createtime", articleTime(),
                "author_id", a.get("author_id"), "cus_p", 0, "sys_p", 0));
        return url;
    }

    /** A reply of 1 to 300 characters; the same text again from the same user in the same place is errcode 7101. */
    Object addReply(Req q, Map<String, Object> a, int linkId, Object toUser) {
        Map<String, Object> me = q.me();
        String text = q.p("content") == null ? "" : q.p("content").trim();
        if (text.isEmpty() || text.length() > 300) throw new Fail(MISSING_FIELD, "a reply has 1 to 300 characters");
        for (Map<String, Object> r : where("article_replies", "article_id", a.get("id")))
            if (me.get("id").equals(r.get("repliers_id")) && text.equals(r.get("contents")) && linkId == ((Number) r.get("link_id")).intValue())
                throw new Fail(DUPLICATE_REPLY, "already replied");
        Object to = linkId == 0 ? a.get("author_id") : Integer.valueOf(String.valueOf(toUser));
        if (find("users", "id", to) == null) throw new Fail(NO_SUCH_ARTICLE, "no such user");
        return insert("article_replies", articleRow("article_id", a.get("id"), "link_id", linkId, "contents", text, "createtime", articleTime(),
                "reply_id", to, "repliers_id", me.get("id"), "cus_p", 0, "sys_p", 0)).get("id");
    }

    Map<String, Object> articleReply(Map<String, Object> r) {
        Map<String, Object> m = pick(r, "id", "article_id", "link_id", "contents", "createtime", "reply_id"),
                to = find("users", "id", r.get("reply_id")), from = find("users", "id", r.get("repliers_id"));
        m.put("reply_name", to.get("name_zh"));
        m.put("reply_role_id", to.get("cat_default_id"));
        m.put("repliers_id", from.get("id"));
        m.put("repliers_name", from.get("name_zh"));
        m.put("repliers_role_id", from.get("cat_default_id"));
        m.putAll(pick(r, "cus_p", "sys_p"));
        return m;
    }

    synchronized void removeArticleRows(String table, String key, Object value) {
        tables.getOrDefault(table, new ArrayList<>()).removeIf(r -> String.valueOf(r.get(key)).equals(String.valueOf(value)));
    }

    // -- helpers of the evaluations routes --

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
