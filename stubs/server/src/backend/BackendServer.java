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

        // -- daily life: menu, homework, growth album, day summary --

        // -- notices and surveys --
        routes.put("Notes/notes/getnote", q -> {
            Map<String, Object> me = q.me();
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> n : rows("notes"))
                if (sameValue(me.get("class_id"), n.get("for_someone_id")) || sameValue(me.get("id"), n.get("author_id")))
                    l.add(n);
            l.sort(NEWEST_FIRST);
            List<Object> page = new ArrayList<>();
            for (Map<String, Object> n : pageOf(l, q, 10)) page.add(note(n));
            return page;
        });
        routes.put("Notes/notes/addnote", q -> {
            Map<String, Object> me = q.me(), n = pick(new HashMap<String, Object>(q.params), "title", "contents", "for_someone_id", "a_p_id", "note_type_id", "obj_id");
            String end = String.valueOf(q.p("endtime"));
            if (q.p("contents") == null || q.p("contents").trim().isEmpty()) throw new Fail(BAD_PARAMETER, "a notice needs content");
            if (!end.matches("\\d{4}-\\d{2}-\\d{2}") || end.compareTo(timestamp().substring(0, 10)) <= 0)
                throw new Fail(BAD_PARAMETER, "the deadline must be after today");
            n.put("starttime", q.p("starttime") + " 00:00:00");
            n.put("endtime", end + " 23:59:59");
            n.put("author_id", me.get("id"));
            n.put("cus_p", 0);
            n.put("sys_p", 0);
            n.put("createtime", timestamp());
            return String.valueOf(insert("notes", n).get("id"));
        });
        routes.put("Notes/notes/notedetail", q -> {
            Map<String, Object> me = q.me(), n = noteOf(q.p("id"));
            if (!sameValue(me.get("id"), n.get("author_id")) && !viewed(n, me)) {
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("note_id", n.get("id"));
                v.put("user_id", me.get("id"));
                v.put("createtime", timestamp());
                insert("note_views", v);
            }
            return note(n);
        });
        routes.put("Notes/notes/getuserforview", q -> {
            q.me();
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> v : pageOf(where("note_views", "note_id", noteOf(q.p("id")).get("id")), q, 10)) {
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("user_name", find("users", "id", v.get("user_id")).get("name_zh"));
                s.put("time", v.get("createtime"));
                l.add(s);
            }
            return l;
        });
        routes.put("Notes/notes/reply", q -> {
            Map<String, Object> me = q.me(), n = noteOf(q.p("note_id"));
            String c = String.valueOf(q.p("contents"));
            if (q.p("contents") == null || c.isEmpty() || c.length() > 300) throw new Fail(BAD_PARAMETER, "a reply has 1 to 300 characters");
            if (timestamp().compareTo(String.valueOf(n.get("endtime"))) > 0) throw new Fail(BAD_PARAMETER, "the deadline of this notice is over");
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("note_id", n.get("id"));
            r.put("contents", c);
            r.put("sender_id", me.get("id"));
            r.put("receiver_id", q.p("receiver_id") == null ? n.get("author_id") : Integer.valueOf(q.p("receiver_id")));
            r.put("link_id", q.p("link_id") == null ? 0 : Integer.valueOf(q.p("link_id")));
            for (Map<String, Object> o : where("note_replies", "note_id", n.get("id")))
                if (sameValue(o.get("sender_id"), me.get("id")) && sameValue(o.get("contents"), c) && sameValue(o.get("link_id"), r.get("link_id")))
                    throw new Fail(DUPLICATE_REPLY, "this reply was already sent");
            r.put("cus_p", 0);
            r.put("sys_p", 0);
            r.put("createtime", timestamp());
            return String.valueOf(insert("note_replies", r).get("id"));
        });
        routes.put("Notes/notes/getreply", q -> {
            q.me();
            List<Map<String, Object>> all = where("note_replies", "note_id", noteOf(q.p("note_id")).get("id")), top = new ArrayList<>();
            for (Map<String, Object> r : all) if (sameValue(r.get("link_id"), 0)) top.add(r);
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> t : pageOf(top, q, 10)) {
                l.add(noteReply(t));
                for (Map<String, Object> r : all) if (sameValue(t.get("id"), r.get("link_id"))) l.add(noteReply(r));
            }
            return l;
        });
        routes.put("Notes/notes/del", q -> {
            Map<String, Object> me = q.me(), n = noteOf(q.p("id"));
            if (!sameValue(me.get("id"), n.get("author_id"))) throw new Fail(BAD_PARAMETER, "only the author deletes a notice");
            tables.get("notes").remove(n);
            for (String t : new String[]{"note_replies", "note_views"})
                tables.getOrDefault(t, new ArrayList<>()).removeIf(r -> sameValue(n.get("id"), r.get("note_id")));
            return "ok";
        });
        routes.put("Vote/vote/getvotelist", q -> {
            Map<String, Object> me = q.me();
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> s : where("surveys", "school_id", me.get("school_id"))) l.add(s);
            l.sort(NEWEST_FIRST);
            List<Object> page = new ArrayList<>();
            for (Map<String, Object> s : pageOf(l, q, 10)) page.add(survey(s));
            return page;
        });
        routes.put("Vote/vote/getdetail", q -> { q.me(); return survey(surveyOf(q.p("id"))); });
        routes.put("Vote/vote/getsum", q -> {
            q.me();
            java.util.Set<Object> voters = new java.util.HashSet<>();
            for (Map<String, Object> v : where("survey_votes", "vote_id", surveyOf(q.p("vote_id")).get("id"))) voters.add(v.get("user_id"));
            return String.valueOf(voters.size());
        });
        routes.put("Vote/vote/checkuservote", q -> {
            q.me();
            List<Object> opt = new ArrayList<>();
            for (Map<String, Object> v : where("survey_votes", "vote_id", surveyOf(q.p("vote_id")).get("id")))
                if (sameValue(v.get("user_id"), q.p("user_id"))) opt.add(v.get("vote_opt_id"));
            if (opt.isEmpty()) opt.add(0);
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("opt", opt);
            return c;
        });
        routes.put("Vote/vote/adduservoteopt", q -> {
            Map<String, Object> me = q.me(), s = surveyOf(q.p("vote_id")), v = new LinkedHashMap<>();
            boolean known = false;
            for (Object o : (List<?>) s.get("opt")) known |= sameValue(((Map<?, ?>) o).get("id"), q.p("vote_opt_id"));
            if (!known) throw new Fail(BAD_PARAMETER, "no such option");
            for (Map<String, Object> o : where("survey_votes", "vote_id", s.get("id")))
                if (sameValue(me.get("id"), o.get("user_id"))) throw new Fail(BAD_PARAMETER, "already voted");
            v.put("vote_id", s.get("id"));
            v.put("vote_opt_id", Integer.valueOf(q.p("vote_opt_id")));
            v.put("user_id", me.get("id"));
            v.put("yesno", Integer.valueOf(String.valueOf(q.p("yesno"))));
            v.put("createtime", timestamp());
            return String.valueOf(insert("survey_votes", v).get("id"));
        });

        // -- encouragements and thank-you letters --
        routes.put("Articles/articles/addpraise", q -> {
            Map<String, Object> me = q.me(), l = pick(new HashMap<String, Object>(q.params), "title", "contents");
            String c = String.valueOf(q.p("contents")), user = String.valueOf(q.p("user"));
            if (q.p("contents") == null || c.length() < 10 || c.length() > 100) throw new Fail(BAD_PARAMETER, "an encouragement has 10 to 100 characters");
            Map<String, Object> to = find("users", "id", user.substring(user.lastIndexOf('-') + 1));
            if (to == null) throw new Fail(BAD_PARAMETER, "no such user: " + user);
            for (Map<String, Object> o : where("likes", "receiver_id", to.get("id")))
                if (sameValue(o.get("author_id"), me.get("id")) && String.valueOf(o.get("createtime")).startsWith(timestamp().substring(0, 10)))
                    throw new Fail(SENT_TODAY, "本日您已发过鼓励，不能再发！");
            l.put("author_id", me.get("id"));
            l.put("receiver_id", to.get("id"));
            l.put("createtime", timestamp());
            List<Object> att = new ArrayList<>();
            l.put("att_list", att);
            Map<String, Object> row = insert("likes", l);
            if (q.files.get("images") != null) {
                Map<String, Object> a = new LinkedHashMap<>();
                a.put("id", 1);
                a.put("article_id", row.get("id"));
                a.put("url", save(q.files.get("images")));
                a.put("url_thumb", a.get("url"));
                att.add(a);
            }
            return String.valueOf(row.get("id"));
        });
        routes.put("Articles/articles/praisedetail-list", q -> {
            q.me();
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> r : rows("likes"))
                if (sameValue(r.get("receiver_id"), q.p("user_id")) || sameValue(r.get("author_id"), q.p("user_id"))) l.add(r);
            l.sort(NEWEST_FIRST);
            return letters(pageOf(l, q, 20));
        });
        routes.put("Articles/articles/praisedetail", q -> { q.me(); return letter(rowOf("likes", q.p("id"))); });
        routes.put("Articles/articles/letter", q -> {
            q.me();
            List<Map<String, Object>> l = where("thanks", "receiver_id", q.p("user_id"));
            l.sort(NEWEST_FIRST);
            return letters(pageOf(l, q, 20));
        });
        routes.put("Articles/articles/letterdetail", q -> { q.me(); return letter(rowOf("thanks", q.p("id"))); });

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

    // -- helpers of the daily life routes --

    // -- helpers of the notices and surveys routes --
    static final int BAD_PARAMETER = 7100, DUPLICATE_REPLY = 7101;
    static final java.util.Comparator<Map<String, Object>> NEWEST_FIRST = (a, b) -> String.valueOf(b.get("createtime")).compareTo(String.valueOf(a.get("createtime")));

    static boolean sameValue(Object a, Object b) { return String.valueOf(a).equals(String.valueOf(b)); }

    static String timestamp() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    /** The rows of the page asked for by the request's page (from 1) and size (or the given size). */
    static List<Map<String, Object>> pageOf(List<Map<String, Object>> rows, Req q, int size) {
        int n = q.p("size") == null ? size : Integer.parseInt(q.p("size")), p = q.p("page") == null ? 1 : Integer.parseInt(q.p("page"));
        return rows.subList(Math.min(rows.size(), (p - 1) * n), Math.min(rows.size(), p * n));
    }

    Map<String, Object> rowOf(String table, String id) {
        Map<String, Object> r = find(table, "id", id);
        if (r == null) throw new Fail(NO_SUCH_ITEM, "no such item: " + id);
        return r;
    }

    Map<String, Object> noteOf(String id) { return rowOf("notes", id); }

    Map<String, Object> surveyOf(String id) { return rowOf("surveys", id); }

    boolean viewed(Map<String, Object> note, Map<String, Object> user) {
        for (Map<String, Object> v : where("note_views", "note_id", note.get("id"))) if (sameValue(v.get("user_id"), user.get("id"))) return true;
        return false;
    }

    Map<String, Object> note(Map<String, Object> n) {
        Map<String, Object> r = pick(n, "id", "title", "contents", "starttime", "endtime", "author_id");
        r.put("view_times", where("note_views", "note_id", n.get("id")).size());
        r.putAll(pick(n, "cus_p", "sys_p", "createtime"));
        return r;
    }

    Map<String, Object> noteReply(Map<String, Object> n) {
        Map<String, Object> r = pick(n, "id", "note_id", "contents", "createtime");
        for (String who : new String[]{"sender", "receiver"}) {
            Map<String, Object> u = find("users", "id", n.get(who + "_id"));
            r.put(who + "_id", n.get(who + "_id"));
            r.put(who + "_name", u == null ? "" : u.get("name_zh"));
            r.put(who + "_role_id", u == null ? 0 : u.get("cat_default_id"));
        }
        r.putAll(pick(n, "link_id", "cus_p", "sys_p"));
        return r;
    }

    /** A survey with its options; each option's yes and no are counted from the votes held. */
    Map<String, Object> survey(Map<String, Object> s) {
        Map<String, Object> r = pick(s, "id", "author_id", "title", "contents", "createtime");
        List<Object> opt = new ArrayList<>();
        int yes = 0, no = 0;
        for (Object o : (List<?>) s.get("opt")) {
            @SuppressWarnings("unchecked") Map<String, Object> t = pick((Map<String, Object>) o, "id", "contents", "url", "url_thumb");
            int y = 0, n = 0;
            for (Map<String, Object> v : where("survey_votes", "vote_opt_id", t.get("id")))
                if (sameValue(v.get("vote_id"), s.get("id"))) { if (sameValue(v.get("yesno"), 211)) y++; else n++; }
            t.put("parent_id", s.get("id"));
            t.put("yes", y);
            t.put("no", n);
            yes += y;
            no += n;
            opt.add(t);
        }
        r.put("yes", yes);
        r.put("no", no);
        r.put("opt", opt);
        return r;
    }

    // -- helpers of the encouragements routes --
    static final int SENT_TODAY = 7103, NO_SUCH_ITEM = 7063;

    /** An encouragement or a thank-you letter as the app's Article, with its author's name and role. */
    Map<String, Object> letter(Map<String, Object> l) {
        Map<String, Object> r = pick(l, "id", "title", "contents", "createtime", "author_id"), u = find("users", "id", l.get("author_id"));
        r.put("author_name", u.get("name_zh"));
        r.put("author_role_id", u.get("cat_default_id"));
        r.put("att_list", l.getOrDefault("att_list", new ArrayList<>()));
        return r;
    }

    List<Object> letters(List<Map<String, Object>> rows) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> r : rows) l.add(letter(r));
        return l;
    }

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
